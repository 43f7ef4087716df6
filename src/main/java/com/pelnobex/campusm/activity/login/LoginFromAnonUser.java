/*
 * Logs an existing user in from a screen with email and password fields, plus buttons for a
 * forgotten password or for registering instead. loginAsNewUser checks the fields and the network,
 * then starts a worker thread and shows a progress dialog. performLogin makes the blocking
 * userLogin call; on success it replaces the stored login, seeds default last-updated stamps,
 * records a recent profile, opens the tutorial and runs startup. Work from the worker reaches the
 * UI only through runOnUiThread and the prebuilt Runnable fields. doPreSeed waits on the shared
 * tutorial flag before posting its final task.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.startup.LoginForgottenPassword;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class LoginFromAnonUser extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Assigned only in loginAsNewUser, with a new task for each attempt, and handed to the worker
	 * thread there.
	 */
	private Runnable loginTask;
	private boolean isForSwitchingGuestProfile= false;
	/**
	 * Static handle to the most recently created screen, set at the end of onCreate; it is null
	 * until then and this class never clears it.
	 */
	private static LoginFromAnonUser instance;
	/**
	 * Profile id from the "selectProfileID" extra; a successful login stores it on the
	 * application, and the register button forwards it.
	 */
	private String profileId;
	/**
	 * Shown after the login thread starts and passed to doPreSeedImages; it is package-visible, so
	 * other classes in this package can reach it.
	 */
	ProgressDialog progressDialog = null ; 
	/**
	 * Each task below is built once with this activity and only posted to the UI thread: the
	 * splash task on login success, dismissProgressTask on the error and failed-startup paths,
	 * setupPreSeedTask when startup succeeds, and preSeedTask at the end of doPreSeed.
	 */
	private Runnable onLoginSucceededTask = new LoginSplashShower(this) ;  
	private Runnable dismissProgressTask = new LoginFinishTask(this, 1) ;
	private Runnable setupPreSeedTask = new LoginConfigTask(this) ;
	private Runnable preSeedTask = new LoginFinishTask(this, 2) ;

	public static LoginFromAnonUser getInstance()
	{
		return instance;
	}
	
	public void doPreSeed()
	{

		cmApp application = (cmApp)getApplication() ;  
		// Image pre-seeding runs first, with this screen's progress dialog, before the tutorial
		// wait; because the wait blocks, doPreSeed must not be called on the UI thread.
		application.doPreSeedImages(this,progressDialog) ;
		
		// The wait has no timeout; the flag is tested again inside the lock. If something else
		// reassigns the flag instead of notifying the object locked here, this thread never wakes.
		if (!cmApp.hasShowTutorialPage)
		{
			synchronized(cmApp.hasShowTutorialPage) {
				try {
					if (!cmApp.hasShowTutorialPage) cmApp.hasShowTutorialPage.wait() ;
				} catch (InterruptedException e) {
					e.printStackTrace() ;
				}
			}
		}
		
		// Reached once the flag is set, or after an interrupted wait whose exception is only
		// printed.
		runOnUiThread(preSeedTask);

	}	

	
	/**
	 * Reads the entered email and password, posts a userLoginRequest document, and acts on
	 * whichever of the faultstring, returnStatus and userLoginResponse keys the reply map holds.
	 * It blocks on the network call and posts every dialog and task through runOnUiThread, so it
	 * belongs on a worker thread.
	 */
	static void performLogin(LoginFromAnonUser activity)
	{

		cmApp application = (cmApp)activity.getApplication() ; 

		try {
			// Stash the credentials entered in the screen for setup				
			String enteredEmailValue = ((EditText)activity.findViewById(R.id.email)).getText().toString() ;
			String enteredPasswordValue = ((EditText)activity.findViewById(R.id.password)).getText().toString() ;

			ServiceConnect serviceConnect = new ServiceConnect() ;					
			Document document = DocumentHelper.createDocument() ;
			Namespace elementNamespace = new Namespace("","http://campusm.gw.com/campusm") ;
			// The namespace has an empty prefix, so the root element is written in the default
			// namespace rather than with a prefix.
			Element rootElement = document.addElement(new QName("userLoginRequest", elementNamespace)) ;

			NetworkHelper.createdom4jElementWithContent(rootElement, "emailAddress", enteredEmailValue) ;
			NetworkHelper.createdom4jElementWithContent(rootElement, "password", enteredPasswordValue) ;						
			// Children are added in this order: emailAddress, password, then the org code from
			// cmApp.getOrgCode.
			NetworkHelper.createdom4jElementWithContent(rootElement, "orgCode", cmApp.getOrgCode(application)) ;				

			serviceConnect.app = application ;					
			serviceConnect.dom4jpayload = document ;
			// The baseURL property gets the fixed "/userLogin" suffix, so a baseURL ending in a
			// slash would give a double slash in the path.
			serviceConnect.url = (String)application.defaults.getProperty("baseURL") + "/userLogin" ;
			HashMap <String,Object> responseMap = serviceConnect.callService() ; 

			// The three key checks are independent, so a reply holding more than one of these keys
			// takes every matching branch, in this order.
			if(responseMap.get("faultstring") != null)
			{
				activity.runOnUiThread(new LoginFaultDialog(activity,responseMap)) ;
				activity.runOnUiThread(activity.dismissProgressTask) ;
			}

			if (responseMap.get("returnStatus") != null) {
				HashMap <String,Object>returnStatusMap = (HashMap<String,Object>)responseMap.get("returnStatus") ;
				Object type = returnStatusMap.get("type") ;
				// Only type "E" shows the status dialog; any other type just dismisses the
				// progress dialog. A returnStatus with no type throws here, and the catch turns
				// that into a plain dismiss.
				if (type.equals("E")) {
					activity.runOnUiThread(new LoginStatusDialog(activity,responseMap)) ;							      
				}
				activity.runOnUiThread(activity.dismissProgressTask) ;	
			}

			if (responseMap.get("userLoginResponse") != null) {
				HashMap <String,Object> responseData = (HashMap<String,Object>)responseMap.get("userLoginResponse") ;						
				// Save the credentials
				application.deleteAllLoginData();
				application.personId = (String)responseData.get("personId") ;
				application.password = enteredPasswordValue ; 	
				application.firstName = (String)responseData.get("firstname") ;
				application.surname = (String)responseData.get("surname") ;
				application.email = enteredEmailValue ;	
				application.optOut = (String)responseData.get("optOut") ;	
				application.profileId = activity.profileId ;

				// Set default startup data and run startup
				application.startupData = new HashMap<>() ;
				application.startupData.put("menuLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("rssLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("mapsLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("advertsLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("servicesLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("coloursLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				if (application.startupData.get("spiLastUpdated") == null)
				{
					application.startupData.put("spiLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				}
				if (application.startupData.get("hmpiLastUpdated") == null)
				{
					application.startupData.put("hmpiLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				}
				if (application.startupData.get("hpiLastUpdated") == null)
				{
					application.startupData.put("hpiLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				}
				application.startupData.put("webUILastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("webUIToolBarLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("notificationLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("v3HeaderImageLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("v3BGroundImageLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("v3ListImageLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("v3GridImageLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("v3HeaderLogoImageLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("hpNewsLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;	
				application.startupData.put("pocketGuideLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;	
				application.startupData.put("locationsLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("currentResourcesLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("resourcesLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("web2ProfileDataLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("web2DataLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("searchSuggestionsLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("favouritesLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("moduleSettingsLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("homepageCodeLastUpdated",application.defaults.getProperty("defaultLastUpdated")) ;
				application.startupData.put("personalisationLastUpdated", application.defaults.getProperty("defaultLastUpdated"));

            	// The splash task is posted, the new profile is recorded as recent and the
            	// tutorial screen is opened before doStartup runs on this thread.
            	activity.runOnUiThread(activity.onLoginSucceededTask) ;
            	final RecentProfile recentp = new RecentProfile();
            	recentp.setProfileID(application.profileId);
   				recentp.setDate(System.currentTimeMillis());
   				recentp.setDesc(application.getProfileDescriptionByProfileID(application.profileId));
   				application.getRecentManager().insertRecentProfile(recentp);
            	activity.startActivity(new Intent(activity,TutorialPage.class)) ;
            	// doStartup's result picks the next UI step: true posts setupPreSeedTask, false
            	// only dismisses the progress dialog.
            	if (application.doStartup(activity,true,true))
            	{
            		Dbg.d("LOGIN","LOGIN RETURNN RUN SETUP") ;
            		
		            activity.runOnUiThread(activity.setupPreSeedTask) ;
            	}	            	
	            else
	            {
	            	Dbg.d("LOGIN","Return") ;
	            	activity.runOnUiThread(activity.dismissProgressTask) ;
	            }
			}	

		} catch (Exception e) {
			// Any exception, including a cast failure on a reply of an unexpected shape, is logged
			// and ends with the progress dialog dismissed.
			Dbg.e("StartupHelper : doLlogin : ", "error doLogin", e);
			e.printStackTrace() ;	
			activity.runOnUiThread(activity.dismissProgressTask) ;
		}
	} ;

	
	/**
	 * Checks the email first and then the password, each failing with its own alert; only when
	 * both are non-empty and the network is up does it start the background login.
	 */
	public void loginAsNewUser() {

		EditText lg_emailField = (EditText)findViewById(R.id.email);
		String enteredEmail = lg_emailField.getText().toString() ;
		if (enteredEmail == null || enteredEmail.equals("")) 
		{				
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_enter_email))).setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();
		} else {

			EditText lg_passwordField = (EditText)findViewById(R.id.password);
			String enteredPassword = lg_passwordField.getText().toString() ; 
			if (enteredPassword == null || enteredPassword.equals("")) {			   
				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
				builder.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_enter_password))).setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();
			} else {

				// Sort out the keyboard so it doesn't pop back up on return
				InputMethodManager keyboardSuppressor= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboardSuppressor.hideSoftInputFromWindow(lg_emailField.getApplicationWindowToken(), 0);

				// Check the network connection			
				if (NetworkHelper.isNetworkConnected(this)) 
				{
						loginTask = new LoginFinishTask(this,0) ;
						// The thread runs a new LoginFinishTask with action 0; the progress dialog
						// is shown right after the thread starts.
						Thread thread =  new Thread(null, loginTask, "MagentoBackground");
						thread.start();
						progressDialog = ProgressDialog.show(this, DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(getString(R.string.lp_loading)), true) ;
				} 
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this); 
					builder.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_mustBe_connected_toInternet))).setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();									
				}
			}
		}	
	} ;	
	
	// called by buttons
	@Override
	public void onClick(View view) {
		// Tags are compared by reference, which matches only because onCreate sets these same
		// string literals; a tag built at runtime would not match.
		if (view.getTag() == "LOGIN") {					
			loginAsNewUser();
		}else if (view.getTag() == "FORGOTTEN") {
			startActivity(new Intent(this, LoginForgottenPassword.class));
		}else if (view.getTag() == "SETUP") {
			Intent myIntent = new Intent(this, TermAndConditionUse.class) ;
			// The extra key spelling "isForSwithchingGuestProfile" must match what
			// TermAndConditionUse and RegisterAnonUser read.
			myIntent.putExtra("selectProfileID", this.profileId) ;
			myIntent.putExtra("isForSwithchingGuestProfile", this.isForSwitchingGuestProfile) ;
			startActivity(myIntent);	

		}		
	}

	// called when activity created - just sets up the views
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login) ;

		//create & set ActionBar icon
		ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());

		// Missing extras leave profileId null and the guest-switch flag false.
		this.profileId=getIntent().getStringExtra("selectProfileID");
		this.isForSwitchingGuestProfile = getIntent().getBooleanExtra("isForSwithchingGuestProfile",false);
		// Login button
		Button btn = (Button)findViewById(R.id.login);
		btn.setTag("LOGIN");
		btn.setOnClickListener(this);
		btn.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_login)));
		// Forgotten password button
		btn = (Button)findViewById(R.id.forgotten);
		btn.setTag("FORGOTTEN");
		btn.setOnClickListener(this);
		btn.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_forgotten_password)));

		btn = (Button)findViewById(R.id.register);
		btn.setTag("SETUP");
		btn.setOnClickListener(this);
		btn.setText(DataHelper.getDatabaseString(this.getString(R.string.lp_newUser_Register)));

		setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_login)));

		// Set last, so getInstance returns a screen whose views and extras are already set up.
		instance = this ;

	}
}
