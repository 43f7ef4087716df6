/*
 * Takes a university group through its terms to the LDAP sign-in screen and tries, in order, no
 * password, a wrong one, a good one with the server down, and the good one again with the server
 * up. Each failure must leave the user on the screen able to retry, and the last try must reach
 * home with the account's profile and email.
 */
package com.pelnobex.campusm.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A university group through its terms to the LDAP sign-in; empty, wrong and good passwords. */
@RunWith(RobolectricTestRunner.class)
public class UniversityLoginTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void universityAccountSignsInThroughTermsToHome() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.chooseSignInGroup(0);
        SetupUniversityCredentials login = SignInTestSupport.launch(SetupUniversityCredentials.class, SignInTestSupport.awaitStarted(SetupUniversityCredentials.class));

        ((EditText) login.findViewById(R.id.email)).setText("hal");
        login.findViewById(R.id.login).performClick();
        // With only the username filled in, the screen answers with the enter-your-password
        // dialog.
        assertEquals(login.getString(R.string.lp_enter_your_password), SignInTestSupport.awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) login.findViewById(R.id.password)).setText("not-her-password");
        login.findViewById(R.id.login).performClick();
        // Waits for a showing alert whose title is the incorrect user or password message.
        SignInTestSupport.await("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && login.getString(R.string.lp_incorrect_user_or_password).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // with the backend out of reach the progress dialog closes, so the user can try again
        BackendServer.stop();
        ((EditText) login.findViewById(R.id.password)).setText("hal-uni-1");
        login.findViewById(R.id.login).performClick();
        // With the server stopped, the progress dialog must close rather than stay up.
        SignInTestSupport.await("the progress dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        BackendServer.start();

        // The good password is still typed in, so this click retries it against the restarted
        // server.
        login.findViewById(R.id.login).performClick();
        SignInTestSupport.passTutorial();
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("10", app.profileId);
        assertEquals("hal.student@example.org", app.email);
    }
}
