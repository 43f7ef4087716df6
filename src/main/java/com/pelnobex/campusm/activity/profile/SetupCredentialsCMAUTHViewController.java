/*
 * Finishes sign-in for one profile group through a campusM auth token. The token arrives either as
 * an intent extra or later through a web sign-in page or the social-login manager. The token is
 * stored and a background continuation starts. callURL reads the user's details from the token's
 * JWT claims and may ask a gateway service for role names. doSetupAndStartup then sets up the app
 * and starts it. The results go back to the UI thread through the Runnable fields.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.pelnobex.campusm.object.ProfileGroup;
import com.pelnobex.campusm.object.ProfileGroupKt;
import com.pelnobex.campusm.object.ProfileParser;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.security.BiometricActivity;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.campusm.util.ActionBarIconUtilKt;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.SimpleCrypto;
import com.pelnobex.campusm.util.jwt.JWT;

import java.util.ArrayList;
import java.util.HashMap;

import helpers.BundleHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class SetupCredentialsCMAUTHViewController extends AppCompatActivity {
    /**
     * Intent extra that carries an already issued token; when present, onCreate skips the web
     * sign-in page.
     */
    public static final String CMAUTH_TOKEN_KEY = "cmauthtoken";
    /**
     * Intent extra giving the position of the chosen group in the app's profileGroups list;
     * without it, the social-login manager's pending index is used.
     */
    public static final String PROFILE_GROUP_INDEX_KEY = "profileGroupIndex";
    String cmAuthToken;
    ProgressDialog progressDialog;
    HashMap authAccess;
    HashMap userDetails;
    ArrayList roleNames;
    private WebView webView;
    HashMap profileGroup;
    private String profileId;
    ProgressBar progressBar = null;
    /**
     * Set from the "forBiometricAuth" extra only when the startup biometric setting is 1; callURL
     * then records the user as authenticated.
     */
    private boolean forBiometricAuth = false;
    /**
     * True once a token came in the intent or the web sign-in was started, so a second pass
     * through onCreate's web setup is skipped.
     */
    private boolean hasCmAuthToken = false;

    public static String kcmAuthSSOPath = "/cmauth/login/";

    /**
     * Redirect target handed to the sign-in page, so the web view client can spot the end of
     * sign-in.
     */
    public static String kcmAuthCallback = "campusm://" + "cmauthdone";

    /**
     * Makes storeTokenAndSetCookie run its body at most once for this activity.
     */
    private boolean tokenSaved = false;

    /**
     * Background threads post these Runnables through runOnUiThread; the int given to
     * SetupCMAuthContinuationRunnable selects which continuation step it runs.
     */
    private Runnable hideProgressRunnable
            = new ShowSplashContainerRunnable(this);
    private Runnable setupFailedRunnable
            = new SetupCMAuthContinuationRunnable (this, 2);
    private Runnable credentialsLoadedRunnable
            = new LoginReturnRunnable (this);
    private Runnable startupSucceededRunnable
            = new CmAuthProgressRunnable(this);
    private Runnable preSeedDoneRunnable
            = new SetupCMAuthContinuationRunnable (this, 3);

    /**
     * Fills userDetails from the token's JWT claims and adds a random 8-character password. When
     * url is non-empty it logs in to the gateway service to fetch roles. The url only decides
     * whether to call: the request goes to authAccess "authEndpoint". Does nothing when no token
     * is set, so credentialsLoadedRunnable is then never posted.
     */
    static void callURL(SetupCredentialsCMAUTHViewController controller, String url) {
        // Stays "true" only when the service explicitly reports that roles failed to load
        String rolesLoadFailed = "true";
        try {
            if (controller.cmAuthToken != null) {
                JWT jwt = new JWT(controller.cmAuthToken);
                String username = jwt.getClaim("username").asString();
                String mail = jwt.getClaim("mail").asString();
                String personId = jwt.getClaim("cmPersonId").asString();
                String firstName = jwt.getClaim("firstName").asString();
                String lastName = jwt.getClaim("lastName").asString();
                String rolesFailedValue = "false";
                controller.userDetails.put("mail", mail);
                controller.userDetails.put("randompassword", SimpleCrypto.genRandStringLength(8));
                controller.userDetails.put("personId", personId);
                controller.userDetails.put("first_name", firstName);
                controller.userDetails.put("last_name", lastName);
                // An empty or null url skips the gateway: roleNames becomes null and
                // rolesLoadFailed stays "false".
                if (url != null && url.length() > 0) {
                    ServiceConnect connect = new ServiceConnect();
                    Document document = DocumentHelper.createDocument();
                    Namespace namespace = new Namespace("", "http://service.example/gateway");
                    Element element = document.addElement(new QName("login", namespace));
                    NetworkHelper.createdom4jElementWithContent(element, "username", username);
                    NetworkHelper.createdom4jElementWithContent(element, "password", "");
                    connect.app = (cmApp) controller.getApplication();
                    connect.dom4jpayload = document;
                    connect.url = (String) controller.authAccess.get("authEndpoint");
                    connect.basicAuthUser = (String) controller.authAccess.get("authUsername");
                    connect.basicAuthPassword = (String) controller.authAccess.get("authPassword");
                    // A token stored earlier under the same "ldapServiceAccess" key is sent along
                    // with the request when there is one.
                    HashMap<String, Object> storedToken = ((cmApp) controller.getApplication())
                            .getCMAUTHToken((String) controller.authAccess.get("ldapServiceAccess"));
                    if (storedToken != null) {
                        connect.cmAuthToken = (String) storedToken.get("token");
                    }
                    HashMap response = connect.callService();
                    // The reply may or may not be wrapped in a "loginResponse" element; both
                    // shapes are handled.
                    if (response.containsKey("loginResponse")) {
                        response = (HashMap) response.get("loginResponse");
                    }
                    // Roles count as failed only when the reply holds "rolesLoadFailed" equal to
                    // "true". A missing key gives "false".
                    if (!response.containsKey("rolesLoadFailed") || !response.get("rolesLoadFailed").equals("true")) {
                        rolesLoadFailed = "false";
                    }
                    // Several roles parse as a list, which replaces roleNames. A single role
                    // parses as a map with one "roleName", which is appended.
                    if (response.get("roleNames") instanceof ArrayList) {
                        controller.roleNames = (ArrayList) response.get("roleNames");
                    } else if (response.get("roleNames") instanceof HashMap) {
                        controller.roleNames.add((String) ((HashMap) response.get("roleNames")).get("roleName"));
                    }
                    rolesFailedValue = rolesLoadFailed;
                } else {
                    controller.roleNames = null;
                }
                controller.userDetails.put("rolesLoadFailed", rolesFailedValue);
                if (BiometricActivity.getStartupBiometricSetting((cmApp) controller.getApplication()) == 1
                        && controller.forBiometricAuth) {
                    BiometricActivity.saveUserAuthenticationStatus((cmApp) controller.getApplication(), true);
                }
                // Runs on a background thread, so the next step is posted to the UI thread.
                controller.runOnUiThread(controller.credentialsLoadedRunnable);
            }
        } catch (Exception e) {
            // Logs, then rethrows so the thread still fails visibly.
            BundleHelper.logException(e, new StringBuilder(""), "SetupCredentialsCMAUTHViewController : callURL : ", e);
            throw e;
        }
    }

    /**
     * Runs the app setup with the details gathered by callURL, then starts the app, reporting
     * success or failure on the UI thread.
     */
    static void doSetupAndStartup(SetupCredentialsCMAUTHViewController controller) {
        try {
            cmApp app = (cmApp) controller.getApplication();
            boolean setupDone;
            // In this flow setup is tied to the first profile's id, which onCreate sets. On
            // success the flag and the "UNIAUTHSETUP" entry are cleared, and the activity finishes
            // without going through doStartup.
            if (FragmentHolder.isNotAuthorisingOnStartUp()) {
                String firstName = (String) controller.userDetails.get("first_name");
                String lastName = (String) controller.userDetails.get("last_name");
                String mail = (String) controller.userDetails.get("mail");
                String randomPassword = (String) controller.userDetails.get("randompassword");
                Boolean yes = Boolean.TRUE;
                setupDone = app.doSetup(controller, firstName, lastName, mail, randomPassword, yes, yes,
                        controller.profileId, Boolean.valueOf((String) controller.userDetails.get("rolesLoadFailed")));
                // A failed setup here falls through to the setupDone check below and posts
                // setupFailedRunnable.
                if (setupDone) {
                    FragmentHolder.setNotAuthorisingOnStartUp(false);
                    app.tbd.remove("UNIAUTHSETUP");
                    controller.finish();
                    return;
                }
            } else {
                // In the other flow the current profile is first recorded as recently used, with
                // the current time.
                RecentProfile profile = new RecentProfile();
                profile.setProfileID(app.profileId);
                profile.setDate(System.currentTimeMillis());
                profile.setDesc(app.getProfileDescriptionByProfileID(app.profileId));
                app.getRecentManager().insertRecentProfile(profile);
                setupDone = app.doSetup(controller, (String) controller.userDetails.get("first_name"),
                        (String) controller.userDetails.get("last_name"), (String) controller.userDetails.get("mail"),
                        (String) controller.userDetails.get("randompassword"), Boolean.TRUE,
                        Boolean.valueOf((String) controller.userDetails.get("rolesLoadFailed")));
            }
            if (setupDone) {
                // The tutorial page is opened before the startup runs.
                controller.startActivity(new Intent(controller, TutorialPage.class));
                controller.runOnUiThread(controller.hideProgressRunnable);
                // The result of doStartup picks which Runnable is posted.
                if (app.doStartup(controller, true, true)) {
                    controller.runOnUiThread(controller.startupSucceededRunnable);
                } else {
                    controller.runOnUiThread(controller.setupFailedRunnable);
                }
            } else {
                controller.runOnUiThread(controller.setupFailedRunnable);
            }
        } catch (Exception e) {
            BundleHelper.logException(e, new StringBuilder(""), "SetupCredentialsCMAUTHViewController : doSetupAndStartup : ", e);
            throw e;
        }
    }

    /**
     * Saves the token under the group's "ldapServiceAccess" key and starts continuation step 1 on
     * a new thread. Relies on authAccess having been filled in onCreate.
     */
    final void storeTokenAndSetCookie() {
        if (this.tokenSaved) {
            return;
        }
        this.tokenSaved = true;
        ((cmApp) getApplicationContext()).setCMAUTHToken((String) this.authAccess.get("ldapServiceAccess"), this.cmAuthToken);
        boolean isSocialLogin = false;
        if (this.profileGroup != null && !this.profileGroup.isEmpty()) {
            ProfileGroup group = ProfileParser.INSTANCE.parseProfileGroup(this.profileGroup);
            isSocialLogin = ProfileGroupKt.isSocialLogin(group);
        }
        if (isSocialLogin) {
            // Social-login groups also get the token as a secure, HttpOnly cookie on the web host.
            // Max-Age 31536000 seconds is 365 × 86400, one year.
            String cookieString = String.format("cmAuthToken=%s; path=/; Max-Age=%s; HttpOnly; secure", this.cmAuthToken, 31536000);
            String url = cmApp.getWebHost(this);
            CookieManager.getInstance().setCookie(url, cookieString);
        }
        // Flushes cookies to storage before the background step starts.
        CookieManager.getInstance().flush();
        Thread loadUserRunner;
        loadUserRunner = new Thread (new SetupCMAuthContinuationRunnable (this, 1));
        loadUserRunner.start();
    }

    /**
     * Social-login groups go to SocialLoginManager and the web view is left unset. If parsing or
     * that call throws, it falls back to the web view set up below.
     */
    private void setupWebView() {
        boolean socialLoginSetup = false;
        try {
            if (this.profileGroup != null && !this.profileGroup.isEmpty()) {
                ProfileGroup group = ProfileParser.INSTANCE.parseProfileGroup(this.profileGroup);
                if (ProfileGroupKt.isSocialLogin(group)) {
                    socialLoginSetup = true;
                    SocialLoginManager.INSTANCE.doSocialLogin(group, this);
                }
            }
        } catch (Exception e) {
            socialLoginSetup = false;
            Dbg.e("SSO", e.toString());
        }
        if (socialLoginSetup) {
            return;
        }
        try {
            CookieManager.getInstance().flush();

            CookieManager cm = CookieManager.getInstance();
            // Only logs whether an auth-endpoint cookie exists, never its value.
            if (!(this.authAccess == null || this.authAccess.get("authEndpoint") == null)) {
                Dbg.d("SSO", "Cookie:===>" + (cm.getCookie((String) this.authAccess.get("authEndpoint")) != null ? "present" : "none"));
            }
            // CmAuthWebViewClient, built with code 0, watches the page loads.
            this.webView.setWebViewClient(new CmAuthWebViewClient(this, 0));
            WebSettings webSettings = this.webView.getSettings();
            // The sign-in page needs JavaScript, DOM and database storage, and third-party
            // cookies.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath());
            webSettings.setDomStorageEnabled(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        } catch (Exception e2) {
            BundleHelper.logException(e2, new StringBuilder(""), "SetupCredentialsCMAUTHViewController : setupWebView : ", e2);
            throw e2;
        }
    }

    /**
     * Preloads images, then posts step 3 once the tutorial page has been shown.
     */
    public void doPreSeed() {
        try {
            ((cmApp) getApplication()).doPreSeedImages(this, this.progressDialog);
            if (cmApp.hasShowTutorialPage.booleanValue()) {
                runOnUiThread(this.preSeedDoneRunnable);
            } else {
                // Wait until the tutorial page has been shown
                synchronized (cmApp.hasShowTutorialPage) {
                    try {
                        if (!cmApp.hasShowTutorialPage) cmApp.hasShowTutorialPage.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(this.preSeedDoneRunnable);
            }
        } catch (Exception e2) {
            BundleHelper.logException(e2, new StringBuilder(""), "SetupCredentialsCMAUTHViewController : doPreSeed : ", e2);
            throw e2;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else if (!FragmentHolder.isNotAuthorisingOnStartUp()) {
            ((cmApp) getApplication()).tbd.remove("UNIAUTHSETUP");
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Order matters here: the group and token are resolved first, and a token from the intent
        // is stored before the early return. The web sign-in only starts when no token was
        // supplied.
        try {
            super.onCreate(icicle);
            setContentView(R.layout.setup_credentials_sso_view);
            ActionBarIconUtilKt.setActionBarIcon(this, getSupportActionBar());
            CookieManager.getInstance().flush();
            this.webView = (WebView) findViewById(R.id.webView);
            cmApp app = (cmApp) getApplication();
            // With no extras the index stays -1, so profileGroup, authAccess, userDetails and
            // roleNames all stay null.
            int profileGroupIndex = -1;
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey(PROFILE_GROUP_INDEX_KEY)) {
                    profileGroupIndex = getIntent().getExtras().getInt(PROFILE_GROUP_INDEX_KEY);
                } else {
                    profileGroupIndex = SocialLoginManager.INSTANCE.getPendingProfileGroupIndex(this);
                }
                if (getIntent().getExtras().containsKey(CMAUTH_TOKEN_KEY)) {
                    this.cmAuthToken = getIntent().getExtras().getString(CMAUTH_TOKEN_KEY);
                    this.hasCmAuthToken = true;
                }
            }
            if (BiometricActivity.getStartupBiometricSetting(app) == 1 && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("forBiometricAuth")) {
                this.forBiometricAuth = this.getIntent().getExtras().getBoolean("forBiometricAuth");
            }
            // An index outside the list also leaves these fields null.
            if (profileGroupIndex >= 0 && app.profileGroups != null && app.profileGroups.size() > profileGroupIndex) {
                this.profileGroup = (HashMap) app.profileGroups.get(profileGroupIndex);
                // A missing or non-map "authAccess" becomes an empty map, so later lookups return
                // null rather than fail on the map.
                if (this.profileGroup.containsKey("authAccess") && (this.profileGroup.get("authAccess") instanceof HashMap)) {
                    this.authAccess = (HashMap) this.profileGroup.get("authAccess");
                } else {
                    this.authAccess = new HashMap();
                }
                this.userDetails = new HashMap();
                this.roleNames = new ArrayList();
            }
            if (this.cmAuthToken != null && !this.cmAuthToken.isEmpty()) {
                this.storeTokenAndSetCookie();
            }
            if (this.hasCmAuthToken) {
                return;
            }
            // Set before the web setup, so a repeat of this path returns early.
            this.hasCmAuthToken = true;
            setupWebView();
            this.progressBar = (ProgressBar) findViewById(R.id.progress);
            this.progressBar.setVisibility(View.VISIBLE);
            // Continuation step 0 runs on its own thread while the page loads.
            Thread cmAuthRunner = new Thread(new SetupCMAuthContinuationRunnable(this, 0));
            cmAuthRunner.start();
            if (FragmentHolder.isNotAuthorisingOnStartUp()) {
                ArrayList<HashMap> profiles = null;
                // "profiles" may parse as a map or a list. From a map, "first" follows the map's
                // own value order.
                if (this.profileGroup.get("profiles") instanceof HashMap) {
                    profiles = new ArrayList();
                    profiles.addAll(((HashMap)this.profileGroup.get("profiles")).values());
                } else if (this.profileGroup.get("profiles") instanceof ArrayList) {
                    profiles = (ArrayList<HashMap>) this.profileGroup.get("profiles");
                }
                if (profiles != null) {
                    this.profileId = (String) profiles.get(0).get("profileId");
                }
            }
            boolean isSocialLogin = false;
            if (this.profileGroup != null && !this.profileGroup.isEmpty()) {
                ProfileGroup group = ProfileParser.INSTANCE.parseProfileGroup(this.profileGroup);
                isSocialLogin = ProfileGroupKt.isSocialLogin(group);
            }
            if (!isSocialLogin) {
                String webHost = cmApp.getWebHost(app);
                String ssoUrl = webHost + kcmAuthSSOPath + this.profileGroup.get("groupId") + "?redirect=" + kcmAuthCallback;
                this.webView.loadUrl(ssoUrl);
            }
        } catch (Exception e) {
            BundleHelper.logException(e, new StringBuilder(""), "SetupCredentialsCMAUTHViewController : onCreate : ", e);
            throw e;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the startup sign-in flow shows a sign-out item, since back is blocked there.
        if (FragmentHolder.isNotAuthorisingOnStartUp()) {
            getMenuInflater().inflate(R.menu.settings_basic, menu);
            menu.findItem(R.id.action_logout).setTitle(DataHelper.getDatabaseString(this, R.string.lp_sign_out));
            menu.findItem(R.id.action_logout).setOnMenuItemClickListener(new SignOutMenuListener(this, 0));
        }
        return super.onCreateOptionsMenu(menu);
    }
}
