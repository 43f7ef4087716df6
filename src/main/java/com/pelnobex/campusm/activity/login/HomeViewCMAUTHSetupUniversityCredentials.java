/*
 * Runs a university sign-in for one profile group, either through SocialLoginManager or through an
 * in-app web page, then turns the resulting token into user details and optional roles and
 * finishes setup and startup. The web page reports back through AuthWebViewClient, and
 * loadUserCredentials only acts once authToken holds a token. It fills userDetails and roleNames,
 * and completeSetup later reads them for app.doSetup and app.doStartup. Each stage hands its
 * screen work to the UI thread through one of the prebuilt runnables. doPreSeed blocks its caller
 * until the app's tutorial flag is set.
 */
package com.pelnobex.campusm.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.activity.profile.SetupCredentialsCMAUTHViewController;
import com.pelnobex.campusm.activity.profile.SocialLoginManager;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ProfileGroup;
import com.pelnobex.campusm.object.ProfileGroupKt;
import com.pelnobex.campusm.object.ProfileParser;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.SimpleCrypto;
import com.pelnobex.campusm.util.jwt.JWT;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class HomeViewCMAUTHSetupUniversityCredentials extends AppCompatActivity {

    private WebView webView;
    ProgressDialog progressDialog = null;
    ProgressBar progressBar = null;
    /**
     * loadUserCredentials decodes authToken as a JWT and does nothing while it is null.
     */
    String authToken, pendingValue;
    /**
     * profileGroup is the entry chosen by the "profileGroupIndex" extra, and authInfo is its
     * "authAccess" map or an empty map. userDetails is keyed as completeSetup expects: "mail",
     * "first_name", "last_name" and "rolesLoadFailed".
     */
    HashMap profileGroup,authInfo,userDetails;
    /**
     * Set to null when no roles were requested, replaced by the service's list, or given one role
     * appended when the service returns a single map.
     */
    ArrayList roleNames;

    /**
     * Posted in this order: credentialsLoadedTask after the token is read, startupDoneTask once
     * setup succeeds, then startupSuccessTask or setupFailedTask after startup, and
     * preSeedDoneTask when doPreSeed ends.
     */
    private Runnable startupDoneTask = new ShowSplashAndHideBarRunnable(this);
    private Runnable setupFailedTask = new ProfileSwitchRunnable(this,0);
    private Runnable credentialsLoadedTask = new CmAuthProfileSelector(this);
    private Runnable startupSuccessTask = new ShowConfiguringProgressRunnable(this);
    private Runnable preSeedDoneTask = new ProfileSwitchRunnable(this,1);

    public void doPreSeed(){
        cmApp app = (cmApp)getApplication();
        app.doPreSeedImages(this, progressDialog);

        // The flag is checked again inside the lock because it may change between this check and
        // taking the monitor. Without that check, wait() could miss the notification and block for
        // good.
        if(!app.hasShowTutorialPage){
            synchronized (app.hasShowTutorialPage) {
                try {
                    if (!app.hasShowTutorialPage) app.hasShowTutorialPage.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        runOnUiThread(preSeedDoneTask);
    }

    @Override
    public void onBackPressed() {
        ((cmApp)getApplication()).tbd.remove("UNIAUTHSETUP");
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_credentials_sso_view);
        ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());

        CookieManager cmSyncCookieManager = CookieManager.getInstance();
        cmSyncCookieManager.flush();

        webView = (WebView)this.findViewById(R.id.webView);

        cmApp app = (cmApp)this.getApplication();

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras with "profileGroupIndex", because getExtras() is used
        // without a null check.
        int profileGroupIndex = bundle.getInt("profileGroupIndex");
        profileGroup = ((HashMap)app.profileGroups.get(profileGroupIndex));
        // A missing or non-map "authAccess" gives an empty map, so the later authInfo.get calls
        // return null instead of throwing.
        if(profileGroup.containsKey("authAccess") && profileGroup.get("authAccess") instanceof HashMap){
            authInfo = (HashMap)profileGroup.get("authAccess");
        }
        else{
            authInfo = new HashMap();
        }

        userDetails = new HashMap();
        roleNames = new ArrayList();

        boolean handlingSocialLogin = false;
        ProfileGroup profileGroupObject = ProfileParser.INSTANCE.parseProfileGroup(profileGroup);
        // Social-login groups are handed to SocialLoginManager, and the WebView is then neither
        // configured nor loaded.
        if(ProfileGroupKt.isSocialLogin(profileGroupObject)){
            SocialLoginManager.INSTANCE.doSocialLogin(profileGroupObject, this);
            handlingSocialLogin = true;
        }

        if(!handlingSocialLogin) {
            CookieManager.getInstance().flush();
            webView.setWebViewClient(new AuthWebViewClient(this, 0));
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            String databasePath = this.getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(databasePath);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        }

        progressBar = (ProgressBar)findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        if(!ProfileGroupKt.isSocialLogin(ProfileParser.INSTANCE.parseProfileGroup(profileGroup))) {
            // The URL is the web host, the SSO path, the group id, then "?redirect=" and the
            // callback. For example, a groupId of 42 gives host + path + "42?redirect=" +
            // callback.
            String url = cmApp.getWebHost(app) + SetupCredentialsCMAUTHViewController.kcmAuthSSOPath + profileGroup.get("groupId") + "?redirect=" + SetupCredentialsCMAUTHViewController.kcmAuthCallback;
            webView.loadUrl(url);
        }

    }

    /**
     * Makes a blocking service call and catches every exception. If anything throws,
     * credentialsLoadedTask is not posted and userDetails may be only partly filled.
     */
    static void loadUserCredentials(final HomeViewCMAUTHSetupUniversityCredentials activity, final String appRoles){
        try {
            //populate user details from the auth token
            if(activity.authToken!=null){

                // Kept as the text "false" or "true" because completeSetup reads it back with
                // Boolean.valueOf.
                String sessionError="false";

                JWT decodedJWT = new JWT(activity.authToken);
                String username = decodedJWT.getClaim("username").asString();
                String email = decodedJWT.getClaim("mail").asString();
                String personId = decodedJWT.getClaim("cmPersonId").asString();
                String firstName = decodedJWT.getClaim("firstName").asString();
                String lastName = decodedJWT.getClaim("lastName").asString();

                activity.userDetails.put("mail", email);
                // Adds a random 8-character string under "randompassword" alongside the token's
                // claims.
                activity.userDetails.put("randompassword", SimpleCrypto.genRandStringLength(8));
                activity.userDetails.put("personId", personId);
                activity.userDetails.put("first_name", firstName);
                activity.userDetails.put("last_name", lastName);
                //populate roles

                if(appRoles != null && appRoles.length() > 0) {
                    ServiceConnect log = new ServiceConnect();
                    Document dom4j = DocumentHelper.createDocument();
                    Namespace ldapgsNS = new Namespace("", "http://campusm.gw.com/campusm");
                    Element root = dom4j.addElement(new QName("login", ldapgsNS));
                    NetworkHelper.createdom4jElementWithContent(root, "username", username);
                    NetworkHelper.createdom4jElementWithContent(root, "password", "");
                    log.app = (cmApp) activity.getApplication();
                    log.dom4jpayload = dom4j;
                    log.url = (String) activity.authInfo.get("authEndpoint");
                    log.basicAuthUser = (String) activity.authInfo.get("authUsername");
                    log.basicAuthPassword = (String) activity.authInfo.get("authPassword");
                    log.serviceAccessId = (String) activity.authInfo.get("ldapServiceAccess");

                    // The stored token for this group's "ldapServiceAccess" id is attached only
                    // when one exists.
                    HashMap<String, Object> cmAuthTokenInfo = ((cmApp) activity.getApplication()).getCMAUTHToken((String) activity.authInfo.get("ldapServiceAccess"));
                    if (cmAuthTokenInfo != null) {
                        String cmAuthToken = (String) cmAuthTokenInfo.get("token");
                        log.cmAuthToken = cmAuthToken;
                    }
                    HashMap result = log.callService();
                    // Accepts the roles either at the top level or wrapped in "loginResponse".
                    if (result.containsKey("loginResponse")) {
                        result = (HashMap) result.get("loginResponse");
                    }
                    // Only the exact string "true" marks the roles as failed. That flag later
                    // reaches doSetup.
                    if (result.containsKey("rolesLoadFailed") && result.get("rolesLoadFailed").equals("true")) {
                        sessionError = "true";
                    }
                    if (result.get("roleNames") instanceof ArrayList) {
                        activity.roleNames = (ArrayList) result.get("roleNames");
                    } else if (result.get("roleNames") instanceof HashMap) {
                        // A single role arrives as a map, so its "roleName" is appended to the
                        // current list instead of replacing it.
                        activity.roleNames.add((String) ((HashMap) result.get("roleNames")).get("roleName"));
                    }
                }
                else{
                    activity.roleNames = null;
                }
                activity.userDetails.put("rolesLoadFailed", sessionError);

                activity.runOnUiThread(activity.credentialsLoadedTask);

            }
        }catch (Exception e) {e.printStackTrace();}
    }

    static void completeSetup(HomeViewCMAUTHSetupUniversityCredentials activity){
        cmApp app = ((cmApp)activity.getApplication());

        // Boolean.valueOf turns a missing "rolesLoadFailed" into false, and the password comes
        // from app.password, not from userDetails.
        boolean result = app.doSetup(activity, (String)activity.userDetails.get("first_name"),(String)activity.userDetails.get("last_name"),(String)activity.userDetails.get("mail"), app.password, true, Boolean.valueOf((String)activity.userDetails.get("rolesLoadFailed")));

        if (result){
            // The tutorial is shown only for a profile that has not finished startup before. This
            // includes the case where no startup record exists at all. Otherwise it counts as
            // shown, so doPreSeed does not wait for it.
            if(app.profileDoneStartup==null || !app.profileDoneStartup.containsKey(app.profileId)){
                Intent tp = new Intent(activity,TutorialPage.class);
                activity.startActivity(tp);
            } else {
                app.finishedTutorial();
            }
            // The splash and progress runnable is posted before doStartup because doStartup blocks
            // this thread until it finishes.
            activity.runOnUiThread(activity.startupDoneTask);
            boolean startupResult = app.doStartup(activity, true, true);

            if (startupResult){
                activity.runOnUiThread(activity.startupSuccessTask);
            }else{
                activity.runOnUiThread(activity.setupFailedTask);
            }
        }
        else{
            activity.runOnUiThread(activity.setupFailedTask);
        }
    }
}
