/*
 * Lists the profiles of one profile group and switches the app to the one the user taps. For
 * AUTHGROUP and CMAUTH groups the list is cut down to profiles whose matching roles meet
 * app.userAppRoles. onClick saves the current profile id, person id and password before changing
 * them. It then either restores a profile that has run startup before, hands off to another
 * screen, or starts setup on a background thread chosen by group type. switchProfile does the
 * setup and startup, and on failure or while offline it rolls the app back to the saved profile.
 * Results reach the screen through the prebuilt runnables on the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ImageLoader;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeViewProfileAvailableProfile extends AppCompatActivity implements View.OnClickListener {

	ProgressDialog progressDialog = null;
	/**
	 * These are read from the extras only when "email" is present, and otherwise keep these empty
	 * defaults.
	 */
	String email = "",firstName="",lastName="",password="";
	private LayoutInflater layoutInflater;
	private HashMap profileGroup;
	/**
	 * Filled by onClick just before the switch, and written back into the app by switchProfile
	 * when the switch fails.
	 */
	private String previousProfileId = "";
  private String personId = null;
  private String previousPersonId = "";
	private String previousPassword="";
	private String cmAuthToken = null;
	/**
	 * rolesLoadFailed is passed to doSetup, and a true nullMatchingRoles shows every profile
	 * unfiltered.
	 */
	private Boolean rolesLoadFailed,nullMatchingRoles;

  	private Runnable startupFailedTask = new ProfileAvailableRunnable(this, 2);
	private Runnable startupSuccessTask = new AvailableProfileSetupTask(this);
    private Runnable setupDoneTask = new AvailableProfileSplashShower(this);
    private Runnable showProfileTask = new ProfileAvailableRunnable(this, 3);
    

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}

	/**
	 * Both flags start false so they hold a value even when the intent carries no "email" extra.
	 */
	public HomeViewProfileAvailableProfile(){
		nullMatchingRoles = false;
		rolesLoadFailed = false;
	}

	/**
	 * Must be called off the UI thread. A switch shows no tutorial, so once the images are in it
	 * posts showProfileTask.
	 */
	public void doPreSeed(){
		cmApp app = (cmApp)getApplication();
		app.doPreSeedImages(this, progressDialog);
		
		runOnUiThread(showProfileTask);
	}


	/**
	 * Blocks on doSetup and doStartup and posts all screen work through runOnUiThread. The &&
	 * means doSetup is never called while offline.
	 */
	static void switchProfile(HomeViewProfileAvailableProfile activity,String firstname,String lastname,String email,String password, boolean cmauth){
        cmApp app = ((cmApp)activity.getApplication());

        if(NetworkHelper.isNetworkConnected(activity) && app.doSetup((activity), firstname,lastname, email, password, cmauth, activity.rolesLoadFailed)){
            activity.runOnUiThread(activity.setupDoneTask);
            boolean startupResult = app.doStartup(activity, true, true);
            if (startupResult){
                activity.runOnUiThread(activity.startupSuccessTask);
            }
            else{
                activity.runOnUiThread(activity.startupFailedTask);
            }
        }
        else{
            // The offline alert appears only without a network. The rollback below runs both when
            // offline and when setup fails.
            if(!NetworkHelper.isNetworkConnected(activity)){
                activity.runOnUiThread(new AvailableProfileOfflineAlert(activity));
            }

            // Removes the recent entry that onClick recorded for the failed profile, then restores
            // the saved ids and that profile's startup data and language pack.
            app.recentManager.deleteRecentProfileAndMenuItem(app.profileId);
            app.profileId = activity.previousProfileId;
            app.personId = activity.previousPersonId;
						app.password = activity.previousPassword;
            app.startupData = app.dh.getStartupData(app.profileId);
            app.switchLanguagePack();
            activity.runOnUiThread(activity.startupFailedTask);

        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_profiles);

        ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home);

		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		cmApp app = (cmApp)this.getApplication();

		com.pelnobex.campusm.control.TextView chooseProfile = (com.pelnobex.campusm.control.TextView)findViewById(R.id.availableprofile_label);
		chooseProfile.setTextColor(Color.DKGRAY);
		chooseProfile.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_available_profiles)));
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.availableprofile_list);

		Bundle bundle = getIntent().getExtras();
		// Like the credential fields below, this requires the intent to carry extras.
		int profileGroupIndex = bundle.getInt("profileGroupIndex");
		if(this.getIntent().getExtras().containsKey("email")){
			this.email = bundle.getString("email");
			this.firstName = bundle.getString("firstname");
			this.lastName = bundle.getString("lastname");
			this.password = bundle.getString("password");
			this.personId = bundle.getString("personId");
			this.rolesLoadFailed = bundle.getBoolean("rolesLoadFailed");
			this.cmAuthToken = bundle.getString("cmAuthToken");
			this.nullMatchingRoles = bundle.getBoolean("nullMatchingRoles", false);
		}

		profileGroup = ((HashMap)app.profileGroups.get(profileGroupIndex));
		ArrayList profiles = (ArrayList)profileGroup.get("profiles");
		ArrayList filteredProfiles = new ArrayList();

		//role filtering only applies to AUTHGROUP and CMAUTH groups, and is skipped when nullMatchingRoles is set
		if(nullMatchingRoles || !(((String)profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP") || ((String)profileGroup.get("type")).equalsIgnoreCase("CMAUTH"))) {
			filteredProfiles = new ArrayList(profiles);
		}
		else{
			for (int profileIndex = 0; profileIndex < profiles.size(); profileIndex++) {
				HashMap prof = (HashMap)profiles.get(profileIndex);
				ArrayList matchingRoles = new ArrayList();

				// The matching roles are put in list form: a list is used as is, a single map
				// becomes a one-item list of its "roleName", and any other value becomes an empty
				// list.
				if(prof.containsKey("matchingRoles")){

					if(prof.get("matchingRoles") instanceof  ArrayList){
						matchingRoles = (ArrayList)prof.get("matchingRoles");
					}
					else{
						matchingRoles = new ArrayList();
						if(prof.get("matchingRoles") instanceof HashMap){
							matchingRoles.add((String)((HashMap)prof.get("matchingRoles")).get("roleName"));
						}
					}
				}

				// For example, with userAppRoles [staff, student] and matchingRoles [student], the
				// outer loop reaches "student", the inner loop matches it, and the profile is
				// added.
				if(matchingRoles.size()>0){
                	boolean foundMatch = false;
					for(int i=0; i < app.userAppRoles.size(); i++){
						String role = (String)app.userAppRoles.get(i);
						for(String s: ((ArrayList<String>)matchingRoles)){
							if(role.equals(s)){
								filteredProfiles.add(prof);
								foundMatch = true;
								break;
							}
						}
						// Stops after the first match so a profile that matches several roles is
						// listed once.
						if(foundMatch){
							//we only need to add this profile once
							break;
						}

					}
				}
				else{
					//support for empty matching roles array
					filteredProfiles.add(prof);
				}
			}
		}

		for(int i=0; i < filteredProfiles.size(); i++){		

			HashMap profile = (HashMap)filteredProfiles.get(i);
			
			LinearLayout profileView = (LinearLayout)layoutInflater.inflate(R.layout.listitem_profile, null);
			com.pelnobex.campusm.control.TextView descView = (com.pelnobex.campusm.control.TextView)profileView.findViewById(R.id.tvTitle);
			descView.setText((CharSequence)profile.get("description"));
			// The tag carries the profile map that onClick reads back from the tapped view.
			profileView.setTag(profile);

			// The row for the profile already in use gets the accept icon.
			if(((String)profile.get("profileId")).equals(app.profileId)){
				descView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person, 0, R.drawable.ic_accept, 0);
			}
			
			profileView.setOnClickListener(this);
			
			ll.addView(profileView);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		cmApp app = ((cmApp)this.getApplication());
		HashMap profile = (HashMap)view.getTag();
		// Tapping the current profile only closes the screen.
		if(((String)profile.get("profileId")).equals(app.profileId)){
			this.finish();
		}else{
			// These values are saved before app.profileId is overwritten, so switchProfile can
			// restore them.
			this.previousProfileId = app.profileId;
            this.previousPersonId = app.personId;
						this.previousPassword = app.password;

			app.profileId = (String)profile.get("profileId");
			app.startupData = app.dh.getStartupData(app.profileId);
			app.switchLanguagePack();

			// A profile that has finished startup before is restored from saved state and shown at
			// once, with no setup call. The held personId and cmAuthToken are applied before
			// saveState.
			if(app.profileDoneStartup != null && (app.profileDoneStartup.containsKey(profile.get("profileId")))){
		    	 
		    	 app.refreshState();
                 if(this.personId != null){
                   app.personId = this.personId;
                 }

                 if(cmAuthToken!=null){
                     HashMap profileGroup = app.getAuthInfoFromProfileGroup(this.profileGroup);
                     app.setCMAUTHToken((String) profileGroup.get("ldapServiceAccess"), cmAuthToken);
                 }

		    	 app.saveState();

		    	 runOnUiThread(showProfileTask);
			}
			else{
				// Group types are split into anonymous and authenticated sets, and these decide
				// which branch below runs.
				boolean anon = ((String)this.profileGroup.get("type")).equalsIgnoreCase("ANON") || ((String)this.profileGroup.get("type")).equalsIgnoreCase("COUNCIL") || ((String)this.profileGroup.get("type")).equalsIgnoreCase("ANONREG");
				boolean auth = ((String)this.profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP") || ((String)this.profileGroup.get("type")).equalsIgnoreCase("SSOGROUP") || ((String)this.profileGroup.get("type")).equalsIgnoreCase("OAUTH") || ((String)this.profileGroup.get("type")).equalsIgnoreCase("CMAUTH");
                cmApp appAnon = (cmApp)getApplication();
                String splashURL = appAnon.getSplashURLByProfileID(appAnon.profileId);
                // The splash image for the new profile is shown only when its URL is neither null
                // nor empty.
                if (splashURL != null && !splashURL.equals("")) {
                    ImageLoader imgLoader = new ImageLoader(this, 320);
                    ImageView splash = (ImageView) findViewById(R.id.splash);
                    splash.setTag(splashURL);
                    imgLoader.DisplayImage(splashURL, this, splash);
                    splash.requestLayout();
                }

				//anonymous user switching to another anonymous profile
				if(DataHelper.isAnonEmail(app.email) && anon){

                    RecentProfile recentProfile = new RecentProfile();
                    recentProfile.setProfileID(app.profileId);
                    recentProfile.setDate(System.currentTimeMillis());
                    recentProfile.setDesc(app.getProfileDescriptionByProfileID(app.profileId));
                    app.getRecentManager().insertRecentProfile(recentProfile);

					progressDialog = ProgressDialog.show(HomeViewProfileAvailableProfile.this,
       						DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(getString(R.string.lp_loading)), true);
					Runnable r = new AvailableProfileLoginTask(this,(cmApp)this.getApplication(),1);
					Thread t = new Thread(null, r, "setupStartupBackground");
    	 			t.start();
				}
				else if(DataHelper.isAnonEmail(app.email) && !auth){
					app.tbd.put("HomeAvaliableProfile",this);

                    String profileID = (String)profile.get("profileId");
                    Intent i = new Intent(this, LoginFromAnonUser.class);
                    i.putExtra("selectProfileID", profileID);
                    i.putExtra("isForSwithchingGuestProfile", true);
                    startActivity(i);

				}else {
                    RecentProfile recentProfile = new RecentProfile();
                    recentProfile.setProfileID(app.profileId);
                    recentProfile.setDate(System.currentTimeMillis());
                    recentProfile.setDesc(app.getProfileDescriptionByProfileID(app.profileId));
                    app.getRecentManager().insertRecentProfile(recentProfile);

					app.startupData = app.dh.getStartupData(app.profileId);
					String profileSession = cmApp.INSIGHT_HIT_SESSION;
					app.addHitToInsight(profileSession, profileSession);
                    app.switchLanguagePack();
					// Clears the cached feed list and its update time before the new profile
					// starts.
					app.availableFeeds = null;
					app.availableFeedsLUD = 0;
					progressDialog = ProgressDialog.show(HomeViewProfileAvailableProfile.this,
       						DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(getString(R.string.lp_loading)), true);

					// AUTHGROUP and CMAUTH use mode 0, OAUTH uses mode 1, and every other type
					// falls back to AvailableProfileLoginTask with mode 0.
					if(((String)profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP") || ((String)profileGroup.get("type")).equalsIgnoreCase("CMAUTH")){
						app.hasUsedLDAPProfile = true;
                        if(this.personId != null){
                            app.personId = this.personId;
                        }
                        
		    	 		// Saved state is refreshed only for a profile that has finished startup
		    	 		// before.
		    	 		if(app.profileDoneStartup != null && (app.profileDoneStartup.containsKey(app.profileId))){
				    	 	app.refreshState();
				    	 	app.saveState();
				    	 }

                        if(cmAuthToken!=null){
                            HashMap profileGroup = app.getAuthInfoFromProfileGroup(this.profileGroup);
                            app.setCMAUTHToken((String) profileGroup.get("ldapServiceAccess"), cmAuthToken);
                        }
						Runnable r = new ProfileAvailableRunnable(this,0);
						Thread t = new Thread(null, r, "setupStartupBackground");
    	 				t.start();
    	 			}
    	 			else if(((String)this.profileGroup.get("type")).equalsIgnoreCase("OAUTH")){
    	 				app.hasUsedOAuthProfile = true;
    	 				// Assigned even when personId is null, unlike the AUTHGROUP and CMAUTH
    	 				// branch.
    	 				app.personId = this.personId;
    	 				if(app.profileDoneStartup != null && (app.profileDoneStartup.containsKey(app.profileId))){
				    	 	app.refreshState();
				    	 	app.saveState();
				    	 }
    	 				Runnable r = new ProfileAvailableRunnable(this,1);
						Thread t = new Thread(null, r, "setupStartupBackground");
    	 				t.start();
    	 			}
					else{
						Runnable r = new AvailableProfileLoginTask(this,(cmApp)this.getApplication(),0);
						Thread t = new Thread(null, r, "setupStartupBackground");
    	 				t.start();
					}
    	 		
				}

			}
			
		}
	}
}
