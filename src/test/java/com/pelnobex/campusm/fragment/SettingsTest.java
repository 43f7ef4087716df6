/*
 * Robolectric tests that sign in from the launcher against BackendServer, open Settings through
 * the home screen's link and work each settings row as a user would. Each test checks the outcome
 * in two places: the app's own state (cmApp fields, defaults, dialogs, started intents) and the
 * server's XML data, read through BackendServer.data() and the HomeCallsData lookups. Every
 * fragment lookup goes through top(), which idles the main looper first, so a click's fragment
 * transaction has run before the screen is fetched. After each test the server is stopped and the
 * test database forgotten.
 */
package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.dialog.ShareDialog;
import com.pelnobex.campusm.dialog.TermsOfUseDialog;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.dom4j.Element;
import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import backend.BackendServer;

/**
 * After a sign-in, the home screen's Settings link opens the settings, and from them the
 * alert subscriptions are saved on the server, the distance unit is changed there and here, the
 * personal details and password are updated, the app is shared by e-mail with the organisation's
 * texts and the terms of use are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void stopBackend() throws Exception {
        // Stopping the server and forgetting the database after every test means the next test
        // starts with a fresh backend and no stored sign-in.
        BackendServer.stop();
        TestDatabase.forget();
    }

    /**
     * appOnBackend must run before the launcher sign-in so that the sign-in goes to the test
     * server. The home link then returns the Settings fragment it opened.
     */
    private static Settings settingsAfterSignIn(String username, String password) throws Exception {
        SignInTestSupport.appOnBackend();
        return (Settings) SignInTestSupport.tapHomeLink(SignInTestSupport.signInFromLauncher(username, password), "Settings");
    }

    /** The Alerts row opens the alert settings, which load their five rows. */
    private static SettingsNotifications alertSettings(Settings settings) throws Exception {
        settings.v.findViewById(R.id.llPersonalAlert).performClick();
        SettingsNotifications notifications = (SettingsNotifications) top((FragmentHolder) settings.getActivity());
        NewsFixture.waitFor(() -> notifications.adapter.getCount() == 5);
        return notifications;
    }

    @Test
    public void alertSubscriptionsAreSaved() throws Exception {
        Settings settings = settingsAfterSignIn("hal", "hal-uni-1");
        FragmentHolder holder = (FragmentHolder) settings.getActivity();
        SettingsNotifications notifications = alertSettings(settings);
        // a tap on the Sports row ticks it; Done saves
        android.widget.ListView rows = notifications.getView().findViewById(R.id.profilenotificationslist);
        for (int i = 0; i < notifications.adapter.getCount(); i++) {
            Object row = notifications.adapter.getItem(i);
            if (row instanceof NotificationRowFactory && "S2".equals(((NotificationRowFactory) row).profile.get("id"))) {
                // A ListView only holds child views for its visible rows, so the adapter position
                // i is offset by the first visible position to find the row's view.
                View shown = rows.getChildAt(i - rows.getFirstVisiblePosition());
                // The row is checked unticked first, so the following click can only tick it and
                // the save adds a subscription.
                assertEquals(false, ((android.widget.CheckBox) shown.findViewById(R.id.subscrtiption)).isChecked());
                rows.performItemClick(shown, i, i);
            }
        }
        // Done sits in the action bar's custom view, not in the list, and it sends every row's
        // state to the server.
        holder.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // saved, and back from the list
        String personId = settings.app.personId;
        // This passes only when the server's subscribers attribute for S2 contains the person id,
        // a substring match on the attribute text, and the alert list has also left the front
        // container.
        NewsFixture.waitFor(() -> HomeCallsData.subscribers("S2").contains(personId) && !(top(holder) instanceof SettingsNotifications));
    }

    /** A subscription dropped on the server since the list was loaded: saving shows the server's fault. */
    @Test
    public void savingADroppedSubscriptionShowsTheFault() throws Exception {
        Settings settings = settingsAfterSignIn("hal", "hal-uni-1");
        FragmentHolder holder = (FragmentHolder) settings.getActivity();
        SettingsNotifications notifications = alertSettings(settings);
        // The S2 element is removed from its parent after the list has loaded, so the app still
        // shows S2 while the server no longer knows it.
        Element dropped = HomeCallsData.subscription("S2");
        dropped.getParent().remove(dropped);
        holder.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // The check waits for the exact message text, so any other error dialog leaves the wait
        // running.
        NewsFixture.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Unknown alert subscription S2".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void distanceUnitRowChangesTheUnit() throws Exception {
        Settings settings = settingsAfterSignIn("hal", "hal-uni-1");
        View row = settings.v.findViewById(R.id.llDistanceUnit);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        SettingsDistance distance = (SettingsDistance) top((FragmentHolder) settings.getActivity());
        // The metres radio button is the one expected to store "Kilometers" as the distanceSetting
        // value.
        distance.getView().findViewById(R.id.rb_disntance_metres).performClick();
        cmApp app = settings.app;
        // The app's defaults are polled because the change reaches them asynchronously. The
        // server's person record is checked only after that.
        NewsFixture.waitFor(() -> "Kilometers".equals(app.defaults.getProperty("distanceSetting")));
        assertEquals("Kilometers", BackendServer.text(BackendServer.person("personId", app.personId), "distanceSetting"));
    }

    /** A member of the app's own accounts (no MyProfile product) changes name and password from the details row. */
    @Test
    public void detailsRowUpdatesNameAndPassword() throws Exception {
        // appOnBackend returns the app object, which this test keeps so it can read firstName and
        // password later.
        cmApp app = SignInTestSupport.appOnBackend();
        FragmentHolder home = SignInTestSupport.memberSignInFromLauncher("fay.member@example.org", "fay-pass-1");
        // Idling lets the member sign-in's pending main-thread work finish before the Settings
        // link is tapped.
        NewsFixture.idle();
        Settings settings = (Settings) SignInTestSupport.tapHomeLink(home, "Settings");

        settings.v.findViewById(R.id.llPersonalDetails).performClick();
        SettingsProfile profile = (SettingsProfile) top(home);
        ((EditText) profile.getView().findViewById(R.id.firstname)).setText("Faye");
        ((EditText) profile.getView().findViewById(R.id.newpassword)).setText("fay-pass-2");
        home.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // Done with a new password opens a prompt. Its view is used directly as the EditText for
        // the current password.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("fay-pass-1");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is on the app's firstName, and by then both server fields and the app's stored
        // password are expected to hold the new values.
        NewsFixture.waitFor(() -> "Faye".equals(app.firstName));
        Element person = BackendServer.person("emailAddress", "fay.member@example.org");
        assertEquals("Faye", BackendServer.text(person, "firstName"));
        assertEquals("fay-pass-2", BackendServer.text(person, "password"));
        assertEquals("fay-pass-2", app.password);
    }

    @Test
    public void shareSendsTheOrganisationsTexts() throws Exception {
        Settings settings = settingsAfterSignIn("hal", "hal-uni-1");
        settings.v.findViewById(R.id.btnShare).performClick();
        NewsFixture.idle();
        // The dialog is looked up by tag in Settings' child fragment manager, so the idle before
        // it is needed to commit the dialog's transaction.
        ShareDialog share = (ShareDialog) settings.getChildFragmentManager().findFragmentByTag("_SHAREDIALOG");
        share.getView().findViewById(R.id.btnMessageEmail).performClick();
        Intent chooser = shadowOf(settings.getActivity()).getNextStartedActivity();
        // The e-mail button starts a chooser, and the mail itself is the intent carried in its
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Try the Campus app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The full text is passed as the assertion message so that a failure prints what was
        // actually sent.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("I use the Campus app for my timetable"));

        // shared again, via a social network: the organisation's post
        settings.v.findViewById(R.id.btnShare).performClick();
        NewsFixture.idle();
        // The dialog is looked up again by tag rather than through the earlier reference.
        share = (ShareDialog) settings.getChildFragmentManager().findFragmentByTag("_SHAREDIALOG");
        share.getView().findViewById(R.id.btnMessageSocial).performClick();
        Intent post = shadowOf(settings.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", post.getType());
        assertEquals("My timetable, news and maps in one app: https://play.example.org/store/apps/campus", post.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The terms dialog opens and its web view loads the organisation's terms page from the server. */
    @Test
    public void termsOfUseShowTheOrganisationsPage() throws Exception {
        Settings settings = settingsAfterSignIn("hal", "hal-uni-1");
        settings.v.findViewById(R.id.btnTermsOfUse).performClick();
        NewsFixture.idle();
        TermsOfUseDialog terms = (TermsOfUseDialog) settings.getChildFragmentManager().findFragmentByTag("_TERMSOFUSE");
        assertTrue(terms.getDialog().isShowing());
        String url = shadowOf((WebView) terms.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        // The expected URL is built from baseUrl(), so the test does not depend on the server's
        // port.
        assertEquals(BackendServer.baseUrl() + "/termsOfUse?orgCode=3141", url);
    }

    /**
     * This returns whatever fragment is in the front content container after idling, or null if it
     * is empty.
     */
    private static androidx.fragment.app.Fragment top(FragmentHolder holder) {
        NewsFixture.idle();
        return holder.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent);
    }

    /** The stand-in's alert subscriptions. */
    static final class HomeCallsData {
        /**
         * This returns the subscription's subscribers attribute, or null when no subscription has
         * that id.
         */
        static String subscribers(String id) {
            Element s = subscription(id);
            return s == null ? null : s.attributeValue("subscribers");
        }

        /**
         * The lookup walks every group's subscriptions in document order and returns the first
         * whose id element matches. It returns null if none does.
         */
        static Element subscription(String id) {
            for (Element group : BackendServer.data().element("alertSubscriptionGroups").elements("alertSubscriptionGroup")) {
                for (Element s : group.element("alertSubscriptions").elements("alertSubscription")) {
                    if (id.equals(s.elementText("id"))) {
                        return s;
                    }
                }
            }
            return null;
        }
    }
}
