package com.pelnobex.campusm.iaap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.dialog.HttpLoginDialog;
import com.pelnobex.campusm.dialog.OnLoginDialogActionListener;
import com.pelnobex.campusm.iaap.iaap_geolocation.IaapGeoLocationHelper;
import com.pelnobex.campusm.listener.OnQRScanListener;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.object.ProfileGroupKt;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.PersonUpdateDetails;
import com.pelnobex.campusm.util.PersonUpdater;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public class ProductsWebviewClient extends WebViewClient {

    /**
     * Every route constant below is this prefix plus a path, matched by startsWith.
     */
    public static final String DEFAULT_CAMPUSM_URL_SCHEME = "campusm://";
    /**
     * ImagePickerResultListener accepts only these request codes, and 40 also tells
     * ImagePickerUtil that the image is an existing one.
     */
    public static final int IMAGE_PICKER_TAKE_PICTURE = 30;
    public static final int IMAGE_PICKER_USE_EXISTING = 40;

    public static final String MAWI_READY_CALLBACK = DEFAULT_CAMPUSM_URL_SCHEME + "mawi/ready";
    public static final String MAWI_GEOLOCATION_CALLBACK = DEFAULT_CAMPUSM_URL_SCHEME + "mawi/get-geolocation";

    public static final String MAWI_UPDATE_PROFILE_CALLBACK = DEFAULT_CAMPUSM_URL_SCHEME + "myprofile";

    public static final String MAWI_INSIGHT_CALLBACK  = DEFAULT_CAMPUSM_URL_SCHEME + "insight/log?des=";

    /**
     * Cast to FragmentHolder wherever listeners or actions are registered, so it must be one.
     */
    Activity activity;

    cmApp app;
    ProductsDataModel DataModel;
    WebView webView;
    /**
     * The activity-result listener this client last registered, or null. It is removed before a QR
     * scan and cleared by ImagePickerUrlCallback after an image URL loads.
     */
    FragmentHolder.OnActivityResultListener activityResultListener;
    private OnLoginDialogActionListener loginDialogListener;
    private final Function1 personUpdateCallback = new UpdateIaapScreenCallback(this);
    private IaapGeoLocationHelper geoLocationHelper;


    public ProductsWebviewClient(Activity activity, WebView webView, cmApp app, ProductsDataModel dataModel, OnLoginDialogActionListener loginDialogListener) {
        super();
        DataModel = dataModel;
        this.app = app;
        this.webView = webView;
        this.activity = activity;
        this.loginDialogListener = loginDialogListener;
    }

    /**
     * Pushes the product config and the current user's details to the page
     * through its _mawiSetState function.
     **/
    final void updateIaapScreen() {
        String TAG = Dbg.getMethodTag("ProductsWebviewClient", "updateIaapScreen");
        try {
            // The product config must be a JSON object string. A bad config, or a non-numeric
            // personId below, lands in the catch and is logged, and nothing reaches the page.
            JSONObject config = new JSONObject(this.DataModel.getProductConfig());
            JSONObject stateChangeJson = new JSONObject();
            stateChangeJson.put("config", config);
            stateChangeJson.put("instanceId", String.valueOf(this.DataModel.getProductInstanceId()));
            stateChangeJson.put("orgCode", cmApp.getOrgCode(app));

            JSONObject userObj = new JSONObject();
            userObj.put("personId", Integer.parseInt(app.personId));
            // String.valueOf turns a null name into the text "null". The firstName and lastName
            // keys below keep the raw value, which org.json drops when it is null.
            userObj.put("firstname", String.valueOf(app.firstName));
            userObj.put("surname", String.valueOf(app.surname));
            stateChangeJson.put("user", userObj);
            stateChangeJson.put("clientSessionId", cmApp.getCurrentClientSessionId());

            // userObj is already inside stateChangeJson by reference, so keys added after that
            // still appear in the output.
            userObj.put("firstName", app.firstName);
            userObj.put("email", app.email);
            userObj.put("lastName", app.surname);

            userObj.put("loginChange", ProfileGroupKt.canEdit(ProfileGroupKt.getCurrentProfileGroup(app)));


            final String json = stateChangeJson.toString();
            // Yields a call such as _mawiSetState({"config":{...},"instanceId":"7",...}), and the
            // null callback below means its result is ignored.
            final String jsToRun = "_mawiSetState("+ json +")";
            Dbg.d(TAG, "Updating MawiState with state: " + json);
            webView.evaluateJavascript(jsToRun, null);
        } catch (Exception ex) {
            CodeHelpers.logError(ex, new StringBuilder(""), "ProductsWebviewClient : updateIaapScreen : ");
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Host and realm are unused; the auth handler and the login listener go to
        // HttpLoginDialog.
        new HttpLoginDialog(view.getContext(), this.loginDialogListener).showLoginDialog(handler);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        PackageManager packageManager = app.getApplicationContext().getPackageManager();
        if (url.startsWith(MAWI_READY_CALLBACK)) {
            this.updateIaapScreen();
        } else if (url.startsWith(MAWI_GEOLOCATION_CALLBACK)) {
            if (this.geoLocationHelper == null) {
                this.geoLocationHelper = new IaapGeoLocationHelper(activity, app, webView, this.DataModel);
            }
            geoLocationHelper.handleGeoLocationCallback();
        } else if (url.startsWith(MAWI_UPDATE_PROFILE_CALLBACK)) {
            final Uri mawiUri = Uri.parse(url.replace(DEFAULT_CAMPUSM_URL_SCHEME, "http://"));
            final PersonUpdateDetails personUpdateDetails = new PersonUpdateDetails(
                 mawiUri.getQueryParameter("newPassword"),
                 mawiUri.getQueryParameter("emailAddress"),
                 mawiUri.getQueryParameter("firstName"),
                 mawiUri.getQueryParameter("surname")
            );
            PersonUpdater.INSTANCE.updatePerson(this.app, personUpdateDetails, this.personUpdateCallback);
        } else if (url.startsWith(MAWI_INSIGHT_CALLBACK)) {
            final String[] insightData = url.split("des=");
            Dbg.d("ProductsWebviewClient:shouldOverrideUrlLoading", "Sending a hit to insight with this hit type:" + cmApp.INSIGHT_HIT_PAGE + "and desc: " + insightData[1]);
            this.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, insightData[1]);

        }else if (url.startsWith(TokenManager.MOODLE_TOKEN_CALLBACK)) {
            TokenManager manager = new TokenManager();
            manager.saveMoodleToken(app.getApplicationContext(), url);
        }
        else if (url.startsWith(DEFAULT_CAMPUSM_URL_SCHEME)) {
            // The current URL format is tried first, then the legacy one. If neither gives an
            // action, the URL is still blocked.
            ActionBroker ab = new ActionBroker(activity);

            ActionBroker.ActionInstance action = ab.parseUrlAction(url, true);
            if (action == null) {
                action = ab.parseUrlActionLegacy(url);
            }

            if (action != null) {
                try {
                    // A QR scan first unregisters and clears any earlier activity-result listener,
                    // then OnQRScanListener subscribes for the scan.
                    if (action.getExtras() != null && action.getExtras().getBoolean("typeScanQR", false)) {
                        // remove the previous activity result listener and subscribe a new QR listener
                        if (activityResultListener != null) {
                            ((FragmentHolder) activity).removeOnActivityResultListener(activityResultListener);
                            activityResultListener = null;
                        }
                        new OnQRScanListener((FragmentHolder) activity, webView, action).subscribeForQrEvent();
                    }
                    // Action 1 registers an ImagePickerResultListener before performAction, so it
                    // is in place when the activity delivers the picker's result.
                    if(action.getAction() != null && action.getAction().equals(1)){
                            activityResultListener = new ImagePickerResultListener(this);
                        ((FragmentHolder) activity).addOnActivityResultListener(activityResultListener);
                    }
                    ((FragmentHolder) activity).performAction(action);
                } catch (Exception ex) {
                    // Any failure while dispatching is printed, and the URL still counts as
                    // handled.
                    ex.printStackTrace();
                }
            }
            // block the view from trying to load the campusm scheme url (handled above)
            return true;
        } else if (url.startsWith("mailto:")) {
            String email = url.replaceFirst("mailto:", "").trim();
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text").putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
            activity.startActivity(i);
            return true;
        } else if (url.startsWith("tel:")) {
            // ACTION_DIAL only fills in the number in the dialer and places no call.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        } else if (url.startsWith("http")) {
            return false;
        } else if (!url.isEmpty()) {
            try {
                // Other schemes open in any app that resolves them, and nothing happens if none
                // does. FLAG_ACTIVITY_NEW_TASK is required because the application context starts
                // the activity.
                Intent browserViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if(browserViewIntent.resolveActivity(packageManager) != null)
                {
                    browserViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    app.getApplicationContext().startActivity(browserViewIntent);
                }
            } catch (Exception e) {
                Dbg.e("ProductsWebviewClient", "error opening the external application: " + e.toString());
            }
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }
}
