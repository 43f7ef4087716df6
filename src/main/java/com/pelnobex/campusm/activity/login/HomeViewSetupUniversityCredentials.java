/*
 * Logs a user into a profile group's authentication service with a typed username and password.
 * onClick checks that both fields are filled and stores them with the app under the group's
 * ldapServiceAccess id. When online, it shows a progress dialog and runs SetupCallbackTask mode 1
 * on a background thread. authenticate reads the stored credentials back and sends a dom4j login
 * document through ServiceConnect to authEndpoint with basic auth. It then sorts the reply by
 * faultstring, returnStatus or loginResponse. A loginResponse with a non-empty mail attribute
 * fills userAttributes and roleNames and posts loginSucceededRunnable. The other outcomes post
 * loginFailedRunnable, most of them after an error dialog. The loginInProgress flag stops a second
 * tap from starting another login.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class HomeViewSetupUniversityCredentials extends AppCompatActivity implements View.OnClickListener {
	
	
	/**
	 * Supplies authEndpoint, authUsername, authPassword and ldapServiceAccess for the request; an
	 * empty map makes every one of them null.
	 */
	HashMap authAccess;
	HashMap userAttributes;
	ArrayList roleNames;
	HashMap profileGroup;
	String errorMessage;
	ProgressDialog progressDialog = null;
	/**
	 * Set when a CONTINUE tap is accepted. onClick clears it again on an empty field or when
	 * offline.
	 */
	boolean loginInProgress = false;
	/**
	 * Filled in onCreate from the showError and errorMsg intent extras.
	 */
	String showError;
	
	Runnable showAuthErrorRunnable = new HideBarAndShowSplashRunnable(this);
	private Runnable loginThread;
	private Runnable loginFailedRunnable  = new SetupCallbackTask(this,2);
	private Runnable loginSucceededRunnable  = new SetupProfileSelector(this);
	
	
	
	private Runnable preSeedRunnable  = new SetupCallbackTask(this,0);
	
	/**
	 * Unlike the single sign-on flow, this posts preSeedRunnable as soon as the images are
	 * pre-seeded, with no waiting.
	 */
	public void doPreSeed() {
		cmApp app = (cmApp)getApplication();
		app.doPreSeedImages(this,progressDialog);
		runOnUiThread(preSeedRunnable);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newconfig) {
		super.onConfigurationChanged(newconfig);
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		ActionBar actionBar = getSupportActionBar();
		ActionBarIconUtilKt.setActionBarIcon(this,actionBar);
		cmApp app = (cmApp)getApplication();
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the key is absent, which selects the first profile group.
		int profileGroupIndex = extras.getInt("profileGroupIndex");
		
		profileGroup = (HashMap)app.profileGroups.get(profileGroupIndex);
		
		if (profileGroup.containsKey("authAccess") && profileGroup.get("authAccess") instanceof HashMap) {
			authAccess = (HashMap)profileGroup.get("authAccess");
		} else {
			authAccess = new HashMap();
		}
		
		if (getIntent().getExtras() != null) {
			
	    	showError = getIntent().getExtras().getString("showError");
	    	errorMessage = getIntent().getExtras().getString("errorMsg");
	    }
		
		Button loginButton = (Button) findViewById(R.id.login);
		// onClick acts only on views carrying this tag.
		loginButton.setTag("CONTINUE");
		loginButton.setOnClickListener(this);
		
		
		LinearLayout llLoginExtras = (LinearLayout) findViewById(R.id.llLoginExtras);
		
		llLoginExtras.setVisibility(View.GONE);
		
		
		EditText emailButton = (EditText) findViewById(R.id.email);
		
		emailButton.setHint(DataHelper.getDatabaseString(getString(R.string.lp_username)));
		
	}
	
	/**
	 * Blocking network call, run on the thread started in onClick; every UI change goes through
	 * runOnUiThread. It returns nothing and reports its result only through the posted runnables.
	 */
	static void authenticate(HomeViewSetupUniversityCredentials activity) {
		
		 
		 cmApp app = (cmApp) (activity.getApplication());
		 HashMap<String, String> credentials = app.getCredentialsForServiceWithUserId((String)activity.authAccess.get("ldapServiceAccess"),activity);
		 
		 // No stored credentials for this service id: a dialog is shown and the login fails before
		 // any network call.
		 if (credentials == null) {
			 activity.runOnUiThread(new MissingDetailsDialog(activity));
			    
			    activity.runOnUiThread(activity.loginFailedRunnable);
				return;
		}
		
		try {
			ServiceConnect connection = new ServiceConnect();
			
			Document doc = DocumentHelper.createDocument();
			// The root login element sits in this namespace with an empty prefix; username and
			// password are added under it.
			Namespace namespace = new Namespace("","http://campusm.gw.com/campusm");
			Element authenticationCredentials = doc.addElement(new QName("login",namespace));
			NetworkHelper.createdom4jElementWithContent(authenticationCredentials,"username",credentials.get("username"));
			NetworkHelper.createdom4jElementWithContent(authenticationCredentials,"password",credentials.get("password"));
			connection.app = app;
			connection.dom4jpayload = doc;
			connection.url = (String)activity.authAccess.get("authEndpoint");
			connection.basicAuthUser = (String)activity.authAccess.get("authUsername");
			connection.basicAuthPassword = (String)activity.authAccess.get("authPassword");
			connection.serviceAccessId = (String)activity.authAccess.get("ldapServiceAccess");
			HashMap authResponse = connection.callService();
			// A fault shows its dialog and posts the failure, but execution goes on, so one of the
			// branches below also runs.
			if (authResponse.get("faultstring") != null) {
				activity.runOnUiThread(new FaultDialogRunnable(activity,authResponse));
			    
			    activity.runOnUiThread(activity.loginFailedRunnable);
				
			}
			
			
			// A type "E" status with desc "Not authorised" or "password is empty" gets the
			// incorrect-credentials dialog. Any other "E" gets the generic status dialog. A
			// non-"E" status shows no dialog. All three post loginFailedRunnable.
			if (authResponse.get("returnStatus") != null) {
			    if (((HashMap)authResponse.get("returnStatus")).get("type").equals("E")) {
			    	if (((HashMap)authResponse.get("returnStatus")).get("desc").equals("Not authorised") || ((HashMap)authResponse.get("returnStatus")).get("desc").equals("password is empty")) {
			    		activity.runOnUiThread(new IncorrectCredentialsDialog(activity));
			    	} else {
			    		activity.runOnUiThread(new ReturnStatusDialog(activity,authResponse));
			    	}
			    	
			    }
			    activity.runOnUiThread(activity.loginFailedRunnable);
			    	
			} else if (authResponse.get("loginResponse") != null) {
				HashMap loginResponse = (HashMap)authResponse.get("loginResponse");
				ArrayList attrs;
				// A single attribute arrives as a map holding attributeitem and is wrapped in a
				// one-element list. A missing attrs entry gives an empty list.
				if (loginResponse.get("attrs") instanceof ArrayList) {
					attrs = (ArrayList)loginResponse.get("attrs");
				} else if (loginResponse.get("attrs") instanceof HashMap) {
					attrs = new ArrayList();
					attrs.add(((HashMap)loginResponse.get("attrs")).get("attributeitem"));
				} else {
					attrs = new ArrayList();
				}
				// A fresh map on each call, so attributes from an earlier attempt never carry
				// over.
				activity.userAttributes = new HashMap();
				for (int i=0;i < attrs.size();i++) {
					activity.userAttributes.put((String)(((HashMap)attrs.get(i)).get("attributeDisplayName")),(String)(((HashMap)attrs.get(i)).get("attributeValue")));
				}
				
				
				// Mail is required. If it is absent or "", the login fails even though the server
				// accepted the credentials.
				if (!activity.userAttributes.containsKey("mail") || ((String)activity.userAttributes.get("mail")).equals("")) {
					activity.runOnUiThread(new AuthFailureDialog(activity));
				    
				    activity.runOnUiThread(activity.loginFailedRunnable);
					
				} else {
					// Absent or empty name attributes are stored as "".
					if (!activity.userAttributes.containsKey("first_name") || ((String)activity.userAttributes.get("first_name")).equals("")) {
						activity.userAttributes.put("first_name", "");
					}

					if (!activity.userAttributes.containsKey("last_name") || ((String)activity.userAttributes.get("last_name")).equals("")) {
						activity.userAttributes.put("last_name", "");
					}
					
					
					// Unlike the single sign-on flow, randompassword here holds app.password.
					activity.userAttributes.put("randompassword", app.password);
					
					String rolesLoadFailed = "false";

					if (loginResponse.containsKey("rolesLoadFailed") && loginResponse.get("rolesLoadFailed").equals("true")) {
						rolesLoadFailed = "true";
					}
					
					activity.userAttributes.put("rolesLoadFailed", rolesLoadFailed);
					
					// A list is used as is. A single map is wrapped into a new list, and any other
					// value gives an empty list.
					if (loginResponse.get("roleNames") instanceof ArrayList) {
						activity.roleNames = (ArrayList)loginResponse.get("roleNames");
					} else {
						activity.roleNames = new ArrayList();
						if (loginResponse.get("roleNames") instanceof HashMap) {
							activity.roleNames.add((String)((HashMap)loginResponse.get("roleNames")).get("roleName"));	
						}
					}
					
					activity.runOnUiThread(activity.loginSucceededRunnable);
				}
			} else {
				
			    activity.runOnUiThread(activity.loginFailedRunnable);
			}
			
			
		} catch (Exception e) {
			// Any exception, including a cast failure on an unexpected reply shape, posts
			// loginFailedRunnable.
			e.printStackTrace();
			activity.runOnUiThread(activity.loginFailedRunnable);
		} 
		
	}
	
	

	@Override
	public void onClick(View v) {
		cmApp app = (cmApp)getApplication();
		// An identity comparison, which matches because onCreate set the tag from the same
		// interned "CONTINUE" literal.
		if (v.getTag() == "CONTINUE") {
			if (this.loginInProgress) {
				return;
			}
			this.loginInProgress = true;
			EditText emailButton = (EditText) findViewById(R.id.email);
			String email = emailButton.getText().toString();
			if (email == null || email.equals("")) {
				new AlertDialog.Builder(this).setMessage(DataHelper.getDatabaseString(getString(R.string.lp_enter_your_name))).setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();
				this.loginInProgress = false;
				return;
			} else {
				EditText passwordButton = (EditText) findViewById(R.id.password);
				String password = passwordButton.getText().toString();
				if (password == null || password.equals("")) {
						new AlertDialog.Builder(this) 
								.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_enter_your_password))) 
								.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null) 
								.show();	
							this.loginInProgress = false;
					return;				
					
			
				} else {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(emailButton.getApplicationWindowToken(), 0);
					
					// The credentials are saved before the network check, so they stay stored even
					// when the device is offline. authenticate reads them back under this same id.
					app.setCredentialsForServiceWithUserId((String)authAccess.get("ldapServiceAccess"), email, password);
				}
			}
			
			if (NetworkHelper.isNetworkConnected(this)) {
				// An indeterminate dialog, kept in progressDialog so it can be dismissed later.
				progressDialog = ProgressDialog.show(this, DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(getString(R.string.lp_loading)), true);
				loginThread  = new SetupCallbackTask(this,1);
				// Network work cannot run on the main thread, so authenticate is reached through
				// this background thread.
				Thread thread =  new Thread(null, loginThread, "MagentoBackground");
				thread.start();		
		
			} else {
				new AlertDialog.Builder(this) 
					.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_mustBeOnline_toRegisterFor_thisProfile))) 
					.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null) 
					.show();	
				// Offline: the flag is cleared so the user can tap again once connected.
				this.loginInProgress = false;
			}
			
			
				
		}
		
	}
	


}
