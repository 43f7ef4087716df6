/*
 * Lets a user reach an anonymous profile by address. The Yes button opens a postcode dialog after
 * a location permission check. The No button asks the profile group's service for properties with
 * an empty postcode. A found address goes to applyAddressRoles, which turns its role names into
 * matching profiles of the group chosen by profileGroupIndex: one match saves that profile and
 * continues loading on a background thread, several open ListAnonymouseProfiles, and none shows an
 * error. The service endpoint and basic-auth credentials all come from the group's authAccess map
 * through getAuthAccess.
 */
package com.pelnobex.campusm.activity.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.helper.FlowServiceSubmitter;
import com.pelnobex.councilm.object.CouncilAddress;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * The class that confirms the presence of matching records and that begins the login process
 */
public class GetLocalInformation extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Intent extra keys read in onCreate; the profile-group value indexes app.profileGroups.
	 */
	public static String TAG_PROFILE_SELECTED="profileGroupIndex";
	public static String TAG_SUBTYPE="subtype";

	/**
	 * Request code passed to ActivityCompat.requestPermissions when the system prompt is opened
	 * directly.
	 */
	public static final int INTENT_PERMISSION = 125;

	/**
	 * Keys into the selected group's authAccess map, read by getAuthAccess for the service
	 * endpoint and basic-auth credentials.
	 */
	public static String address_label="authEndpoint";
	public static String user_label="authUsername";
	public static String password_label="authPassword";

	cmApp app;
	private Handler handler;
	/**
	 * Set by requestPermissions only on the path that prompts the user; when everything is already
	 * granted the listener is called at once and this field is left as it was.
	 */
	OnPermissionRequestListener permissionListener;

	FlowServiceSubmitter flowServiceSubmitter;
	/**
	 * Index into app.profileGroups taken from the launching intent; getAuthAccess,
	 * getSelectedProfile and applyAddressRoles all read this group.
	 */
	int profileGroupIndex=0;
	/**
	 * Role names that matched a profile, cleared at the start of applyAddressRoles and filled by
	 * getSelectedProfile, one entry per role that found a profile.
	 */
	private ArrayList userAppRoles= new ArrayList();

	TextView headingView;
	TextView descriptionView;


	Button yesButton;
	Button noButton;

	
	/**
	 * Run on the UI thread after the tutorial page has been started
	 */
	private Runnable tutorialRunnable = new HideSplashActionBarRunnable(this);
	
	/**
	 * Called when data loading completes successfully
	 */
    private Runnable startupSuccessRunnable = new LocalInfoProgressRunnable(this);
	
	/**
	 * The progress dialog
	 */
	ProgressDialog progressDialog=null;
	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_startup_flow);
		ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
		headingView = (TextView)findViewById(R.id.tvStepHeading);
		descriptionView = (TextView)findViewById(R.id.tvStepDescription);
		yesButton = (Button)findViewById(R.id.btnStepYes);
		noButton = (Button)findViewById(R.id.btnStepNo);
		app = (cmApp)getApplication();
		
		headingView.setText(getResources().getText(R.string.get_local_info_title));
		descriptionView.setText("");
		
		// getExtras() must not be null here; getInt gives 0 when the extra is missing, which
		// selects the first group.
		profileGroupIndex = (getIntent().getExtras()).getInt(TAG_PROFILE_SELECTED);
		(getIntent().getExtras()).getString(TAG_SUBTYPE);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		flowServiceSubmitter = new FlowServiceSubmitter(this);
		// Created on the UI thread in onCreate, so permission results posted through it run on
		// that thread.
		handler = new Handler();

		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result is not handled inline: PermissionResultRunnable receives the arrays and runs
		// 200 ms later through the handler from onCreate.
		handler.postDelayed(new PermissionResultRunnable(this, permissions, grantResults), 200);
	}

    public void requestPermissions(@NonNull String[] permissions, String rationale, @Nullable OnPermissionRequestListener listener) {
		boolean shouldShowRationale = false;
		boolean alreadyGranted = true;
		// Stops at the first permission not granted, so the rationale flag reflects only that
		// permission.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(GetLocalInformation.this, permission) != PackageManager.PERMISSION_GRANTED) {
				alreadyGranted = false;
				shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(GetLocalInformation.this, permission);
				break;
			}
		}
        // With every permission already granted, or an empty array, no prompt is shown and the
        // listener gets one PERMISSION_GRANTED per permission, e.g. two permissions give {GRANTED,
        // GRANTED}.
        if (alreadyGranted) {
			int[] result = new int[permissions.length];
			for (int i = 0; i < permissions.length; i++) {
				result[i] = PackageManager.PERMISSION_GRANTED;
			}
			if (listener != null) {
				listener.onRequestPermissionsResult(permissions, result);
			}
			return;
        }
        permissionListener = listener;

		// The rationale dialog appears only when the platform says a rationale is due and a text
		// was given; otherwise the system prompt opens directly.
		if (shouldShowRationale && rationale != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(GetLocalInformation.this)
				.setTitle(getString(R.string.permission_request_title))
				.setMessage(rationale)
				.setPositiveButton(getString(R.string.permission_continue), new RequestPermissionsClickListener(GetLocalInformation.this, permissions))
				.setNegativeButton(getString(android.R.string.cancel), new DismissOrFinishClickListener(this, 0))
				.show();
		} else {
			ActivityCompat.requestPermissions(GetLocalInformation.this, permissions, INTENT_PERMISSION);
		}

    }

	/**
	 * Runs when No is pressed: a non-cancelable spinner is shown, the service is queried off the
	 * UI thread, and a found address goes to applyAddressRoles.
	 */
	public class SearchEmptyPostcodeTask extends AsyncTask<Void, Void, CouncilAddress> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(GetLocalInformation.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected CouncilAddress doInBackground(Void... params) {
			// Builds a propertiesRequest in the campusm namespace with searchType "properties" and
			// an empty postcode element.
			Document dom = DocumentHelper.createDocument();
			Namespace ns = new Namespace("","http://campusm.gw.com/campusm");
			Element rootRun = dom.addElement(new QName("propertiesRequest", ns));

			//type of info required
			Element textE = rootRun.addElement(new QName("searchType"));
			textE.addText("properties");


			Element	locE= rootRun.addElement(new QName("postcode"));
			// Endpoint and credentials come from the selected group's authAccess map; each is null
			// when its key is absent.
			String address_endpoint = getAuthAccess(GetLocalInformation.address_label);
			String user = getAuthAccess(GetLocalInformation.user_label);
			String password = getAuthAccess(GetLocalInformation.password_label);
			ServiceConnect connect= new ServiceConnect();
			connect.url = address_endpoint;
			connect.basicAuthUser = user;
			connect.basicAuthPassword = password;
			connect.app = app;
			connect.dom4jpayload = dom;

			// A null map, a missing propertiesResponse or an empty location list all end in a null
			// result.
			HashMap<String, Object> hm = connect.callService();
			HashMap<String, Object> locations = null;

			if (hm != null) {
				HashMap<String, Object> propertiesResponse = (HashMap<String, Object>) hm.get("propertiesResponse");

				if (propertiesResponse != null) {
					ArrayList<HashMap<String, Object>> locationList = new ArrayList<HashMap<String, Object>>();
					// "locations" may be a list or a single map, which is wrapped in a one-item
					// list; if the key is absent the list holds one null, which the check below
					// rejects.
					if (propertiesResponse.get("locations") instanceof ArrayList) {
						locationList = (ArrayList<HashMap<String, Object>>) propertiesResponse.get("locations");
					} else {
						locationList.add((HashMap) propertiesResponse.get("locations"));
					}
					if (locationList != null && !locationList.isEmpty() && locationList.get(0) != null) {
						// Only the first location is used.
						locations = locationList.get(0);
						// An entry may nest its fields in a "location" map, which is unwrapped one
						// level.
						if (locations.containsKey("location")) {
							locations = (HashMap<String, Object>) locations.get("location");
						}
						// A list of role names is wrapped under "roleName" so that
						// applyAddressRoles can read it; a single role arrives as the map
						// {roleName}, which is passed as it is.
						if (locations.containsKey("roleNames")) {
							HashMap<String, Object> rolesHM = new HashMap<String, Object>();
							if (locations.get("roleNames") instanceof ArrayList) {
								rolesHM.put("roleName", locations.get("roleNames"));
							} else if (locations.get("roleNames") instanceof HashMap) {
								rolesHM = (HashMap<String, Object>) locations.get("roleNames");
							}
							// Example: roleNames ["a","b"] becomes roles {roleName: ["a","b"]},
							// which applyAddressRoles reads as the two roles a and b.
							return new CouncilAddress((String) locations.get("propertyID"), (String) locations.get("description"),
									(String) locations.get("category"), (String) locations.get("postcode"), 0d, 0d, 0, rolesHM);
						} else {
							// Without roleNames the address carries null roles, so
							// applyAddressRoles finds no role and shows the no-match error.
							return new CouncilAddress((String) locations.get("propertyID"), (String) locations.get("description"),
									(String) locations.get("category"), (String) locations.get("postcode"), 0d, 0d, 0, null);
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(CouncilAddress councilAddress) {
			super.onPostExecute(councilAddress);

			// On a null result the dialog is closed and both step buttons stay visible.
			progressDialog.dismiss();

			if (councilAddress != null) {
				noButton.setVisibility(View.GONE);
				yesButton.setVisibility(View.GONE);
				// Passes "" as location, which is not null, so applyAddressRoles also stores this
				// address as the user's postcode, property, address and category.
				applyAddressRoles(GetLocalInformation.this, councilAddress, "");
			}
		}
	}

	/**
	 * @return the value stored under the given key in the selected profile group's authAccess map, or null
	 */
	public String getAuthAccess(String key)
	{

		// A group without an authAccess map, or without the key, yields null.
		HashMap<String, Object> group = (HashMap<String, Object>)app.profileGroups.get(profileGroupIndex);
		HashMap<String, Object> authAccessValues = (HashMap<String, Object>)group.get("authAccess");
		HashMap<String, Object> authAccess = (HashMap<String, Object>)group.get("authAccess");
		if ((authAccess!=null)&&(authAccess.containsKey(key)))
		{
			return (String)authAccess.get(key);
		}
		else
		{
			return null;
		}
		
	}

	/**
	 * Returns the first profile in the selected group whose matchingRoles contains databaseString,
	 * compared case-insensitively, and records that role in userAppRoles; returns null when none
	 * matches.
	 */
	public HashMap<String, Object> getSelectedProfile(String databaseString) {
		HashMap<String, Object> pm = (HashMap<String, Object>)app.profileGroups.get(profileGroupIndex);
		ArrayList<HashMap<String,Object>> profiles= new ArrayList<HashMap<String,Object>>();
		// A single profile map is wrapped in a list so both shapes loop the same way.
		if (pm.get("profiles") instanceof ArrayList)
		{
			profiles = (ArrayList<HashMap<String,Object>>) pm.get("profiles");
		}
		else
		{
			profiles.add((HashMap<String,Object>) pm.get("profiles"));
		}
		for (int i=0;i<profiles.size();i++)
		{
			if (profiles.get(i).containsKey("matchingRoles"))
			{
				ArrayList<String> matchingRoles =  new ArrayList<String>();
				// matchingRoles may be a list of names, a map whose roleName holds one name, or a
				// plain string; any other type leaves the list empty and the profile is skipped.
				if (profiles.get(i).get("matchingRoles") instanceof ArrayList)
				{
					matchingRoles = (ArrayList)profiles.get(i).get("matchingRoles");
				}
				else if (profiles.get(i).get("matchingRoles") instanceof HashMap)
				{
					matchingRoles.add((String)((HashMap)profiles.get(i).get("matchingRoles")).get("roleName"));
				}
				else if (profiles.get(i).get("matchingRoles") instanceof String)
				{
					matchingRoles.add((String)profiles.get(i).get("matchingRoles"));
				}
				for (String role:matchingRoles)
				{
					if (role.equalsIgnoreCase(databaseString))
					{
						// The stored role keeps the profile's spelling, e.g. a profile role
						// "Student" matched by "student" adds "Student".
						userAppRoles.add(role);
						return profiles.get(i);
					}
				}
			}
		}
		return null;
	}

	public void launchAppSettingsIntent() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Opens the system details page for this package, where the user can change its
		// permissions.
		intent.setData(Uri.fromParts("package", getApplication().getPackageName(), null));
		startActivity(intent);
	}

	void registerLocationUpdates() {
		app.updateCurrentLocation();
	}

	public void launchPostcodeDialog() {
		// The postcode dialog gets the same endpoint and credentials as SearchEmptyPostcodeTask,
		// under the bundle keys written below.
		String adr = getAuthAccess(GetLocalInformation.address_label);
		String user = getAuthAccess(GetLocalInformation.user_label);
		String passwrd = getAuthAccess(GetLocalInformation.password_label);
		PostcodeDialog frag = new PostcodeDialog();
		frag.setStyle(R.style.DialogTheme, R.style.DialogTheme);
		Bundle b = new Bundle();
		b.putString("_serviceUrl", adr);
		b.putString("_serviceuser", user);
		b.putString("_sevicepass", passwrd);
		frag.setArguments(b);
		// Selection results come back through these two listeners, each given this activity.
		frag.setPostcodeSelectedListener(new PostcodeSelectedListener(this));
		frag.setOneReturnListener(new OnePostcodeReturnListener(this));
		frag.show(getSupportFragmentManager(), "_ADDRESSDIALOG");
	}

	/**
	 * Called when the step buttons are clicked
	 */
	@Override
	public void onClick(View v) {
		// Both buttons need a network; without one an alert is shown and nothing else runs.
		if (!NetworkHelper.isNetworkConnected(getApplicationContext())) {
			AlertDialog alertDialog = new AlertDialog.Builder(GetLocalInformation.this)
				.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_network_connection_required)))
				.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_needInternetForFirstTime_tryAgainWhenConnected)))
				.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), new DismissOrFinishClickListener(GetLocalInformation.this, 1))
				.show();

			return;
		}

		if (v.getId() == R.id.btnStepYes) {
			LocationPermissionListener listener = new LocationPermissionListener(GetLocalInformation.this);
			// The dialog opens when location permission is already granted, or when the
			// "_shouldCheckLocation" preference is false; otherwise nothing further happens in
			// this method.
			if (PermissionsHelper.checkPermissions(GetLocalInformation.this, Manifest.permission.ACCESS_FINE_LOCATION, "_shouldCheckLocation",
					getString(R.string.location_default_permission_rationale), listener)) {

				launchPostcodeDialog();
			} else if (!SharedPreferencesHelper.getBoolean(GetLocalInformation.this, "_shouldCheckLocation")) {
				launchPostcodeDialog();
			}

		} else if (v.getId() == R.id.btnStepNo) {
			// A new task object is made for each click, since an AsyncTask instance can run only
			// once.
			new SearchEmptyPostcodeTask().execute();
		}
	}
	
	public void setMatchingProfile(){
		
		// On failure the failure runnable runs; otherwise a stored postcode leads to
		// ProfileLoadTask and an empty one to continueLogin. "".equals(null) is false, so a null
		// postcode also takes the ProfileLoadTask path.
		if (app.doSetupAnonUser(this)){
			
			if (! "".equals(app.getUserPostcode())){
				(new ProfileLoadTask(GetLocalInformation.this)).execute(new ArrayList());
			}
			else {
				continueLogin();
			}
		}
		else {
			runOnUiThread(startupFailedRunnable);
		}
	}
	
	
	public void continueLogin(){
		// the tutorial opens the startup flows it finds stored, so the startup call comes before it
		boolean started = app.doStartup(GetLocalInformation.this,true,true);
		//load up the tutorial first
		Intent i = new Intent(GetLocalInformation.this, TutorialPage.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(i);

		runOnUiThread(tutorialRunnable);
		
		// The profile is recorded as recent with the current time whether or not startup
		// succeeded, and the tutorial opens in both cases.
		RecentProfile rp = new RecentProfile();
		rp.setProfileID(app.profileId);
		rp.setDate(System.currentTimeMillis());
		rp.setDesc( app.getProfileDescriptionByProfileID(app.profileId));
		app.getRecentManager().insertRecentProfile(rp);

		//start app
		if (started){
			runOnUiThread(startupSuccessRunnable);
		}
		else {
			runOnUiThread(startupFailedRunnable);
		} 
		
		
	}
	/**
	 * Called when startup fails
	 */
    private Runnable startupFailedRunnable = new LocalInfoContinuationRunnable(this,2);
	
	/**
	 * Roles may sit under roleName as one string, a list of strings or a nested map holding
	 * roleName; any other shape, or null roles, gives no role and so the no-match error. Example:
	 * {roleName: "student"} tests the single role student.
	 */
	static void applyAddressRoles(GetLocalInformation context, CouncilAddress selectAddress, String location){
		ArrayList <String> matchingRoles = new ArrayList<String>();

		if (selectAddress.getRoles() != null) {
			if (selectAddress.getRoles().containsKey("roleName")) {
				if (selectAddress.getRoles().get("roleName") instanceof String) {
					matchingRoles.add((String) selectAddress.getRoles().get("roleName"));
				} else if (selectAddress.getRoles().get("roleName") instanceof ArrayList) {
					ArrayList<String> roleNames = (ArrayList<String>) selectAddress.getRoles().get("roleName");
					for (String item : roleNames) {
						matchingRoles.add((String) item);
					}
				} else if (selectAddress.getRoles().get("roleName") instanceof HashMap) {
					HashMap<String, Object> roleNames = (HashMap<String, Object>) selectAddress.getRoles().get("roleName");
					matchingRoles.add((String) roleNames.get("roleName"));
				}
			}
		}
		ArrayList<HashMap<String, Object>> profiles= new ArrayList<HashMap<String,Object>>();
		// Cleared here so userAppRoles lists only roles matched for this address.
		context.userAppRoles.clear();

		//here we need a list of roles to test for
		for (String str:matchingRoles)
		{
			HashMap<String, Object> profile=context.getSelectedProfile(str);
			if (profile != null)
			{
				// Profiles are compared by map equality, so two roles leading to one profile count
				// once; roles "student" and "Student" matching the same profile give the
				// single-profile branch.
				if (!profiles.contains(profile))
				{
					profiles.add(profile);
				}
			}

		}
		if (profiles.size() ==0)
		{
			HashMap<String, Object> group = (HashMap<String, Object>)(context.app.profileGroups.get(context.profileGroupIndex));
			// The group's own ldapFailureMessage is shown when present, else the default
			// no-matching-roles text.
			if (group.get("ldapFailureMessage") != null) {
				context.runOnUiThread(new AlertMessageRunnable(context, DataHelper.getDatabaseString(context.getString(R.string.lp_Error)), (String) group.get("ldapFailureMessage")));
			} else {
				context.runOnUiThread(new AlertMessageRunnable(context, DataHelper.getDatabaseString(context.getString(R.string.lp_Error)), DataHelper.getDatabaseString(context.getString(R.string.lp_no_matching_roles))));
			}
		}
		else if (profiles.size() ==1)
		{
			//only 1
			context.app.profileId = (String) (profiles.get(0).get("profileId"));
			// startupData is looked up for the chosen profile before state is saved.
			context.app.startupData = context.app.dh.getStartupData(context.app.profileId);
			context.app.lastSelectAddress = selectAddress;
			// SearchEmptyPostcodeTask passes "", which passes this check.
			if (location != null) {
				context.app.setUserPostCode(selectAddress.getPostcode());
				context.app.setUserPropertyID(selectAddress.getPropertyId());
				context.app.setUserAddress(selectAddress.getAddress());
				context.app.setPropertyCategory(selectAddress.getCategory());
			}
			// Assignment shares the list object, so a later clear() in this activity also empties
			// app.userAppRoles.
			context.app.userAppRoles = context.userAppRoles;
			context.app.saveState();
			context.progressDialog = ProgressDialog.show(context, DataHelper.getDatabaseString(context.getString(R.string.lp_pleaseWait)),DataHelper.getDatabaseString(context.getString(R.string.lp_loading)), true );
			// Loading continues on a background thread named setupStartupBackground while the
			// progress dialog stays open; the continuation gets code 0.
			Runnable toRun = new LocalInfoContinuationRunnable(context,0);
			Thread thread = new Thread(null, toRun, "setupStartupBackground");
			thread.start();
			context.noButton.setVisibility(View.GONE);
			context.yesButton.setVisibility(View.GONE);

		}
		else if (profiles.size() >1)
		{
			// No profile is chosen here; both branches store the address fields, and
			// lastSelectAddress is set only when no profileId was set yet.
			if (context.app.profileId != null) {
				if (location != null) {
					context.app.setUserPostCode(selectAddress.getPostcode());
					context.app.setUserPropertyID(selectAddress.getPropertyId());
					context.app.setUserAddress(selectAddress.getAddress());
					context.app.setPropertyCategory(selectAddress.getCategory());
				}
			} else {
				if (location != null) {
					context.app.lastSelectAddress = selectAddress;
					context.app.setUserPostCode(selectAddress.getPostcode());
					context.app.setUserPropertyID(selectAddress.getPropertyId());
					context.app.setUserAddress(selectAddress.getAddress());
					context.app.setPropertyCategory(selectAddress.getCategory());
				}
			}
			context.app.saveState();

			// IDs follow the order in which roles first matched their profiles.
			String[] profileIDArray = new String[profiles.size()];
			for(int i=0;i<profileIDArray.length;i++)
				profileIDArray[i] = (String)profiles.get(i).get("profileId");	
			// Stores this activity in app.tbd under its class name before opening the list.
			context.app.tbd.put("GetLocalInformation", context);
			Intent i = new Intent(context, ListAnonymouseProfiles.class);
			// Extra names equal ListAnonymouseProfiles.PROFILE_ID_LIST_KEY and
			// CURRENT_SELECT_PROFILE_GROUP.
			i.putExtra("profileIDList", profileIDArray);
			i.putExtra("profileGroupID", context.profileGroupIndex);
			context.startActivity(i);

		}
	}

	/**
	 * Run on the UI thread once the image cache has been pre-seeded
	 */
	private Runnable preSeedDoneRunnable = new LocalInfoContinuationRunnable(this,1);
	
	/**
	 * Called to presead the app image cache
	 */
	public void doPreSeed(){
		((cmApp) getApplication()).doPreSeedImages(this,progressDialog);
		
		// Blocks the calling thread until hasShowTutorialPage is notified; the check inside the
		// synchronized block skips the wait if the flag became true after the first check.
		if (!cmApp.hasShowTutorialPage){
			//we have not showed the tutorial page, so wait until we have.
			synchronized(cmApp.hasShowTutorialPage){
				try {
					if (!cmApp.hasShowTutorialPage) cmApp.hasShowTutorialPage.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait early and the done runnable still runs.
					e.printStackTrace();
				}	
			}
		}
		
		runOnUiThread(preSeedDoneRunnable);
	}
}
