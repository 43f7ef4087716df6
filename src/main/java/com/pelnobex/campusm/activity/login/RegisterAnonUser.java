/*
 * Registers a new user from first name, last name, email and password fields. onClick checks that
 * every field is filled and the network is up, then starts a background thread and shows a
 * registering progress dialog. doRegistration runs setup and then startup on the application and
 * posts the matching UI task; when setup fails or the device is offline, it reloads the stored
 * startup data for the current profile, switches the language pack and posts startupFailedTask.
 * completeProfileSetup switches the application to a returned profile and hands the rest to
 * LoginWithCredentialsTask on another thread.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ImageLoader;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.HashMap;

public class RegisterAnonUser extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Shown by completeProfileSetup and passed to doPreSeedImages.
	 */
	ProgressDialog progressDialog = null ;  
	/**
	 * Shown while registering; clearUpdateProgressDialog only drops the reference and does not
	 * dismiss the dialog.
	 */
	ProgressDialog updateProgressDialog = null ;

	boolean isForSwitchingGuestProfile= false;
	String selectedProfileId;

	public static final int defaultResult = 0 ;

	void clearUpdateProgressDialog() {
		updateProgressDialog = null;
	}

	/**
	 * Makes blocking setup and startup calls and posts each UI step through runOnUiThread, so it
	 * must run off the UI thread. A successful setup posts setupSucceededTask, then startup's
	 * result picks startupSucceededTask or startupFailedTask.
	 */
	static void doRegistration(RegisterAnonUser activity, String firstname, String surname, String email, String password, boolean optedIn) {

		cmApp application = (cmApp)activity.getApplication() ;

		if (NetworkHelper.isNetworkConnected(activity)) {
			if (application.doSetup(activity,firstname,surname,email,password, optedIn, false)) {
				activity.runOnUiThread(activity.setupSucceededTask) ;
				if (application.doStartup(activity,true,true)) {
					activity.runOnUiThread(activity.startupSucceededTask) ;
				} else {
					activity.runOnUiThread(activity.startupFailedTask) ;
				}
			} else {
				// Setup failed: fall back to the stored startup data and language pack of the
				// current profile; the not-connected dialog appears only if the network has
				// dropped since the first check.
				application.startupData = application.dh.getStartupData(application.profileId);
				application.switchLanguagePack() ;
				if (!NetworkHelper.isNetworkConnected(activity)) {
					activity.runOnUiThread(new RegisterNotConnectedDialog(activity)) ;
				}
				activity.runOnUiThread(activity.startupFailedTask) ;					
			}
		} else {
			// Offline from the start: the same fallback, and here the second network check
			// normally fails too, so the dialog is shown.
			application.startupData = application.dh.getStartupData(application.profileId);
			application.switchLanguagePack() ;
			if (!NetworkHelper.isNetworkConnected(activity)) {
				activity.runOnUiThread(new RegisterNotConnectedDialog(activity)) ;
			}
			activity.runOnUiThread(activity.startupFailedTask) ;	
		}
	} ;
	
	/**
	 * Must run on the UI thread, since it loads the splash into a view and shows a progress
	 * dialog; the login work goes to LoginWithCredentialsTask on a new thread at the end.
	 */
	static void completeProfileSetup(RegisterAnonUser activity, String repsonseProfileID) {
		cmApp application = (cmApp)activity.getApplication() ;
		application.profileId =repsonseProfileID;

		// update and save the recent profile
		final RecentProfile recentp = new RecentProfile();
		recentp.setProfileID(application.profileId);
		recentp.setDate(System.currentTimeMillis());
		recentp.setDesc(application.getProfileDescriptionByProfileID(application.profileId));
		application.getRecentManager().insertRecentProfile(recentp);


		cmApp cmapp = (cmApp)activity.getApplication() ;
		String URL = cmapp.getSplashURLByProfileID(cmapp.profileId);
		// A null or empty splash URL leaves the splash view untouched.
		if(URL != null && !URL.equals("")){							
			ImageLoader im = new ImageLoader(activity, 320);
			ImageView iv = (ImageView)activity.findViewById(R.id.splash);
			iv.setTag(URL);
			im.DisplayImage(URL, activity, iv);
			iv.requestLayout();
		}

		application.startupData = application.dh.getStartupData(application.profileId);
		application.switchLanguagePack();
		// now clear the cached feeds so they are reloaded for this profile
		application.availableFeeds = null;
        application.availableFeedsLUD = 0L;

		application.addHitToInsight(cmApp.INSIGHT_HIT_SESSION, cmApp.INSIGHT_HIT_SESSION) ;

		activity.progressDialog = ProgressDialog.show(activity, DataHelper.getDatabaseString(activity.getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(activity.getString(R.string.lp_loading)), true);

		// Refresh and save the state if startup has already been done for this profile
		if (application.profileDoneStartup != null) {
			if (application.profileDoneStartup.containsKey(application.profileId)) {
				application.refreshState();
				application.saveState();
			}
		}

		if (application.profileDoneStartup != null) {
			application.profileDoneStartup.containsKey(application.profileId);
		}
		LoginWithCredentialsTask task = new LoginWithCredentialsTask(activity, application);
		new Thread(null, task, "setupStartupBackground").start();
	}

	/**
	 * Blocks while images download, so it must never be called on the UI thread. Registration
	 * shows no tutorial, so there is none to wait for.
	 */
	public void doPreSeed()
	{
		
		cmApp application = (cmApp)getApplication() ;  
		application.doPreSeedImages(this,progressDialog) ;

		// preSeedTask is posted only after doPreSeedImages returns.
		runOnUiThread(preSeedTask);

	}
	
	/**
	 * Each task holds this activity and is posted to the UI thread by doRegistration or doPreSeed;
	 * RegisterTask is used with actions 3 and 0 here and with 1 in onClick.
	 */
	private Runnable startupFailedTask = new RegisterTask(this,3) ;

	private Runnable startupSucceededTask = new RegisterProgressTask(this) ;

	private Runnable setupSucceededTask = new RegisterSplashShower(this) ;
	
	private Runnable preSeedTask = new RegisterTask(this,0) ;

	@Override
	public void onClick(View view) {		

		// Get hold of user entered values
		EditText fnEditText = (EditText) this.findViewById(R.id.firstname) ;
		String firstname = fnEditText.getText().toString() ;
		EditText snEditText = (EditText) this.findViewById(R.id.lastname) ;
		String lastname = snEditText.getText().toString() ;
		EditText emailEditText = (EditText) this.findViewById(R.id.email) ;
		String email = emailEditText.getText().toString() ;
		EditText paswEditText = (EditText) this.findViewById(R.id.newpassword) ;
		String passw = paswEditText.getText().toString() ;

		// Check user has entered something in each field
		if (firstname == null || lastname == null || email == null || passw == null
				|| firstname.isEmpty() || lastname.isEmpty() || email.isEmpty() || passw.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_enterValue_inEveryBox))).setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();
		} else {

			// Check we have a connection to the back-end
			if (NetworkHelper.isNetworkConnected(this)) {

				// Register in the background
				Thread thread =  new Thread(null, new RegisterTask(this,1), "updateBackground");		
				// The worker runs RegisterTask with action 1; the registering dialog is shown
				// right after it starts.
				thread.start();		
				updateProgressDialog = ProgressDialog.show(this, DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(getString(R.string.lp_registering)), true);   
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
				builder.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_not_Connected))).setMessage(DataHelper.getDatabaseString(getString(R.string.lp_mustBeOnline_toUpdatProfile))).setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();	
			}
		}
	
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register_anon_user) ;
		//create & set ActionBar icon
		ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
		// The extra keys use the same spelling as the screens that start this one; missing extras
		// leave the flag false and the id null.
		this.isForSwitchingGuestProfile = getIntent().getBooleanExtra("isForSwithchingGuestProfile",false);
		this.selectedProfileId=getIntent().getStringExtra("selectProfileID");
 
		Button btn = (Button)findViewById(R.id.register);
		btn.setOnClickListener(this);
		TextView lbl = (TextView)findViewById(R.id.tvFirstName);
		lbl.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_firstName)));
		lbl = (TextView)findViewById(R.id.tvLastName);
		lbl.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_lastName)));
		lbl = (TextView)findViewById(R.id.emaillabel);
		lbl.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_emailAddress)));
		lbl = (TextView)findViewById(R.id.passwordlabel);
		lbl.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_new_password)));
	}
}
