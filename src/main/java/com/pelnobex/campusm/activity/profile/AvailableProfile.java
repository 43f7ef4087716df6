/*
 * Lists the profiles of one profile group, chosen by the "profileGroupIndex" extra, and starts
 * setup for the profile the user picks. onCreate keeps any login details passed in the intent and,
 * for AUTHGROUP and CMAUTH groups, hides profiles whose matching roles the user lacks. onClick
 * stores the chosen profile on the application state and, by group type, either starts an
 * AvailableProfileTask on a background thread or opens LoginUserInput. completeSetup and doPreSeed
 * carry the later steps and post their results back to the UI thread through the stored Runnable
 * fields.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.startup.LoginUserInput;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.OAuthHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This activity's sole purpose is to allow the user to select
 * which profile to pick.  The seeding of data for the selected profile
 * is started in a background thread.
 *
 */
public class AvailableProfile extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Set whenever onClick or startBackgroundSetup starts background setup, and handed to
	 * doPreSeedImages in doPreSeed.
	 */
	ProgressDialog progressDialog=null;
	private LayoutInflater layoutInflater;
	/**
	 * The login fields below keep these defaults unless the intent carries an "email" extra, and
	 * completeSetup passes them to doSetup.
	 */
	private String email = "";
	private String firstName = "";
	private String lastName = "";
	private String password = "";
	private String personId = null;
	private Boolean rolesLoadFailed = false;
	private String cmAuthToken = null;
	private Boolean nullMatchingRoles = false;
	/**
	 * The group map chosen in onCreate; onClick reads its "type" again to pick the setup path.
	 */
	private HashMap profileGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_profiles);
		ActionBarIconUtilKt.setActionBarIcon(this,getSupportActionBar());
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cmApp appState = (cmApp)getApplication();

		TextView labelText = (TextView) findViewById(R.id.availableprofile_label);
		labelText.setText(DataHelper.getDatabaseString(getString(R.string.lp_available_profiles)));

		// extract the profileGroup index
		LinearLayout profList = (LinearLayout) findViewById(R.id.availableprofile_list);
		// getExtras() is used without a null check, so this activity must be started with at least
		// the profileGroupIndex extra.
		int profileGroupIndex = getIntent().getExtras().getInt("profileGroupIndex");


		// The "email" key decides whether all the login extras are read; the other keys are not
		// checked one by one.
		if (getIntent().getExtras().containsKey("email")) {
			this.email = getIntent().getExtras().getString("email");
			this.firstName = getIntent().getExtras().getString("firstname");
			this.lastName = getIntent().getExtras().getString("lastname");
			this.password = getIntent().getExtras().getString("password");
			this.personId = getIntent().getExtras().getString("personId");
			this.rolesLoadFailed = getIntent().getExtras().getBoolean("rolesLoadFailed");
			this.cmAuthToken = getIntent().getExtras().getString("cmAuthToken");
			this.nullMatchingRoles = getIntent().getExtras().getBoolean("nullMatchingRoles",false);
		}

		this.profileGroup = (HashMap)appState.profileGroups.get(profileGroupIndex);
		ArrayList profiles = (ArrayList)profileGroup.get("profiles");
		ArrayList filteredList = new ArrayList();

		// Only AUTHGROUP and CMAUTH groups are filtered by role, and only when nullMatchingRoles
		// is false; every other case keeps the whole list, since all three inner branches copy it
		// the same way.
		if(nullMatchingRoles || (
				!((String)profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP")
				&&
				!((String)profileGroup.get("type")).equalsIgnoreCase("CMAUTH"))){

			if(((String)profileGroup.get("type")).equalsIgnoreCase("OAUTH")){

				filteredList = new ArrayList(profiles);
			}else if(((String)profileGroup.get("type")).equalsIgnoreCase("ADDRESS")){
				filteredList = new ArrayList(profiles);
			}else{

				filteredList = new ArrayList(profiles);
			}
		} else {
			for(int i = 0; i < profiles.size(); i++){
				HashMap profileInfo = (HashMap) profiles.get(i);
				ArrayList matchingRoles = new ArrayList();
				// "matchingRoles" may be a list of names or a single map whose "roleName" is used;
				// any other value leaves the list empty.
				if(profileInfo.containsKey("matchingRoles")){
					if(profileInfo.get("matchingRoles") instanceof ArrayList) {
						matchingRoles = (ArrayList) profileInfo.get("matchingRoles");
					}else{
						matchingRoles = new ArrayList();
						if(profileInfo.get("matchingRoles") instanceof HashMap) {
							HashMap matchingRole = (HashMap) profileInfo.get("matchingRoles");
							String role = (String) matchingRole.get("roleName");
							matchingRoles.add(role);
						}
					}
				}
				// A profile with no matching roles is always shown. Otherwise it is shown once at
				// most: with matchingRoles ["staff","student"] and user roles ["student"], the
				// first match adds it, and flag b stops the outer loop so it is not added again.
				if(matchingRoles.size() > 0){
					Boolean b = false;
					for(int a = 0; a < appState.userAppRoles.size(); a++){
						String userRole = (String) appState.userAppRoles.get(a);
						for(String role:(ArrayList<String>) matchingRoles){
							if(userRole.equals(role)) {
								filteredList.add(profileInfo);
								b = true;
								break;
							}
						}
						if(b) {break;}
					}
				} else {
					filteredList.add(profileInfo);
				}
			}
		}


		for (int i = 0; i < filteredList.size(); i++) {
			final HashMap profile = (HashMap)filteredList.get(i);
			LinearLayout vw = (LinearLayout)layoutInflater.inflate(R.layout.listitem_profile, null);
			TextView txtTitle = (TextView)vw.findViewById(R.id.tvTitle);
			txtTitle.setText((CharSequence) profile.get("description"));
			// The profile map rides on the row as its tag, so onClick can tell which profile was
			// picked.
			vw.setTag(profile);
			vw.setOnClickListener(this);
			profList.addView(vw);
		}
	}

	/**
	 * User is canceling, remove us from the list
	 */
	@Override
	public void onBackPressed() {
		cmApp app = (cmApp)this.getApplication();
		// Undoes the registration that onClick makes before opening LoginUserInput.
		app.tbd.remove("AVAILABLEPROFILE");
		super.onBackPressed();
	}

	/**
	 * User has picked a profile.
	 * Show the splash, and start the seeding
	 */
	@Override
	public void onClick(View v) {
		cmApp appState = (cmApp)this.getApplication();

		HashMap selectedProfileTag = (HashMap) v.getTag();
		// The profile id must be set before getStartupData and switchLanguagePack, which work from
		// it.
		appState.profileId=(String) selectedProfileTag.get("profileId");
		//load up profile specific data
		appState.startupData = appState.dh.getStartupData(appState.profileId);
		appState.switchLanguagePack();
	//create a thread to setup the startup for the selected profile
		if (((String)profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP")
			|| ((String)profileGroup.get("type")).equalsIgnoreCase("CMAUTH")) {
			appState.hasUsedLDAPProfile = true;
			progressDialog=ProgressDialog.show(this, DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)),DataHelper.getDatabaseString(getString(R.string.lp_loading)), true);
			if (this.cmAuthToken != null) {
				HashMap authInfo = appState.getAuthInfoFromProfileGroup(profileGroup);
				// The token is stored under the group's "ldapServiceAccess" value and only when
				// the intent supplied one; personId is likewise copied only when present.
				appState.setCMAUTHToken((String)authInfo.get("ldapServiceAccess"), this.cmAuthToken);
			}
			if (this.personId != null) {
				appState.personId = this.personId;
			}
			AvailableProfileTask bgStart = new AvailableProfileTask(this, 0);
			Thread myThread = new Thread(null, bgStart, "setupStartupBackground");
			myThread.start();
		} else if (((String)profileGroup.get("type")).equalsIgnoreCase("OAUTH")) {
			appState.hasUsedOAuthProfile = true;
			progressDialog=ProgressDialog.show(this, DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)),DataHelper.getDatabaseString(getString(R.string.lp_loading)), true);
			// Unlike the branch above, personId is copied even when it is null.
			appState.personId = this.personId;
			AvailableProfileTask bgStart = new AvailableProfileTask(this, 1);
			Thread myThread = new Thread(null, bgStart, "setupStartupBackground");
			myThread.start();
		} else if (profileGroup.get("type") !=null &&( profileGroup.get("type").equals("ANON")||profileGroup.get("type").equals("COUNCIL")||profileGroup.get("type").equals("ANONREG"))) {
			appState.startupData = appState.dh.getStartupData(appState.profileId);
			appState.switchLanguagePack();
			//startup
			this.startBackgroundSetup();
		} else if(profileGroup.get("type").equals("ADDRESS") ) {
			this.startBackgroundSetup();
		}else{
				Intent intent = new Intent(this, LoginUserInput.class);
				// The activity is registered so it can be looked up while LoginUserInput runs;
				// onBackPressed removes this entry.
				appState.tbd.put("AVAILABLEPROFILE", this);
				// The group is passed by its index in profileGroups, the same way this activity
				// received it.
				intent.putExtra("profileGroupIndex", appState.profileGroups.indexOf(profileGroup));
				this.startActivity(intent);
		}
	}

	private void startBackgroundSetup() {
		progressDialog=ProgressDialog.show(this, DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)),DataHelper.getDatabaseString(getString(R.string.lp_loading)), true);
		// The integer argument selects the work AvailableProfileTask does; 0 and 1 serve the auth
		// and OAuth branches in onClick, 2 this shared path, 3 and 4 the failure and pre-seed
		// results below.
		AvailableProfileTask bgStart = new AvailableProfileTask(this, 2);
		Thread myThread = new Thread(null, bgStart, "setupStartupBackground");
		myThread.start();
	}

	/**
	 * These Runnables are built with the activity itself and are only ever posted with
	 * runOnUiThread.
	 */
	private Runnable failedRunnable = new AvailableProfileTask(this, 3);

	private Runnable successRunnable = new ConfigProgressRunnable(this);
	private Runnable dismissRunnable = new ShowSplashRunnable2(this);

	/**
	 * Posts every UI step through runOnUiThread, so it can run on the setup thread. anon chooses
	 * doSetupAnonUser; otherwise the stored login fields go to doSetup.
	 */
	static void completeSetup(AvailableProfile ctxt, boolean anon) {
		cmApp appState = (cmApp)ctxt.getApplication();
		// run remaining "onSplashFinished" actions
		boolean isProfileSet = false;
		if (anon) {
			isProfileSet = appState.doSetupAnonUser(ctxt);
		} else {
			isProfileSet = appState.doSetup(ctxt, ctxt.firstName, ctxt.lastName, ctxt.email, ctxt.password, true, ctxt.rolesLoadFailed);
		}
		if (isProfileSet) {
			FragmentHolder.setNotAuthorisingOnStartUp(false);
			// Now we know we've logged in, commit the initial login data
			OAuthHelper oauthHelper = appState.oaHelper;
			// The helper is cleared after commitLoginData so the same login data is committed
			// once.
			if (oauthHelper != null) {
				oauthHelper.commitLoginData(ctxt);
				appState.oaHelper = null;
			}
			// show the TutorialPage
			Intent tp = new Intent(ctxt, TutorialPage.class);
			ctxt.startActivity(tp);
			//dismiss the splash
			ctxt.runOnUiThread(ctxt.dismissRunnable);

			// Add the new profileId to the RecentProfiles
			RecentProfile recentProfile = new RecentProfile();
			recentProfile.setProfileID(appState.profileId);
			// The recent-profile entry is written before doStartup, so it is kept even when
			// startup fails.
			recentProfile.setDate(System.currentTimeMillis());
			recentProfile.setDesc(appState.getProfileDescriptionByProfileID(appState.profileId));
			appState.getRecentManager().insertRecentProfile(recentProfile);

			// continue the normal startup
			if (appState.doStartup(ctxt,true, true)) {
				ctxt.runOnUiThread(ctxt.successRunnable);
			} else {
				ctxt.runOnUiThread(ctxt.failedRunnable);
			}
		} else {
			ctxt.runOnUiThread(ctxt.failedRunnable);
		}
	}
	public void doPreSeed() {
		cmApp appState = (cmApp)getApplication();
		// Runs on the calling thread and may take long, so doPreSeed is not meant for the UI
		// thread.
		appState.doPreSeedImages(this,progressDialog);

		// If the tutorial page has not been shown, the calling thread blocks on the shared
		// hasShowTutorialPage monitor until notify is called on it; the flag is checked again
		// inside the lock, so a notify before the wait is not missed. Only after that is
		// preSeedDoneRunnable posted.
		if(!cmApp.hasShowTutorialPage){
			synchronized (cmApp.hasShowTutorialPage){
				try {
					if(!cmApp.hasShowTutorialPage) cmApp.hasShowTutorialPage.wait();
				} catch (InterruptedException e) {
					// An interrupt only prints the trace; preSeedDoneRunnable is still posted.
					e.printStackTrace();
				}
			}
		}
		runOnUiThread(preSeedDoneRunnable);
	}
	/**
	 * Declared after doPreSeed but set when the instance is built, so it is ready before any call.
	 */
	private Runnable preSeedDoneRunnable=new AvailableProfileTask(this,4);
}
