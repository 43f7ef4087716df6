/*
 * Robolectric tests of what a later launch does with the server's answers. Each test signs in,
 * edits the backend's XML in place, calls launchAgain and checks the dialog or screen that
 * results. The cases are a minimum version that sends the user to the store page, a forced
 * sign-out, a changed password that sends a university user back to SetupUniversityCredentials,
 * and a changed member password handled by a prompt alone. assertNoScreenOpened drains the started
 * intents and accepts BiometricActivity as the only explicit one.
 */
package com.pelnobex.campusm.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.profile.SetupUniversityCredentials;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.security.BiometricActivity;
import com.pelnobex.campusm.util.DataHelper;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** A later launch goes home and syncs with the server there: its upgrade and sign-out requests, a password it no longer takes. */
@RunWith(RobolectricTestRunner.class)
public class LaterLaunchTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void laterLaunchesShowTheServersUpgradeThenSignOut() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");

        // The minimum version here must lie above the app's, so the startup sync shows the
        // old-version dialog, found by its title as DataHelper resolves it.
        BackendServer.data().element("androidMinimumVersion").setText("99.0");
        SignInTestSupport.launchAgain();
        AlertDialog upgrade = SignInTestSupport.awaitDialogTitled(DataHelper.getDatabaseString(app.getString(R.string.lp_oldVersion)));
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each poll pops the next started activity, so screens started earlier are passed over
        // until an ACTION_VIEW of androidMarketplaceUrl arrives.
        SignInTestSupport.await("the store's page", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) && app.androidMarketplaceUrl.equals(next.getDataString());
        });

        // The minimum is lowered again so the upgrade dialog doesn't come first. forceLogout set
        // to Y on the person must then bring the forced sign-out dialog.
        BackendServer.data().element("androidMinimumVersion").setText("1.0");
        BackendServer.person("emailAddress", "hal.student@example.org").addElement("forceLogout").setText("Y");
        SignInTestSupport.launchAgain();
        SignInTestSupport.awaitDialogTitled(DataHelper.getDatabaseString(app.getString(R.string.lp_forcelogout)));
    }

    @Test
    public void universityUserRefusedAtALaterLaunchSignsInAgainOnTheUniversityScreen() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
        SignInTestSupport.launch(BiometricActivity.class, SignInTestSupport.awaitStarted(BiometricActivity.class))
                .findViewById(R.id.btnSkipBiometrics).performClick();
        // a sign-in on another device: the university password changed, the app's account password with it
        BackendServer.person("emailAddress", "hal.student@example.org").element("password").setText("other-device-1");
        // Both the university record and the app's directory account change, so the stored
        // password is refused and only hal-uni-2 is taken on the sign-in screen.
        accountOf("hal").element("password").setText("hal-uni-2");

        SignInTestSupport.launchAgain();
        Intent again = SignInTestSupport.awaitStarted(SetupUniversityCredentials.class);
        assertTrue(again.getBooleanExtra(SetupUniversityCredentials.LOGIN_FOR_BIOMETRIC_AUTHENTICATION, false));
        SetupUniversityCredentials login = SignInTestSupport.launch(SetupUniversityCredentials.class, again);
        ((EditText) login.findViewById(R.id.email)).setText("hal");
        ((EditText) login.findViewById(R.id.password)).setText("hal-uni-2");
        login.findViewById(R.id.login).performClick();
        // Done once the screen has finished and start-up authorisation has ended. No dialog may be
        // left showing and no other screen opened.
        SignInTestSupport.await("the sign-in taken", () -> login.isFinishing() && !FragmentHolder.isNotAuthorisingOnStartUp());
        assertTrue(app.alertDialog == null || !app.alertDialog.isShowing());
        assertNoScreenOpened(app);
    }

    @Test
    public void chosenOrganisationsMemberRefusedAtALaterLaunchGetsThePasswordPromptOnly() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.chooseOrganisation(app, "north");
        SignInTestSupport.memberSignInFromLauncher("kit.member@northfield.example.org", "kit-pass-1");
        // The server's password changes after the member signs in, so the stored one is refused at
        // the next launch.
        BackendServer.person("emailAddress", "kit.member@northfield.example.org").element("password").setText("kit-pass-2");

        ActivityController<FragmentHolder> home = SignInTestSupport.launchAgain();
        String title = DataHelper.getDatabaseString(app.getString(R.string.lp_password_change));
        AlertDialog prompt = SignInTestSupport.awaitDialogTitled(title);
        // Drains the screens the launch itself started, so the later check sees only what the
        // pause and resume open.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the launch opened
        }
        // back to the app while the prompt is up: no other sign-in screen
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNoScreenOpened(app);
        // The same prompt is still the latest dialog, so the resume raised none of its own.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) prompt.findViewById(R.id.password)).setText("kit-pass-1");
        // The old password is refused, and a new dialog with the same title replaces the prompt.
        // Waiting for a different instance first keeps awaitDialogTitled from returning the old
        // one.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInTestSupport.await("the prompt again", () -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        AlertDialog again = SignInTestSupport.awaitDialogTitled(title);
        ((EditText) again.findViewById(R.id.password)).setText("kit-pass-2");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // taken under the chosen organisation's code
        SignInTestSupport.await("the password taken", () -> !FragmentHolder.isNotAuthorisingOnStartUp() && !again.isShowing());
        assertEquals("kit-pass-2", app.password);
        assertNoScreenOpened(app);
    }

    /** None of the app's screens was started (the system's permission requests and the launch's device check, which closes at once unless the user turned it on, aside). */
    private static void assertNoScreenOpened(cmApp app) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents with no component, such as the system's permission requests, are skipped.
            // Any explicit intent must name BiometricActivity.
            if (next.getComponent() != null) {
                assertEquals(BiometricActivity.class.getName(), next.getComponent().getClassName());
            }
        }
    }

    /**
     * Returns the first directory account whose username text matches, and fails the test with an
     * AssertionError when none does.
     */
    private static Element accountOf(String username) {
        for (Element account : BackendServer.data().element("directory").elements("account")) {
            if (username.equals(account.elementText("username"))) {
                return account;
            }
        }
        throw new AssertionError("no account " + username);
    }
}
