/*
 * Shows the organisation's terms of use in a web view and, on acceptance, starts sign-in for the
 * profile group whose index and type arrive in the intent. OAUTH groups are authorised in place
 * through OAuthHelper, whose authComplete callback shows a progress dialog and starts a worker
 * thread. The other types open a credential screen and register this activity in appObj.tbd.
 * setupProfile and doPreSeed hand every UI step to runOnUiThread as one of four Runnable fields,
 * so they can run on a worker thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.OAuthHelper;

import java.util.HashMap;

/**
 * JavaScript is switched on for the terms page in onCreate, and the lint warning for that is
 * suppressed for the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LoginTermsOfUseForProfile extends AppCompatActivity implements View.OnClickListener, OAuthHelper.OAuthLoginListener{
	

	private WebView webView;
	/**
	 * Index of the chosen group in cmApp.profileGroups, read from the intent; it stays 0 when the
	 * intent carries no extras.
	 */
	int profileGroupIndex;
	/**
	 * Group type from the intent; onClick compares it exactly against OAUTH, AUTHGROUP and CMAUTH,
	 * and treats any other value as SSO.
	 */
	private String profileGroupType;
	/**
	 * Set only in onClick's OAUTH branch; setupProfile calls commitLoginData on it, so that branch
	 * must have run first.
	 */
	OAuthHelper oAuthHelper;
	
	/**
	 * Created in authComplete and handed to doPreSeedImages by doPreSeed; it is null until a login
	 * has started.
	 */
	ProgressDialog progressDialog = null;
	
	/**
	 * Posted at the end of doPreSeed; it shares its class with startupFailedRunnable and differs
	 * only by the int passed in.
	 */
	private Runnable preSeedCompleteRunnable = new LoginTermsOfUseRunnable(this,0);
	/**
	 * Posted by setupProfile when doStartup returns true.
	 */
	private Runnable startupSuccessRunnable = new ShowProfileProgressRunnable(this);
	/**
	 * Posted by setupProfile right after the tutorial page is started, before doStartup runs.
	 */
	private Runnable setupCompleteRunnable = new ShowSplashRunnable3(this);
	/**
	 * Posted by setupProfile when either doSetup or doStartup returns false.
	 */
	private Runnable startupFailedRunnable = new LoginTermsOfUseRunnable(this,1);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logintermsofuse);
		cmApp appObj = (cmApp) getApplication();

		ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
		if ((getIntent().getExtras()!=null)){
			profileGroupIndex = getIntent().getExtras().getInt("profileGroupIndex");
			profileGroupType = getIntent().getExtras().getString("profileGroupType");
		}
		//display webview
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		webView.getSettings().setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.setWebViewClient(new TermsOfUseWebViewClient(this));
		// The page address is the termsOfUse value from the app defaults with the organisation
		// code appended directly, with no separator added.
		webView.loadUrl(appObj.defaults.getProperty("termsOfUse") + cmApp.getOrgCode(appObj));


        Button acceptLink = findViewById(R.id.acceptcontactContainer);
		// The tags are string literals, so onClick's == comparison matches them, because identical
		// literals are interned to one object.
		acceptLink.setTag("ACCEPT");
		acceptLink.setOnClickListener(this);

        Button declineLink = findViewById(R.id.decline);
		declineLink.setTag("DECLINE");
		declineLink.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		cmApp appObj = (cmApp) getApplication();
		if(v.getTag() == "ACCEPT"){
			if(profileGroupType.equals("OAUTH")){
				oAuthHelper = new OAuthHelper();
				oAuthHelper.setLoginListener(this);
				// The outcome comes back through this activity's OAuthLoginListener methods, with
				// the code delivered to authComplete.
				oAuthHelper.doAuthorisationWithProfileGroupId(profileGroupIndex,this,appObj);
				
			}else if(profileGroupType.equals("AUTHGROUP")){
				// Each non-OAUTH branch passes the group index to its credential screen and then
				// stores this activity in appObj.tbd under TERMSOFUSEFORPROFILE.
				Intent intent= new Intent(this,SetupUniversityCredentials.class);
				intent.putExtra("profileGroupIndex", profileGroupIndex);
				startActivity(intent);				
				appObj.tbd.put("TERMSOFUSEFORPROFILE",this);
			}else if(profileGroupType.equals("CMAUTH")){
				Intent intent = new Intent(this,SetupCredentialsCMAUTHViewController.class);
				intent.putExtra("profileGroupIndex", profileGroupIndex);
				startActivity(intent);				
				appObj.tbd.put("TERMSOFUSEFORPROFILE",this);
				
			}else{
				// Any other type, including SSOGROUP as sent by SelectProfileGroup, opens the SSO
				// credentials screen.
				Intent intent = new Intent(this,SetupCredentialsSSOViewController.class);
				intent.putExtra("profileGroupIndex", profileGroupIndex);
				startActivity(intent);
				appObj.tbd.put("TERMSOFUSEFORPROFILE",this);
				
			}
		}else if(v.getTag() == "DECLINE"){
			this.onBackPressed();
		}
	}

	

	/**
	 * Static and given the activity explicitly, so a worker runnable can call it. The
	 * recent-profile entry is written before doSetup, so it is kept even when setup fails.
	 */
	static void  setupProfile(final LoginTermsOfUseForProfile loginTermsOfUseForProfile,final HashMap profileGroupHM){
		boolean authOkay;
		cmApp appObj = (cmApp) loginTermsOfUseForProfile.getApplication();
		RecentProfile profile = new RecentProfile();
		profile.setProfileID(appObj.profileId);
		profile.setDate(System.currentTimeMillis());
		profile.setDesc(appObj.getProfileDescriptionByProfileID(appObj.profileId));
		appObj.getRecentManager().insertRecentProfile(profile);			
		// Name, email and password are read from the group map by key; a missing key yields null
		// for that argument.
		authOkay = appObj.doSetup(loginTermsOfUseForProfile,(String) profileGroupHM.get("firstName"),(String) profileGroupHM.get("surname"),(String) profileGroupHM.get("emailAddress"),(String) profileGroupHM.get("password"),true,false);
		if(authOkay){
			loginTermsOfUseForProfile.oAuthHelper.commitLoginData(loginTermsOfUseForProfile);
			// The tutorial page opens before doStartup, and doStartup runs only after setup
			// succeeded; its boolean picks the runnable posted next.
			loginTermsOfUseForProfile.startActivity(new Intent(loginTermsOfUseForProfile, TutorialPage.class)); 
			loginTermsOfUseForProfile.runOnUiThread(loginTermsOfUseForProfile.setupCompleteRunnable);
			boolean runStartup = appObj.doStartup(loginTermsOfUseForProfile,true,true);
			if (runStartup){
				loginTermsOfUseForProfile.runOnUiThread(loginTermsOfUseForProfile.startupSuccessRunnable);
			}else{
				loginTermsOfUseForProfile.runOnUiThread(loginTermsOfUseForProfile.startupFailedRunnable);
			}	
		}else{
			loginTermsOfUseForProfile.runOnUiThread(loginTermsOfUseForProfile.startupFailedRunnable);
		}
	}



	@Override
	public void authComplete(String oauthCode,String service_access) {
		Dbg.v("OAUTH", "Code received | Service Access : " + service_access);
		cmApp appObj = (cmApp) getApplication();
        // When offline, no thread starts and the user sees only an alert; the received code is
        // dropped and nothing retries.
        if (NetworkHelper.isNetworkConnected(this))
        {
        	// Kept in the field so doPreSeed can pass this same dialog to doPreSeedImages.
        	progressDialog = ProgressDialog.show(this,DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)),DataHelper.getDatabaseString(getString(R.string.lp_loading)),true);
            OAuthLoginRunnable oAuthRunnable = new OAuthLoginRunnable(this, appObj, oauthCode, service_access);

            // The exchange runs on a named worker thread so the UI thread stays free while the
            // dialog spins.
            Thread oAuthThread = new Thread(null, oAuthRunnable, "MagentoBackground");
            oAuthThread.start();
        }else{
    	  AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	  dialog.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_mustBeOnline_toLoginApp))).setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), null).show();
        }		
	}



	/**
	 * Blocks until cmApp.hasShowTutorialPage becomes true, so it has to be called off the UI
	 * thread.
	 */
	public void doPreSeed() {
		cmApp appObj = (cmApp) getApplication();
		appObj.doPreSeedImages(this, progressDialog);		
		// The flag is checked again inside the lock, so a notify that lands between the first
		// check and wait() is not missed.
		if(!cmApp.hasShowTutorialPage){
			synchronized (cmApp.hasShowTutorialPage) {
				try {
					if(!cmApp.hasShowTutorialPage) cmApp.hasShowTutorialPage.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}
		}		
		this.runOnUiThread(preSeedCompleteRunnable);
	}
	@Override
	public void oAuthTokenComplete(String accessToken) {
		
	}

	@Override
	public void oAuthTokenFailed(String error) {
		
	}


}
