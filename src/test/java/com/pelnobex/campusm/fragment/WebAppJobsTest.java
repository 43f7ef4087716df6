package com.pelnobex.campusm.fragment;

import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.profile.SetupCredentialsCMAUTHViewController;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.iaap.TokenManager;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/**
 * The web-app jobs after Ann's sign-in from the launcher, against the backend stand-in: the
 * Library tile, and the home page's links to the other web apps. Pages don't run here: the page's
 * side is played by handing its links to the app's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebAppJobsTest {

    cmApp app;
    FragmentHolder holder;

    @Before
    public void signIn() throws Exception {
        app = SignInTestSupport.appOnBackend();
        holder = SignInTestSupport.signInFromLauncher("ann", "ann-uni-1");
    }

    @After
    public void stopServer() {
        BackendServer.stop();
        // the process ends: the next test's app shows its first credentials prompt again
        WebApp.hasrun = false;
    }

    /** A web app's page is fetched, its asset inlined, cached and shown. */
    @Test
    public void webAppPageIsFetchedCachedAndShown() throws Exception {
        WebApp webApp = library();
        assertTrue(shown(webApp).contains("font-family: sans-serif"));
        assertEquals("library-home", app.getDataHelper().getWebCache(webApp.inurl).get("viewid"));
    }

    /** An SSO web app sends the user through the SSO sign-in page, then shows the page. */
    @Test
    public void ssoWebAppShowsThePageAfterTheSignInPage() throws Exception {
        WebApp webApp = open("campusm://loadaek?toolbar=COURSES&sid=302");
        waitFor(() -> fragment("32") != null);
        SSOAuthoriseWebFragment signInPage = (SSOAuthoriseWebFragment) fragment("32");
        // The sign-in page's form: the SSO host starts a session and sends the browser back
        String cookie = post("/ssoSignIn", "<ssoSignIn><username>ann</username><password>ann-uni-1</password></ssoSignIn>", "Set-Cookie");
        CookieManager.getInstance().setCookie(BackendServer.baseUrl(), cookie.split(";")[0]);
        WebView view = signInPage.getView().findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, signInPage.requestUrl);
        waitFor(() -> shown(webApp).contains("HIS101 Introduction to History"));
    }

    /** A CMAUTH web app gets its token from the sign-in page (campusm://cmauthdone), then shows the page. */
    @Test
    public void cmauthWebAppStoresTheTokenAndShowsThePage() throws Exception {
        WebApp webApp = open("campusm://loadaek?toolbar=PRINTING&sid=303");
        waitFor(() -> fragment("55") != null);
        CMAUTHAuthoriseWebFragment signInPage = (CMAUTHAuthoriseWebFragment) fragment("55");
        String reply = post("/cmAuthSignIn", "<cmAuthSignIn><groupId>5</groupId><username>ann</username><password>ann-uni-1</password></cmAuthSignIn>", null);
        String token = reply.replaceAll("(?s).*<token>([^<]*)</token>.*", "$1");
        CookieManager.getInstance().setCookie(cmApp.getWebHost(app), "cmAuthToken=" + token);
        WebView view = signInPage.getView().findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, SetupCredentialsCMAUTHViewController.kcmAuthCallback);
        waitFor(() -> shown(webApp).contains("Print credit of ann: 4.50"));
        assertEquals(token, app.getCMAUTHToken("303").get("token"));
    }

    /** A web app of a password service asks for the credentials, which the page then gets; its dialog link runs the chosen action. */
    @Test
    public void serviceWebAppAsksForCredentials() throws Exception {
        WebApp loans = open("campusm://loadaek?toolbar=LOANS&sid=413");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // the first prompt: nothing was refused yet
        assertEquals("", shadowOf(prompt).getMessage().toString());
        ((EditText) prompt.findViewById(R.id.username)).setText("ann");
        ((EditText) prompt.findViewById(R.id.password)).setText("ann-uni-1");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(loans).contains("Rivers and Mills, due 2024-03-01"));

        page(loans, link(shown(loans), "dialog://[^\"]*"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(loans).contains("Rivers and Mills, due 2024-03-22"));
    }

    /** The options menu's tabs, links to other pages of the web host and phone links. */
    @Test
    public void inPageActions() throws Exception {
        WebApp library = library();
        String searchLink = link(shown(library), "[^\"]*/library/search\\?q=history");
        NewsFixture.optionsMenu(holder).performIdentifierAction(2, 0);
        waitFor(() -> shown(library).contains("<h1>Search: </h1>"));

        page(library, searchLink);
        WebApp search = (WebApp) fragment("16");
        waitFor(() -> shown(search).contains("History of Science, R. Kumar"));

        page(search, "tel:01234567100");
        assertEquals(Intent.ACTION_DIAL, shadowOf(holder).getNextStartedActivity().getAction());
    }

    /** The page asks for a location; the place picked on the map goes back to the page's callback. */
    @Test
    public void pickedLocationGoesBackToThePage() throws Exception {
        WebApp library = library();
        page(library, link(shown(library), "campusm://locationpicker[^\"]*"));
        LocationPicker picker = (LocationPicker) fragment("36");
        assertEquals("setDropOff", picker.params);
        // The user moves the map over the library: the map (Google's, not here) reports its camera
        new MapCameraChangeListener(picker).onCameraChange(CameraPosition.fromLatLngZoom(new LatLng(53.003, -2.273), 16));
        // the map settles: the app waits that long after the last move before it names the place
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        waitFor(() -> picker.address != null);
        holder.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        idle();
        assertEquals("javascript:setDropOff(\"complete\",53.003,-2.273,{\"address\":\"\",\"postcode\":\"\"});",
                shadowOf(library.webView).getLastLoadedUrl());
    }

    /** The page asks for a picture; the chosen image goes back to the page's callback, sized to fit. */
    @Test
    public void chosenImageGoesBackToThePage() throws Exception {
        shadowOf(app).grantPermissions(cmApp.IMAGE_PERMISSION);
        WebApp library = library();
        page(library, link(shown(library), "campusm://imagePicker[^\"]*"));
        DialogFragment picker = (DialogFragment) holder.getSupportFragmentManager().findFragmentByTag("_IMAGEPICKER");
        picker.getDialog().findViewById(R.id.btnUseExisting).performClick();
        Intent gallery = shadowOf(holder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery returns an 800x600 picture
        File picture = new File(app.getCacheDir(), "card.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(holder).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        String js = shadowOf(library.webView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:setPhoto(\"complete\",{\"imageData\":\""));
        assertTrue(js, js.contains("\"format\":\"jpg\",\"width\":400,\"height\":300"));
    }

    /** With sizing usercrop the chosen image is cropped on the crop screen before it goes back to the page. */
    @Test
    public void chosenImageIsCroppedForThePage() throws Exception {
        shadowOf(app).grantPermissions(cmApp.IMAGE_PERMISSION);
        WebApp library = library();
        page(library, "campusm://imagePicker?cb=setPhoto&width=200&height=200&format=png&sizing=usercrop");
        DialogFragment picker = (DialogFragment) holder.getSupportFragmentManager().findFragmentByTag("_IMAGEPICKER");
        picker.getDialog().findViewById(R.id.btnUseExisting).performClick();
        Intent gallery = shadowOf(holder).getNextStartedActivityForResult().intent;
        File picture = new File(app.getCacheDir(), "portrait.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(holder).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        assertNotNull(fragment("2"));
        // Done on the crop screen's action bar
        holder.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        idle();
        String js = shadowOf(library.webView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:setPhoto(\"complete\",{\"imageData\":\""));
        assertTrue(js, js.contains("\"width\":\"200\",\"height\":\"200\""));
    }

    /** The settings' My details row opens the MyProfile product screen, which gets its state, updates the person and keeps a Moodle token. */
    @Test
    public void productScreenStateProfileUpdateAndMoodleToken() throws Exception {
        ((Settings) SignInTestSupport.tapHomeLink(holder, "Settings")).v.findViewById(R.id.llPersonalDetails).performClick();
        idle();
        WebView page = (WebView) fragment("57").getView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, "campusm://mawi/ready");
        String state = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(state, state.contains("\"instanceId\":\"12\"") && state.contains("\"editable\"") && state.contains("\"firstName\":\"Ann\""));

        client.shouldOverrideUrlLoading(page, "campusm://myprofile?firstName=Annie&surname=Student-Smith");
        // the name is kept on the IO thread, then the page is told on the main thread
        waitFor(() -> "Annie".equals(app.firstName) && String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"surname\":\"Student-Smith\""));
        assertEquals("Annie", BackendServer.text(BackendServer.person("personId", app.personId), "firstName"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"surname\":\"Student-Smith\""));

        client.shouldOverrideUrlLoading(page, "campusm://token=moodle-7f3a");
        assertEquals("moodle-7f3a", new TokenManager().getMoodleToken(app));
    }

    /** An HTTP auth request of a page is answered with what the user types, or cancelled. */
    @Test
    public void httpAuthPromptAnswersThePage() throws Exception {
        Browser browser = openBrowser();
        WebViewClient client = shadowOf(browser.webView).getWebViewClient();
        String[] answer = new String[2];
        client.onReceivedHttpAuthRequest(browser.webView, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer[0] = username;
                answer[1] = password;
            }
        }, "catalogue.example.org", "Catalogue");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.username)).setText("ann");
        ((EditText) prompt.findViewById(R.id.password)).setText("ann-uni-1");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ann", answer[0]);
        assertEquals("ann-uni-1", answer[1]);

        boolean[] cancelled = new boolean[1];
        client.onReceivedHttpAuthRequest(browser.webView, new HttpAuthHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, "catalogue.example.org", "Catalogue");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(cancelled[0]);
        assertTrue(browser.isRemoving() || !browser.isAdded());
    }

    /** A link out of the web app opens the in-app browser; its Moodle sign-in hands the token back. */
    @Test
    public void inAppBrowserOpensExternalLinksAndReturnsMoodleToken() throws Exception {
        Browser browser = openBrowser();
        assertEquals("https://catalogue.example.org/", shadowOf(browser.webView).getLastLoadedUrl());
        shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "campusm://token=moodle-91c2");
        idle();
        assertEquals("moodle-91c2", new TokenManager().getMoodleToken(app));
        assertTrue(browser.isRemoving() || !browser.isAdded());
    }

    Browser openBrowser() throws Exception {
        WebApp library = library();
        page(library, link(shown(library), "https://catalogue\\.example\\.org/"));
        return (Browser) fragment("17");
    }

    /** The Library tile's web app, its page shown. */
    WebApp library() throws Exception {
        return library(holder);
    }

    static WebApp library(FragmentHolder holder) throws Exception {
        SignInTestSupport.tapTile(holder, "Library");
        WebApp library = (WebApp) holder.getSupportFragmentManager().findFragmentByTag("16");
        waitFor(() -> shown(library).contains("<h1>Library</h1>"));
        return library;
    }

    /** The home page's link to a web app. */
    WebApp open(String link) {
        SignInTestSupport.pageLink(holder, link);
        return (WebApp) fragment("16");
    }

    Fragment fragment(String id) {
        return holder.getSupportFragmentManager().findFragmentByTag(id);
    }

    /** The page follows a link: the web app's WebViewClient gets it. */
    static void page(WebApp webApp, String url) {
        shadowOf(webApp.webView).getWebViewClient().shouldOverrideUrlLoading(webApp.webView, url);
        idle();
    }

    static String shown(WebApp webApp) {
        return shadowOf(webApp.webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(webApp.webView).getLastLoadDataWithBaseURL().data;
    }

    /** The first link of the page matching the pattern, as the page's browser would follow it. */
    static String link(String html, String pattern) {
        Matcher m = Pattern.compile("href=\"(" + pattern + ")\"").matcher(html);
        assertTrue(pattern, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** Posts a request to the stand-in as a sign-in page's form would; answers the header asked for, or the body. */
    static String post(String operation, String body, String header) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.baseUrl() + operation).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return header != null ? c.getHeaderField(header) : out.toString(StandardCharsets.UTF_8);
        }
    }

}
