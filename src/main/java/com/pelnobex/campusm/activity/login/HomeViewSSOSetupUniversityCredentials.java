/*
 * Runs a single sign-on login in a WebView for the profile group chosen by index, then uses the
 * server's answer to set up the user. onCreate loads that group's authAccess map, sets up cookies
 * and the WebView, and starts CredentialsCallbackTask mode 0 on a new thread. performSsoLogin
 * POSTs to a URI with the auth endpoint's cookies. An HTML reply is passed to SetupTask2. An XML
 * reply is parsed into userAttributes and roles, and loginDoneRunnable is posted. completeSsoSetup
 * feeds those fields to the app's setup and startup. The helper tasks share state with the
 * activity through its package-private fields, not through arguments.
 */
package com.pelnobex.campusm.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.SimpleCrypto;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class HomeViewSSOSetupUniversityCredentials extends AppCompatActivity {
	
	WebView webView;
	ProgressDialog progressDialog;
	/**
	 * Holds the profile group's "authAccess" map, or an empty map, so later lookups of
	 * authEndpoint or ldapServiceAccess return null instead of failing on a missing map.
	 */
	HashMap authAccess;
	/**
	 * Keys are the server's attributeDisplayName values, plus randompassword and rolesLoadFailed;
	 * completeSsoSetup reads first_name, last_name, mail and rolesLoadFailed from it.
	 */
	HashMap userAttributes;
	ArrayList roles;
	HashMap profileGroup;
	String errorMessage;
	ProgressBar progressBar = null;
	/**
	 * These runnables are built once per activity and posted with runOnUiThread from background
	 * threads.
	 */
	private Runnable setupCompleteRunnable = new ShowSplashCredentials(this);
	private Runnable failureRunnable = new CredentialsCallbackTask(this,2);
	private Runnable loginDoneRunnable = new ProfileSelectionTask(this);
	private Runnable successRunnable = new CredentialsProgressTask(this);
	private Runnable preSeedRunnable = new CredentialsCallbackTask(this,3);

	/**
	 * Blocks the calling thread until cmApp.hasShowTutorialPage is true, then posts
	 * preSeedRunnable. The flag is tested both outside and inside its monitor, so wait() is
	 * skipped if it turned true in between. Only a notify on that same object wakes the wait.
	 */
	public void doPreSeed() {
		cmApp app = (cmApp)getApplication();
		app.doPreSeedImages(this,progressDialog);
		if (!cmApp.hasShowTutorialPage) {
			synchronized(cmApp.hasShowTutorialPage) {
				try {
					if (!cmApp.hasShowTutorialPage) cmApp.hasShowTutorialPage.wait();
				} catch (InterruptedException e) {
					// An interrupt only logs the error; preSeedRunnable is still posted.
					e.printStackTrace();
				}
			}
		}
		runOnUiThread(preSeedRunnable);
	}
	
	@Override
	public void onBackPressed() {
		cmApp app = (cmApp)getApplication();
		// Drops the UNIAUTHSETUP entry from app.tbd before the default back handling closes the
		// activity.
		app.tbd.remove("UNIAUTHSETUP");
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newconfig) {
		super.onConfigurationChanged(newconfig);
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		setContentView(R.layout.setup_credentials_sso_view);
		ActionBar actionBar = getSupportActionBar();
		ActionBarIconUtilKt.setActionBarIcon(this,actionBar);
		
		CookieManager.getInstance().flush();
		
		webView = (WebView) findViewById(R.id.webView);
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
		
		userAttributes = new HashMap();
		roles = new ArrayList();

		CookieManager.getInstance().flush();
		Dbg.d("SSO","Cookie:===>"+CookieManager.getInstance().getCookie((String)authAccess.get("authEndpoint")));
		
		webView.setWebViewClient(new AuthWebViewClient(this,1));
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		// The WebView accepts third-party cookies and runs JavaScript, and the mixed-content mode
		// allows some http resources on https pages.
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
		webSettings.setJavaScriptEnabled(true);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		
		// The setup work runs off the main thread; onCreate returns at once with the progress bar
		// still showing.
		new Thread(new CredentialsCallbackTask(this,0)).start();
		
	}
	
	 /**
	  * Does blocking network I/O, so it must be called from a background thread. Every UI change
	  * it makes is posted with runOnUiThread.
	  */
	 static void performSsoLogin(HomeViewSSOSetupUniversityCredentials activity, String uri) {


			try {
				HttpURLConnection urlConnection =  HttpClientGenerator.getHttpURLConnection(uri,"POST");
				CookieManager cm = CookieManager.getInstance();
				// Copies the CookieManager cookies stored for authEndpoint onto the POST, so the
				// request carries the session that the WebView pages set.
				if (cm.getCookie((String)activity.authAccess.get("authEndpoint")) != null) {
					urlConnection.setRequestProperty("Cookie", cm.getCookie((String)activity.authAccess.get("authEndpoint")));
				}
				
				
				InputStream in;
				if (urlConnection.getErrorStream() == null) {
					// This static field is set just before the connection is opened, so it is
					// shared by every caller of HttpClientGenerator.
					HttpClientGenerator.serviceaccessId = (String)activity.authAccess.get("ldapServiceAccess");
					in = HttpClientGenerator.openConnectionCheckRedirects(urlConnection);
				} else {
					in = urlConnection.getErrorStream();
				}
				
				String payload = NetworkHelper.convertStreamToString(in);
				// "<html" is checked first, so a payload holding both markers is treated as HTML.
				// A payload with neither marker posts nothing.
				if (payload.indexOf("<html") != -1) {
					activity.runOnUiThread(new SetupTask2(2,activity,uri));
					
				} else if (payload.indexOf("<?xml") != -1) {
					activity.runOnUiThread(new CredentialsCallbackTask(activity,1));
					//start of parsing
					Dbg.d("SSO","XML :"+payload);
					CookieManager.getInstance().flush();
					SAXReader saxReader = new SAXReader();
					saxReader.setMergeAdjacentText(true);
					Document doc = saxReader.read(new ByteArrayInputStream(payload.getBytes(Charset.forName("UTF-8"))));
					HashMap res = ServiceConnect.parsedom4jXMLDoc(doc);    
					// Each unwrap step is optional, so a SOAP-wrapped reply and a bare
					// loginResponse both end at the same map.
					if (res.containsKey("Envelope")) {
						res = (HashMap)res.get("Envelope");
					}
					if (res.containsKey("Body")) {
						res = (HashMap)res.get("Body");
					}
					if (res.containsKey("loginResponse")) {
						res = (HashMap)res.get("loginResponse");
					}
					if (res.containsKey("attrs")) {
						ArrayList attrs = new ArrayList();
						// A single attribute is parsed as a map with one attributeitem entry
						// rather than a list. For example,
						// {attributeitem:{attributeDisplayName:mail,…}} becomes a one-element
						// list.
						if (res.get("attrs") instanceof ArrayList) {
							attrs = (ArrayList)res.get("attrs");
						} else if (res.get("attrs") instanceof HashMap){
							HashMap attrsHashMap = (HashMap)res.get("attrs");
							attrs = new ArrayList();
							attrs.add(attrsHashMap.get("attributeitem"));
						}
						for (int a=0;a < attrs.size();a++) {
							HashMap attr = (HashMap)attrs.get(a);
							activity.userAttributes.put((String)attr.get("attributeDisplayName"), (String)attr.get("attributeValue"));
						}
						// An 8-character random string from SimpleCrypto.
						activity.userAttributes.put("randompassword" , SimpleCrypto.genRandStringLength(8));
						
						String rolesLoadFailed = "false";
						// Becomes "true" only when the reply holds exactly the string "true"; a
						// missing or other value gives "false".
						if (res.containsKey("rolesLoadFailed") && res.get("rolesLoadFailed").equals("true")) {
							rolesLoadFailed = "true";
						}
						activity.userAttributes.put("rolesLoadFailed", rolesLoadFailed);
					
						// A list replaces roles outright. A single map instead appends its
						// roleName to the list created in onCreate.
						if (res.get("roleNames") instanceof ArrayList) {
							activity.roles = (ArrayList)res.get("roleNames");
						
						} else if (res.get("roleNames") instanceof HashMap) {
							activity.roles.add((String)((HashMap)res.get("roleNames")).get("roleName"));
						}
						
						
					}
					// Posted for any XML reply, even one without attrs.
					activity.runOnUiThread(activity.loginDoneRunnable);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Nothing was switched yet, so only the spinner is stopped; failureRunnable would
				// roll back to errorMessage, which is null here.
				activity.runOnUiThread(() -> activity.progressBar.setVisibility(View.GONE));
			}
			
			
		
	 }
	 
	 /**
	  * Boolean.valueOf gives false for a null or non-"true" rolesLoadFailed. TutorialPage is
	  * started and setupCompleteRunnable is posted before doStartup runs. The doStartup result
	  * then chooses between successRunnable and failureRunnable. A failed doSetup posts
	  * failureRunnable without starting anything.
	  */
	 static void completeSsoSetup(HomeViewSSOSetupUniversityCredentials activity) {
			cmApp app = (cmApp)(activity.getApplication());
			boolean success = false;
			if (app.doSetup(activity, (String)activity.userAttributes.get("first_name"),(String)activity.userAttributes.get("last_name"),(String)activity.userAttributes.get("mail"), app.password,true,Boolean.valueOf((String)activity.userAttributes.get("rolesLoadFailed")))) {
				
				Intent intent = new Intent(activity, TutorialPage.class);
				activity.startActivity(intent);
				activity.runOnUiThread(activity.setupCompleteRunnable);
				success = app.doStartup(activity,true,true);
				if (success) {
					activity.runOnUiThread(activity.successRunnable);
				} else {
					activity.runOnUiThread(activity.failureRunnable);
				}
			} else {
				activity.runOnUiThread(activity.failureRunnable);
			}
		
	 }
}
