package com.pelnobex.campusm.blendedcalendar;

import static com.pelnobex.campusm.util.timetable.CalendarTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.OAuthCallbackActivity;
import com.pelnobex.campusm.activity.profile.SetupCredentialsCMAUTHViewController;
import com.pelnobex.campusm.activity.profile.SetupCredentialsSSOViewController;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.util.timetable.CalendarTestSupport;
import com.pelnobex.campusm.util.timetable.main.TTMain;

import java.net.HttpURLConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The week agenda after a sign-in of each kind (university LDAP, SSO, CMAUTH, OAuth) through that
 * group's screens: the calendar reaches the user's events with what the sign-in left (the
 * university credentials, the SSO session cookie, the CMAUTH token, the OAuth access token); pulled
 * to refresh while the server doesn't answer, the spinner stops, the status line says the last
 * refresh was incomplete and the events stay listed.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarAccessTest {

    @After
    public void tearDown() throws Exception {
        CalendarTestSupport.tearDown();
    }

    @Test
    public void ldapSignIn() throws Exception {
        // The LDAP sign-in is done by CalendarTestSupport.signIn, which returns the home screen
        // directly.
        refreshWithNoAnswer(CalendarTestSupport.signIn("ann", "ann-uni-1"));
    }

    @Test
    public void ssoSignIn() throws Exception {
        Intent screen = toSignIn(3, SetupCredentialsSSOViewController.class);
        WebView page = SignInTestSupport.launch(SetupCredentialsSSOViewController.class, screen).findViewById(R.id.webView);
        // The sign-in page is loaded in the background; its URL is the endpoint the page later
        // returns to.
        SignInTestSupport.await("the sign-in page", () -> shadowOf(page).getLastLoadedUrl() != null);
        String endpoint = shadowOf(page).getLastLoadedUrl();
        // the page: the user signs in, the page keeps the session cookie and goes back to the endpoint
        HttpURLConnection signIn = SignInTestSupport.post("ssoSignIn", "username", "ann", "password", "ann-uni-1");
        // The cookie is set for the endpoint's URL so the app finds the session when that URL is
        // intercepted.
        CookieManager.getInstance().setCookie(endpoint, signIn.getHeaderField("Set-Cookie"));
        // Plays the page's return to the endpoint, which the screen's client handles.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, endpoint);
        timetableListsTheClass();
    }

    @Test
    public void cmAuthSignIn() throws Exception {
        Intent screen = toSignIn(4, SetupCredentialsCMAUTHViewController.class);
        WebView page = SignInTestSupport.launch(SetupCredentialsCMAUTHViewController.class, screen).findViewById(R.id.webView);
        // the page: the user signs in, the page keeps the token as the web host's cookie and returns to the app
        HttpURLConnection signIn = SignInTestSupport.post("cmAuthSignIn", "groupId", "5", "username", "ann", "password", "ann-uni-1");
        CookieManager.getInstance().setCookie(shadowOf(page).getLastLoadedUrl(), signIn.getHeaderField("Set-Cookie"));
        // The screen's client takes this URL as the end of the CMAUTH sign-in.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "campusm://cmauthdone");
        timetableListsTheClass();
    }

    @Test
    public void oAuthSignIn() throws Exception {
        Intent browse = toSignIn(5, OAuthCallbackActivity.class);
        org.robolectric.android.controller.ActivityController<OAuthCallbackActivity> callback = Robolectric.buildActivity(OAuthCallbackActivity.class, browse).setup();
        // redirect_uri and state are sent back unchanged so the redirect's state matches the one
        // the app issued.
        Uri authorize = Uri.parse(browse.getStringExtra("authUrl"));
        // the authorize page: the user signs in and the page redirects with the code and state
        String location = SignInTestSupport.replyField(SignInTestSupport.post("oAuthAuthorize", "username", "ann", "password", "ann-uni-1",
                "redirect_uri", authorize.getQueryParameter("redirect_uri"), "state", authorize.getQueryParameter("state")), "location");
        // The reply field holds "&amp;" between parameters; unescaped, the URI's code and state
        // parse as separate parameters.
        callback.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location.replace("&amp;", "&"))));
        timetableListsTheClass();
    }

    /** From the launcher: the profile groups, the group at this place and its terms; the sign-in screen they start. */
    private static Intent toSignIn(int group, Class<? extends android.app.Activity> screen) throws Exception {
        // a new install: no timetable kept from an earlier run (its state lives in statics)
        TTMain.INSTANCE.clearData(SignInTestSupport.appOnBackend());
        SignInTestSupport.chooseSignInGroup(group);
        return SignInTestSupport.awaitStarted(screen);
    }

    /**
     * The tutorial, the home screen and its Timetable tile: the week agenda lists the user's class;
     * refreshed with no reply from the server, its spinner stops and the class stays listed.
     */
    private static void timetableListsTheClass() {
        SignInTestSupport.passTutorial();
        refreshWithNoAnswer(CalendarTestSupport.shown(SignInTestSupport.launch(FragmentHolder.class, SignInTestSupport.awaitStarted(FragmentHolder.class))));
    }

    /** The home screen's Timetable tile: the class listed; a pull to refresh with no reply ends. */
    private static void refreshWithNoAnswer(FragmentHolder home) {
        CombiCalendarFragment agenda = CalendarTestSupport.openTile(home, "Timetable", "47");
        // One available permit means no fetch is running; refreshing during the first fetch would
        // overlap it.
        waitFor(() -> WeekAgendaTest.listed(agenda).contains("Chemistry 101 lecture") && agenda.fetchSemaphore.availablePermits() == 1);

        // With the server stopped, the refresh gets no answer.
        BackendServer.stop();
        // listFragments[1] is the shown week.
        agenda.listFragments[1].onRefresh();
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) agenda.listFragments[1].getView();
        // Both the released permit and the stopped spinner are needed to show the failed refresh
        // has fully ended.
        waitFor(() -> agenda.fetchSemaphore.availablePermits() == 1 && !spinner.isRefreshing());
        assertEquals("The last refresh was incomplete. See each calendar for details.",
                ((TextView) agenda.getView().findViewById(R.id.tvLUD)).getText().toString());
        assertTrue(WeekAgendaTest.listed(agenda).contains("Chemistry 101 lecture"));
    }
}
