/*
 * Shows the profiles that GetLocalInformation found for an address with several matches, and loads
 * the one the user taps. onCreate keeps, in the group's own order, only profiles whose profileId
 * is in the received array. A tap sets the app's profileId and startupData, saves state and
 * continues on a background thread. setMatchingProfile, continueLogin and doPreSeed take the same
 * steps as in GetLocalInformation, except that continueLogin calls doStartup after opening the
 * tutorial and recording the recent profile.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAnonymouseProfiles extends AppCompatActivity implements View.OnClickListener {

	private int profileGroupIndex;
	public static final String PROFILE_ID_LIST_KEY = "profileIDList";
	public static final String CURRENT_SELECT_PROFILE_GROUP = "profileGroupID";

	ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_anonymouse_profiles);
		ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
		Bundle b=getIntent().getExtras();
		// The ID array must be present for the loop below; a missing group index reads as 0.
		String[] profileIDArray = b.getStringArray(PROFILE_ID_LIST_KEY);
		profileGroupIndex= b.getInt(CURRENT_SELECT_PROFILE_GROUP);
		ArrayList<String> profileIDList = new ArrayList<String>();
		for (String id :profileIDArray)
		{
			profileIDList.add(id);
		}
		cmApp app = (cmApp)getApplication();
		
		ViewGroup profiles = (LinearLayout)findViewById(R.id.profilelist);
	
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		HashMap<String, Object> profileMap = (HashMap<String, Object>)app.profileGroups.get(profileGroupIndex);
		
		// Expects "profiles" to be a list; rows appear in that list's order, not the order of the
		// ID array.
		ArrayList<HashMap<String,Object>>profileList= (ArrayList<HashMap<String,Object>>) profileMap.get("profiles");
		for (HashMap<String, Object> item:profileList){
			if (profileIDList.contains((String)item.get("profileId")))
			{
				View v= inflater.inflate(R.layout.listitem_profile, null);
				TextView title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText((String) item.get("description"));
				v.setTag(profileMap);
				v.setOnClickListener(this);
				// This second setTag replaces the first, so onClick receives the profile's own
				// map.
				v.setTag(item);
				profiles.addView(v);

			}
		}
	}
	

	@Override
	public void onClick(View v) {
		cmApp app = (cmApp)getApplication();
		HashMap<String, Object> profileMap = (HashMap<String, Object>)v.getTag();
		// e.g. tapping the row of a profile with profileId "p2" makes "p2" the current profile.
		app.profileId = (String) profileMap.get("profileId");
		app.startupData = app.dh.getStartupData(app.profileId);
		app.saveState();

		progressDialog = ProgressDialog.show(this, DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)),DataHelper.getDatabaseString(getString(R.string.lp_loading)), true );
		// The progress dialog stays open while ProfilesRunnable with code 0 runs on a new thread
		// named setupStartupBackground.
		Runnable toRun = new ProfilesRunnable(this,0);
		Thread thread = new Thread(null, toRun, "setupStartupBackground");
		thread.start();
	}

	public void setMatchingProfile(){
		cmApp app = (cmApp)getApplication();
		if (app.doSetupAnonUser(this)){

			// "".equals(null) is false, so a null postcode also goes to ProfileLoadTask.
			if (! "".equals(app.getUserPostcode())){
				(new ProfileLoadTask(this)).execute(new ArrayList());
			}
			else {
				continueLogin();
			}
		}
		else {
			runOnUiThread(startupFailedRunnable);
		}
	}
	/**
	 * Run on the UI thread after the tutorial page has been started
	 */
	private Runnable tutorialRunnable = new ProfilesSplashRunnable(this);

	/**
	 * Called when data loading completes successfully
	 */
	private Runnable startupSuccessRunnable = new ProfilesProgressRunnable(this);

	/**
	 * Called when startup fails
	 */
	private Runnable startupFailedRunnable = new ProfilesRunnable(this,2);


	public void continueLogin(){
		cmApp app = (cmApp)getApplication();

		//load up the tutorial first
		Intent i = new Intent(ListAnonymouseProfiles.this, TutorialPage.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

		runOnUiThread(tutorialRunnable);
		RecentProfile rp = new RecentProfile();
		rp.setProfileID(app.profileId);
		rp.setDate(System.currentTimeMillis());
		rp.setDesc( app.getProfileDescriptionByProfileID(app.profileId));
		app.getRecentManager().insertRecentProfile(rp);

		//start app
		if (app.doStartup(ListAnonymouseProfiles.this,true,true)){
			runOnUiThread(startupSuccessRunnable);
		}
		else {
			runOnUiThread(startupFailedRunnable);
		}


	}

	/**
	 * Run on the UI thread once the image cache has been pre-seeded
	 */
	private Runnable preSeedDoneRunnable = new ProfilesRunnable(this,1);

	/**
	 * Called to presead the app image cache
	 */
	public void doPreSeed(){
		((cmApp) getApplication()).doPreSeedImages(this,progressDialog);

		// Blocks the calling thread until hasShowTutorialPage is notified, re-checking inside the
		// lock so no wait starts once the flag is true.
		if (!cmApp.hasShowTutorialPage){
			//we have not showed the tutorial page, so wait until we have.
			synchronized(cmApp.hasShowTutorialPage){
				try {
					if (!cmApp.hasShowTutorialPage) cmApp.hasShowTutorialPage.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		runOnUiThread(preSeedDoneRunnable);
	}
}
