/*
 * Lists the organisation's profile groups and starts sign-in for the one the user picks, choosing
 * the next screen from the group's type and profile count. onCreate builds one tappable row per
 * group from cmApp.profileGroups, or selects the group at once when there is only one. Login types
 * go through the terms-of-use screen, ADDRESS groups go to local information, single anonymous
 * profiles go to background setup, other single profiles go to user input, and groups with several
 * profiles go to a profile picker. Storage and exact-alarm permission prompts are handled here,
 * and worker steps report back by posting Runnable fields through runOnUiThread.
 */
package com.pelnobex.campusm.activity.profile;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.startup.LoginUserInput;
import com.pelnobex.campusm.startup.Main;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.universalApp.UniversalAppConfigManagerKt;
import com.pelnobex.campusm.universalApp.UniversalAppMinionsManager;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ImageLoader;
import com.pelnobex.campusm.util.TrackEventsHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectProfileGroup extends AppCompatActivity  implements View.OnClickListener
{
	/**
	 * Application object, set in onCreate; the static helper reaches it through the activity
	 * passed in.
	 */
	cmApp app;
    private LayoutInflater layoutInflater;

    /**
     * Shown only on the single-profile anonymous path of selectProfileGroup and handed to
     * doPreSeedImages by doPreSeed; otherwise it stays null.
     */
    ProgressDialog progressDialog = null;
    private Button changeOrgButton;
    private ImageLoader imageLoader = null;
    /**
     * Posted by setupAnonymousProfile when setup or startup fails; built with 0, while 1 is the
     * pre-seed completion below and 2 is the setup worker started in selectProfileGroup.
     */
    private Runnable startupFailedRunnable  = new SelectProfileGroupRunnable(this,0);
    /**
     * Posted by setupAnonymousProfile when doStartup returns true.
     */
    private Runnable startupSuccessRunnable = new ShowSelectProgressRunnable(this);
    /**
     * Posted after anonymous setup succeeds and the tutorial page is started.
     */
    private Runnable setupCompleteRunnable = new ShowSplashRunnable(this);
    /**
     * Posted at the end of doPreSeed.
     */
    private Runnable preSeedCompleteRunnable = new SelectProfileGroupRunnable(this,1);
    /**
     * Request code for the combined storage and exact-alarm request; onRequestPermissionsResult
     * does not check it.
     */
    public static final int INTENT_PERMISSION = 125;

    /**
     * Registered as a field initialiser because AndroidX requires registerForActivityResult before
     * the activity is started; the results of launchAppSettingsIntent go to
     * AlarmPermissionResultCallback.
     */
    ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new AlarmPermissionResultCallback(this));

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        imageLoader = new ImageLoader(this.getApplicationContext(),50);
        setContentView(R.layout.activity_profile_select);
        app = (cmApp) getApplication();
        // The cache directory is cleared each time this screen is created, before the group check.
        app.deleteCacheDir();
        TrackEventsHelper.setProperties(app,this);
        // Without loaded groups there is nothing to list, so control returns to Main and the rest
        // of onCreate, including the permission prompt, is skipped.
        if(app.profileGroups == null){
        	startActivity(new Intent(this, Main.class));
        	finish();
        	return;
		}

        ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setTitle(DataHelper.getDatabaseString(getString(R.string.lp_select_profile)));

        // Ask for external storage permission on Android versions that still need it
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < 33) {
                // The rationale dialog appears when the system reports an earlier refusal; its
                // buttons go to PermissionDialogClickListener with codes 1 (continue) and 0
                // (cancel).
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.permission_request_title))
                            .setMessage(getString(R.string.file_default_permission_rationale))
                            .setPositiveButton(getString(R.string.permission_continue), new PermissionDialogClickListener(this, 1))
                            .setNegativeButton(getString(android.R.string.cancel), new PermissionDialogClickListener(this, 0)).show();
                } else {
                    // Exact alarms are requested together with storage, so both appear in
                    // grantResults, with storage first.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SCHEDULE_EXACT_ALARM},
                            INTENT_PERMISSION);
                }
            }

        // With a single group the choice is made immediately and the list, header and
        // change-organisation button are never filled in.
        if (app.profileGroups.size()==1){
            HashMap profileGroup = (HashMap) app.profileGroups.get(0);
            selectProfileGroup(profileGroup);
        }else {

            LinearLayout llProfileList;
            ImageView universityicon;

            universityicon = (ImageView) findViewById(R.id.universityicon);
            changeOrgButton = (Button) findViewById(R.id.changeOrgButton);

            universityicon.setTag(app.appIcon);

            // An organisation image from UniversalAppMinionsManager takes precedence, and
            // app.appIcon, also kept as the view's tag, is the fallback.
            if(UniversalAppMinionsManager.INSTANCE.getMinionOrgImage() != null){
                Picasso.get().load(UniversalAppMinionsManager.INSTANCE.getMinionOrgImage()).into(universityicon);
            }else {
                imageLoader.DisplayImage(app.appIcon, this, universityicon);
            }
            
            ((TextView) findViewById(R.id.universityname)).setText(app.appName);
            ((TextView) findViewById(R.id.welcomemessage)).setText(app.welcomeMessage);

            llProfileList = (LinearLayout) findViewById(R.id.profilelist);

            if (app.profileGroups != null) {
                // Each row's tag is the group map itself, which onClick hands back to
                // selectProfileGroup.
                for (int i = 0; i < app.profileGroups.size(); i++) {
                    HashMap profileGroup = (HashMap) app.profileGroups.get(i);
                    View profileItemView = layoutInflater.inflate(R.layout.listitem_profile, null);
                    TextView title = (TextView) profileItemView.findViewById(R.id.tvTitle);
                    // Icon choice, for example: a group with three profiles gets ic_group, one
                    // with a single profile keeps ic_person, and any AUTHGROUP, SSOGROUP or CMAUTH
                    // group, matched ignoring case, shows ic_lock whatever its count.
                    int resourceIcon = R.drawable.ic_person;

                    if (profileGroup.containsKey("profiles") && profileGroup.get("profiles") != null && ((ArrayList<?>) profileGroup.get("profiles")).size() > 1)
                        resourceIcon = R.drawable.ic_group;

                    if (((String) profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP") || ((String) profileGroup.get("type")).equalsIgnoreCase("SSOGROUP")
                            || ((String) profileGroup.get("type")).equalsIgnoreCase("CMAUTH"))
                        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock, 0, 0, 0);
                    else
                        title.setCompoundDrawablesWithIntrinsicBounds(resourceIcon, 0, 0, 0);

                    title.setText((String) profileGroup.get("description"));
                    profileItemView.setTag(profileGroup);
                    profileItemView.setOnClickListener(this);
                    llProfileList.addView(profileItemView);
                }
            }
            changeOrgButton.setText(DataHelper.getDatabaseString(this, R.string.lp_change_org));
            // The button is shown only in the universal app, and its listener restarts Main.
            changeOrgButton.setVisibility(UniversalAppConfigManagerKt.isUniversalApp(app) ? View.VISIBLE : View.GONE);

            changeOrgButton.setOnClickListener(new RestartMainOnClickListener(this));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // The flag is cleared for every response, granted or not, whatever the request code.
        SharedPreferencesHelper.saveBoolean(this, "_shouldCheckStorage", false);
        
        // Only the first result, the storage permission, is examined, so for [DENIED, GRANTED] the
        // dialog still appears; an empty array, as when the request is cancelled, shows nothing.
        if (grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Buttons map to PermissionDialogClickListener codes 3 (settings) and 2 (cancel).
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permission_denied))
                    .setMessage(getString(R.string.permissions_file_failure))
                    .setPositiveButton(getString(R.string.permissions_settings), new PermissionDialogClickListener(this, 3))
                    .setNegativeButton(getString(R.string.generic_cancel), new PermissionDialogClickListener(this, 2)).show();
        }
    }

    /**
     * Exact alarms are restricted only from API 31, where canScheduleExactAlarms first exists.
     */
    public void scheduleAlarmPermissionCheck(){
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // If exact alarms are restricted by the OS, show a dialog explaining the rationale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            // Buttons map to codes 5 (continue) and 4 (cancel).
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permission_request_title))
                    .setMessage(app.appName +" "+ getString(R.string.file_scheduled_alerts_permission_rationale))
                    .setPositiveButton(getString(R.string.permission_continue), new PermissionDialogClickListener(this, 5))
                    .setNegativeButton(getString(android.R.string.cancel), new PermissionDialogClickListener(this, 4)).show();
        }
    }

    /**
     * Opens this app's details page in system settings, addressed by a package URI built from the
     * package name, and launches it through settingsLauncher so the return reaches
     * AlarmPermissionResultCallback.
     */
    public void launchAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getApplication().getPackageName(), null);
        intent.setData(uri);
        // Sets this activity's own result to RESULT_CANCELED with the settings intent attached,
        // separately from the launch below.
        setResult(RESULT_CANCELED, intent);
        intent.putExtra("name","launchAppSettingsIntent");
        settingsLauncher.launch(intent);
    }

    /**
     * Routes one group map by its type, matched ignoring case in the first two branches and
     * exactly in the anonymous check. Every path except anonymous setup first records this
     * activity in app.tbd under SELPROFILE.
     */
    private void selectProfileGroup(HashMap profileGroup){
        if (((String) profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP") || ((String) profileGroup.get("type")).equalsIgnoreCase("SSOGROUP")
                || ((String) profileGroup.get("type")).equalsIgnoreCase("OAUTH") || ((String) profileGroup.get("type")).equalsIgnoreCase("CMAUTH")){
            Intent intent;
            app.tbd.put("SELPROFILE", this);
            ArrayList profiles;
            // A group may hold a single profile map instead of a list; it is wrapped in a
            // one-element list so the first profile is read the same way.
            if(profileGroup.get("profiles") instanceof ArrayList<?>)
                profiles = (ArrayList<?>) profileGroup.get("profiles");
            else{
                profiles = new ArrayList();
                profiles.add(profileGroup.get("profiles"));

            }

            HashMap profile = (HashMap) profiles.get(0);
            // Only the first profile counts here: its id becomes the current profile, and the
            // language pack is switched before the terms screen opens.
            app.profileId  = (String) profile.get("profileId");
            app.switchLanguagePack();

            intent = new Intent(this, LoginTermsOfUseForProfile.class);
            // indexOf compares maps by content, so the index is that of the first equal group in
            // the list.
            intent.putExtra("profileGroupIndex", app.profileGroups.indexOf(profileGroup));
            // The type is passed as stored, and LoginTermsOfUseForProfile compares it exactly, so
            // SSOGROUP reaches that screen's SSO branch.
            intent.putExtra("profileGroupType",(String) profileGroup.get("type"));
            startActivity(intent);
        }else if(profileGroup.get("type") != null && ((String) profileGroup.get("type")).equalsIgnoreCase("ADDRESS")){
            Intent intent;
            app.tbd.put("SELPROFILE", this);
            int index = app.profileGroups.indexOf(profileGroup);
            intent = new Intent(this,GetLocalInformation.class);
            // subtype is forwarded only when the group has that key.
            if(profileGroup.containsKey("subtype"))
                intent.putExtra("subtype",(String) profileGroup.get("subtype"));
            intent.putExtra("profileGroupIndex",index);
            startActivity(intent);
        }else{
            // Past the first two branches, profiles must be a list; its size picks a
            // single-profile path or the AvailableProfile picker.
            if (((ArrayList<?>) profileGroup.get("profiles")).size() == 1)
            {
                // ANON, COUNCIL and ANONREG skip the login screen; setup runs on a worker thread
                // behind a progress dialog.
                if(profileGroup.get("type") != null && (profileGroup.get("type").equals("ANON") || profileGroup.get("type").equals("COUNCIL") || profileGroup.get("type").equals("ANONREG"))){
                    HashMap profile = (HashMap) ((ArrayList<?>) profileGroup.get("profiles")).get(0);
                    app.profileId  = (String) profile.get("profileId");
                    app.startupData = app.dh.getStartupData(app.profileId);
                    app.switchLanguagePack();
                    progressDialog = ProgressDialog.show(this,DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)),DataHelper.getDatabaseString(getString(R.string.lp_loading)),true);
                    SelectProfileGroupRunnable setupRunnable = new SelectProfileGroupRunnable(this,2);
                    // The worker is SelectProfileGroupRunnable built with 2, run on a thread named
                    // setupStartupBackground.
                    Thread setupThread = new Thread(null,setupRunnable,"setupStartupBackground");
                    setupThread.start();
                }else{
                    HashMap profile = (HashMap) ((ArrayList<?>) profileGroup.get("profiles")).get(0);
                    app.profileId  = (String) profile.get("profileId");
                    app.startupData = app.dh.getStartupData(app.profileId);
                    app.switchLanguagePack();
                    app.tbd.put("SELPROFILE", this);
                    // Other single-profile types go to LoginUserInput with profileId and
                    // startupData already set on the app.
                    Intent intent = new Intent(this, LoginUserInput.class);
                    startActivity(intent);
                }
            }else{
                app.tbd.put("SELPROFILE", this);
                Intent intent = new Intent(this, AvailableProfile.class);
                intent.putExtra("profileGroupIndex", app.profileGroups.indexOf(profileGroup));
                startActivity(intent);
            }
        }
    }

	@Override
	public void onClick(View v)
    {
        HashMap profileGroup = (HashMap) v.getTag();
        selectProfileGroup(profileGroup);
	}

	public void doPreSeed()
    {
	      // This must run off the UI thread because it can block waiting for the tutorial page
	      // flag, which is checked again inside the lock so a notify is not missed.
	      app.doPreSeedImages(this, progressDialog);
	      if(!cmApp.hasShowTutorialPage)
          {
	    	  synchronized (cmApp.hasShowTutorialPage) 
	    	  {
				try 
				{
					if(!cmApp.hasShowTutorialPage) cmApp.hasShowTutorialPage.wait();
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}	
	    	  }
	      }
	      
	      // Posted whether the wait ended by notify or by interruption.
	      this.runOnUiThread(preSeedCompleteRunnable);
    }

	
	/**
	 * Static and given the activity explicitly, with each UI step posted through runOnUiThread, so
	 * it can run on a worker. Unlike setupProfile in LoginTermsOfUseForProfile, it writes the
	 * recent-profile entry only after doSetupAnonUser succeeds.
	 */
	static void setupAnonymousProfile(final SelectProfileGroup selectProfileGroup) 
	{
		boolean authOkay = false;
		
		authOkay = selectProfileGroup.app.doSetupAnonUser(selectProfileGroup);

		if(authOkay)
        {
			
			// The tutorial page opens before doStartup runs, and setupCompleteRunnable is posted
			// right after it.
			selectProfileGroup.startActivity(new Intent(selectProfileGroup, TutorialPage.class)); 
               selectProfileGroup.runOnUiThread(selectProfileGroup.setupCompleteRunnable);
               RecentProfile profile = new RecentProfile();
               profile.setProfileID(selectProfileGroup.app.profileId);
               profile.setDate(System.currentTimeMillis());
               profile.setDesc(selectProfileGroup.app.getProfileDescriptionByProfileID(selectProfileGroup.app.profileId));
               selectProfileGroup.app.getRecentManager().insertRecentProfile(profile);		
            // doStartup runs only after setup succeeded, and its result chooses the success or
            // failure runnable; a setup failure posts the same failure runnable.
            boolean runStartup = selectProfileGroup.app.doStartup(selectProfileGroup,true,true);
            if (runStartup)
            {
                   selectProfileGroup.runOnUiThread(selectProfileGroup.startupSuccessRunnable);
            }
            else
            {
                   selectProfileGroup.runOnUiThread(selectProfileGroup.startupFailedRunnable);
            }	
        }
		else
		{
			selectProfileGroup.runOnUiThread(selectProfileGroup.startupFailedRunnable);
        }
	}
}
