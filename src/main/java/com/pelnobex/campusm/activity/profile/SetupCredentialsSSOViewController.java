/*
 * Signs a user in through a single sign-on web page, then turns the XML login reply into profile
 * attributes and runs the app's setup and startup. onCreate selects a profile group from the
 * "profileGroupIndex" extra, configures the WebView and starts a background thread. callURL posts
 * to a URL using the auth endpoint's cookies. It either hands an HTML reply back to the UI or
 * parses an XML reply into attributes and roleNames. doSetupAndStartup then reads those fields, so
 * callURL must have filled them first; authAccess must be set before setupWebView or callURL read
 * its "authEndpoint".
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.security.BiometricActivity;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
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

public class SetupCredentialsSSOViewController extends AppCompatActivity {
    /**
     * Position of the profile whose id is taken from the group's profile list.
     */
    public static final int DEFAULT_INDEX = 0;
	WebView webView; 
	HashMap profileGroup;
	/**
	 * Holds at least the "authEndpoint" and "ldapServiceAccess" entries read by setupWebView and
	 * callURL.
	 */
	HashMap authAccess;
	/**
	 * Filled by callURL; doSetupAndStartup reads the keys first_name, last_name, mail,
	 * randompassword and rolesLoadFailed.
	 */
	HashMap attributes;
	ArrayList roleNames;
	ProgressDialog progressDialog;
	ProgressBar progressBar = null;	
	private String profileId;
	/**
	 * Becomes true only when the startup biometric setting is 1 and the intent carries a true
	 * "forBiometricAuth" extra.
	 */
	private boolean forBiometricAuth = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.setup_credentials_sso_view);
			ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
			CookieManager.getInstance().flush();
            webView = (WebView) findViewById(R.id.webView);
			cmApp thisApp = (cmApp) getApplication();
            // -1 means no group was chosen; the guard below then skips all setup, leaving the
            // WebView unconfigured and no thread started.
            int idx = -1;
            if(getIntent().getExtras()!= null && getIntent().getExtras().containsKey("profileGroupIndex")){
                idx = getIntent().getExtras().getInt("profileGroupIndex");
            }
			if(BiometricActivity.getStartupBiometricSetting(thisApp) == 1 &&
					getIntent().getExtras() != null && getIntent().getExtras().containsKey("forBiometricAuth"))
				forBiometricAuth = getIntent().getExtras().getBoolean("forBiometricAuth");
			
			// Bounds check, e.g. with 3 groups an index of 3 is rejected.
			if(idx >= 0 && thisApp.profileGroups != null &&
							thisApp.profileGroups.size() > idx){
                profileGroup = (HashMap)thisApp.profileGroups.get(idx);
                if(profileGroup.containsKey("authAccess") && profileGroup.get("authAccess") instanceof HashMap ){
                    authAccess = (HashMap) profileGroup.get("authAccess");
                }else{
                    // An empty map makes later "authEndpoint" lookups return null instead of
                    // failing on a null map.
                    authAccess = new HashMap();
                }
                // Fresh containers are assigned before the background thread starts, because
                // callURL writes into both.
                attributes = new HashMap();
                roleNames = new ArrayList();
                setupWebView();
				progressBar = (ProgressBar) findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
				
                // Started only after setupWebView and the field assignments above, so the thread
                // sees the configured WebView and maps.
                Thread setupWebViewLogin =  new Thread(new SetupReturnRunnable(this, 0));
                setupWebViewLogin.start();

				
                //Take the profile id of the group's first profile
				if(FragmentHolder.isNotAuthorisingOnStartUp()){
                    ArrayList profileGroupsList = null;
                    // Profiles may arrive as a map or a list. A HashMap's values have no defined
                    // order, so "first" is not the insertion order there.
                    if(profileGroup.get("profiles") instanceof HashMap ){
                        profileGroupsList = new ArrayList();
                        profileGroupsList.addAll(((HashMap)profileGroup.get("profiles")).values());
                    }else if(profileGroup.get("profiles") instanceof ArrayList){
                        profileGroupsList =((ArrayList) profileGroup.get("profiles"));
                    }
					if(profileGroupsList != null){
						// An empty list throws here; the outer catch logs it and profileId stays
						// null.
						HashMap currentProfile = (HashMap) profileGroupsList.get(DEFAULT_INDEX);
						this.profileId = (String) currentProfile.get("profileId");
					}
				}
            }
		} catch (Exception ex) {
			// Failures are only logged, so the activity stays open in whatever state it reached.
			Dbg.e("SetupCredentialsSSOViewController : onCreate ", "" + ex.getMessage(), ex);
		}
	}
	
    
	private void setupWebView() {
		
		CookieManager.getInstance().flush();
		
		Dbg.d("SetupCredentialsSSOViewController : setupWebView","Cookie:===>" + CookieManager.getInstance().getCookie((String)authAccess.get("authEndpoint")));
		
		// Auth pages load through this client; cookies it sets land in the shared CookieManager,
		// from which callURL later copies the endpoint's cookie.
		webView.setWebViewClient( new CmAuthWebViewClient(this, 1));
		WebSettings webSettings = webView.getSettings();
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); 
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true); 
		webSettings.setJavaScriptEnabled(true);
	
	}
	
   /**
    * Runs off the UI thread and returns every result through runOnUiThread, because it performs
    * blocking network I/O.
    */
   static void callURL(SetupCredentialsSSOViewController scc, String url) {
        
        try {
            HttpURLConnection conn = HttpClientGenerator.getHttpURLConnection(url , "POST");
            CookieManager cookieManager = CookieManager.getInstance();
            // The Cookie header is added only when the endpoint already has cookies.
            if(cookieManager.getCookie((String)scc.authAccess.get("authEndpoint")) != null)
			    conn.setRequestProperty("Cookie", 
				cookieManager.getCookie((String)scc.authAccess.get("authEndpoint")));

			String response = null;
			InputStream is;
			// With no error body yet, the service access id is set on the shared generator before
			// the redirect-following open; otherwise the error body is read as the reply.
			if( conn.getErrorStream() == null){
			    HttpClientGenerator.serviceaccessId = (String)scc.authAccess.get("ldapServiceAccess");
			    is = HttpClientGenerator.openConnectionCheckRedirects(conn);
			}else{
				is = conn.getErrorStream();
			}
			response = NetworkHelper.convertStreamToString(is);
			
            // The HTML check comes first, so a reply containing both markers takes the HTML path.
            // A reply with neither marker dispatches nothing and leaves the progress bar shown.
            if(response.indexOf("<html") != -1){//html result
                scc.runOnUiThread(new SetupActionRunnable(1,scc,url));
            }else if(response.indexOf("<?xml") != -1){//response from login 
                scc.runOnUiThread(new SetupReturnRunnable(scc, 1));
                Dbg.d("SetupCredentialsSSOViewController : callURL","XML :" + response);
                CookieManager.getInstance().flush();
                
                SAXReader reader = new SAXReader();
                reader.setMergeAdjacentText(true);     
                Document document = reader.read(new ByteArrayInputStream(response.getBytes(Charset.forName("UTF-8"))));
                HashMap envBody = ServiceConnect.parsedom4jXMLDoc(document);
                // Each SOAP wrapper is unwrapped only if present, so a bare loginResponse or attrs
                // map also works.
                if(envBody.containsKey("Envelope")){
                    envBody = (HashMap)envBody.get("Envelope");
                }
                if(envBody.containsKey("Body")){
                    envBody = (HashMap)envBody.get("Body");
                }
                if(envBody.containsKey("loginResponse")){
                    envBody = (HashMap)envBody.get("loginResponse");
                }
                if(envBody.containsKey("attrs")){
                    ArrayList attrList = new ArrayList();
                    // A single attribute comes as a map rather than a list. Its "attributeitem"
                    // entry is wrapped into a one-element list so the loop below treats both
                    // shapes alike.
                    if( envBody.get("attrs") instanceof ArrayList){
                        attrList = (ArrayList) envBody.get("attrs");
                    }else if(envBody.get("attrs") instanceof HashMap){
                         HashMap attrs = (HashMap)envBody.get("attrs");
                         attrList = new ArrayList();
                         attrList.add(attrs.get("attributeitem"));
                    }
                    for(int i =0; i < attrList.size() ; i++){
                        HashMap attrs = (HashMap)attrList.get(i);
                        // Entries with the same display name overwrite each other; the last one
                        // wins.
                        scc.attributes.put((String)attrs.get("attributeDisplayName"), (String) attrs.get("attributeValue"));
                    }
                    // An 8-character random value stands in as the password passed to doSetup.
                    scc.attributes.put("randompassword", SimpleCrypto.genRandStringLength(8));
                    
                    // Only the exact string "true" yields "true"; a missing key or any other value
                    // yields "false".
                    String rolesLoadFailedVal = (envBody.containsKey("rolesLoadFailed") && envBody.get("rolesLoadFailed").equals("true")) ? "true": "false";
                    scc.attributes.put("rolesLoadFailed", rolesLoadFailedVal);
                    
                    // A list replaces roleNames outright, while a single map appends its roleName
                    // to the existing list.
                    if( envBody.get("roleNames") instanceof ArrayList){
                        scc.roleNames = (ArrayList) envBody.get("roleNames");
                    }else if(envBody.get("roleNames") instanceof HashMap){
                     HashMap attrs = (HashMap)envBody.get("roleNames");
                         scc.roleNames.add((String)attrs.get("roleName"));
                    }
					
					if(BiometricActivity.getStartupBiometricSetting((cmApp) scc.getApplication()) == 1 && scc.forBiometricAuth)
						BiometricActivity.saveUserAuthenticationStatus((cmApp) scc.getApplication(), true);
                    
                }
				
                // Posted whenever the reply is XML, even if it held no attrs, in which case
                // attributes stays empty.
                scc.runOnUiThread(scc.onCallUrlFinished);
                
            }
        } catch (Exception ex) {
            Dbg.e("SetupCredentialsSSOViewController : callURL ", "" + ex.getMessage(), ex);
            // On any failure the spinner is hidden so the screen does not look busy forever.
            scc.runOnUiThread(() -> scc.progressBar.setVisibility(View.GONE));
        }
    }
	
    /**
     * Initialised with this activity, so the runnable is ready before any callURL thread posts it.
     */
    private Runnable onCallUrlFinished = new LoginReturnRunnable2(this);
	
	
	/**
	 * Blocks the calling thread until the tutorial flag is set and its monitor is notified, then
	 * posts onPreSeedComplete. An interrupted wait is logged and completion is still posted.
	 */
	public void doPreSeed() {
		try
		{
			cmApp thisApp = (cmApp) getApplication();
			thisApp.doPreSeedImages(this,progressDialog);
			if(!cmApp.hasShowTutorialPage){
				synchronized(cmApp.hasShowTutorialPage){
					try{
						if(!cmApp.hasShowTutorialPage) cmApp.hasShowTutorialPage.wait();
					}catch(InterruptedException ex){
						Dbg.e("SetupCredentialsSSOViewController : doPreSeed  hasShowTutorialPage.wait", "" + ex.getMessage(), ex);	
					}
				}
			}
			runOnUiThread(onPreSeedComplete);
		}catch (Exception ex){
            Dbg.e("SetupCredentialsSSOViewController : doPreSeed ", "" + ex.getMessage(), ex);
            // Rethrown after logging so the caller's thread still sees the failure.
            throw ex;
		}
	}
	
  private Runnable onPreSeedComplete = new SetupReturnRunnable(this, 3);
	private Runnable onTutorialLaunched = new SplashShowRunnable(this);
	private Runnable onSetupFailed = new SetupReturnRunnable(this, 2);
	private Runnable onStartupComplete = new SsoSetupProgressRunnable(SetupCredentialsSSOViewController.this);
    
    /**
     * Has two paths. When not authorising on startup, doSetup receives the chosen profileId, and
     * success finishes the activity directly. Otherwise a recent-profile entry is recorded before
     * doSetup. Only the second path reaches the tutorial and startup steps on success.
     */
    static void doSetupAndStartup(SetupCredentialsSSOViewController scc) {
        cmApp thisApp  = null;
        try{
            thisApp = (cmApp)scc.getApplication();
            boolean done;
            if(FragmentHolder.isNotAuthorisingOnStartUp()){
                done = thisApp.doSetup(scc,(String)scc.attributes.get("first_name"),
                                        (String)scc.attributes.get("last_name"),
                                        (String)scc.attributes.get("mail"),
                                        (String)scc.attributes.get("randompassword"),
                                          true,
                                          true,
                                          scc.profileId, Boolean.parseBoolean((String)scc.attributes.get("rolesLoadFailed")));
                // Clearing the flag and the "UNIAUTHSETUP" entry marks setup as complete before
                // the activity closes. A false result falls through to the onSetupFailed branch
                // below.
                if(done){
                    FragmentHolder.setNotAuthorisingOnStartUp(false);
                    thisApp.tbd.remove("UNIAUTHSETUP");
                    scc.finish();
                    return;
                }
            }else{
                RecentProfile recProfile = new RecentProfile();
                recProfile.setProfileID(thisApp.profileId);
                recProfile.setDate(System.currentTimeMillis());
                recProfile.setDesc(thisApp.getProfileDescriptionByProfileID(thisApp.profileId));
                thisApp.getRecentManager().insertRecentProfile(recProfile);
                done = thisApp.doSetup(scc,(String)scc.attributes.get("first_name"),
                                        (String)scc.attributes.get("last_name"),
                                        (String)scc.attributes.get("mail"),
                                        (String)scc.attributes.get("randompassword"),
                                          true,
                                          Boolean.parseBoolean((String)scc.attributes.get("rolesLoadFailed")));
            }
            // The tutorial launches before doStartup, so it is on screen while startup runs. A
            // failure in either setup or startup posts onSetupFailed.
            if (done) {
                scc.startActivity(new Intent(scc, TutorialPage.class));
                scc.runOnUiThread(scc.onTutorialLaunched);
                boolean startupSucess = thisApp.doStartup(scc, true, true);
                if (startupSucess) {
                    scc.runOnUiThread(scc.onStartupComplete);
                }else {
                    scc.runOnUiThread(scc.onSetupFailed);
                }
            } else {
                scc.runOnUiThread(scc.onSetupFailed);
            }
        } catch (Exception ex) 
        {
            Dbg.e("SetupCredentialsSSOViewController : doSetupAndStartup ", "" + ex.getMessage(), ex);
            throw ex;
        }

    }
	
  @Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	// The sign-out item appears only when not authorising on startup.
  	if(FragmentHolder.isNotAuthorisingOnStartUp())
  	{
	    getMenuInflater().inflate(R.menu.settings_basic, menu);
	    menu.findItem(R.id.action_logout).setTitle(DataHelper.getDatabaseString(this, R.string.lp_sign_out));
	    menu.findItem(R.id.action_logout).setOnMenuItemClickListener(new SignOutMenuListener(SetupCredentialsSSOViewController.this, 1));
  	}
  	return super.onCreateOptionsMenu(menu);
  }
	
  @Override
	public void onBackPressed()  
	{
		// WebView history is walked back first. With no history, back is swallowed when not
		// authorising on startup. Otherwise "UNIAUTHSETUP" is removed before the activity closes.
		if (webView!=null && webView.canGoBack()) 
			webView.goBack();
		//stop BackKey if not authing on startup!	
		else if(FragmentHolder.isNotAuthorisingOnStartUp()) 
			return;
		else
		{
			((cmApp)getApplication()).tbd.remove("UNIAUTHSETUP");
			super.onBackPressed();
		}
	}
}
