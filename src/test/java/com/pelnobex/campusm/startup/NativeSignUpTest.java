/*
 * Drives the app from the launcher against a local BackendServer. SignInTestSupport does the
 * steps: it points the app at the server, taps the profile group at index 6 and catches each
 * activity the app starts. awaitStarted finds the start and launch builds the activity from that
 * intent. Both tests then pass the tutorial and wait for the FragmentHolder home screen before
 * checking the ids the app kept. Each test starts its own server and the @After stops it.
 */
package com.pelnobex.campusm.startup;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A members' group opens the e-mail sign-in (LoginUserInput); a new user signs up through its terms; an existing one signs in. */
@RunWith(RobolectricTestRunner.class)
public class NativeSignUpTest {

    /**
     * Runs after each test, so the next test's appOnBackend can start a fresh server.
     */
    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void newUserSignsUpThroughTerms() throws Exception {
        // Also marks the network as online and clears the app's stored startup data, so no profile
        // from an earlier test is picked up.
        cmApp app = SignInTestSupport.appOnBackend();
        // Index 6 is zero-based: the seventh row of the profile list.
        SignInTestSupport.chooseGroup(6);
        LoginUserInput login = SignInTestSupport.launch(LoginUserInput.class, SignInTestSupport.awaitStarted(LoginUserInput.class));
        // With no e-mail or password typed, Login shows the dialog asking for an e-mail.
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.lp_enter_email), SignInTestSupport.awaitDialogMessage());

        // Register goes on to the terms screen and not to the server.
        login.findViewById(R.id.register).performClick();
        LoginTermsOfUse terms = SignInTestSupport.launch(LoginTermsOfUse.class, SignInTestSupport.awaitStarted(LoginTermsOfUse.class));
        terms.findViewById(R.id.acceptcontactContainer).performClick();
        LoginNativeSetupUser setup = SignInTestSupport.launch(LoginNativeSetupUser.class, SignInTestSupport.awaitStarted(LoginNativeSetupUser.class));
        ((EditText) setup.findViewById(R.id.firstname)).setText("Meg");
        ((EditText) setup.findViewById(R.id.lastname)).setText("Member");
        ((EditText) setup.findViewById(R.id.email)).setText("meg.member@example.org");
        ((EditText) setup.findViewById(R.id.password)).setText("meg-pass-1");
        // Sends the form; the server keeps a new person under this e-mail.
        setup.findViewById(R.id.setup).performClick();

        SignInTestSupport.passTutorial();
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        // The server's reply has set both ids on cmApp, so the activity need not be inspected.
        assertEquals("70", app.profileId);
        // The person id the app keeps must match the record the server stored for the e-mail typed
        // above.
        assertEquals(app.personId, BackendServer.text(BackendServer.person("emailAddress", "meg.member@example.org"), "personId"));
    }

    @Test
    public void memberSignsInWithEmailAndPassword() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.chooseGroup(6);
        LoginUserInput login = SignInTestSupport.launch(LoginUserInput.class, SignInTestSupport.awaitStarted(LoginUserInput.class));
        ((EditText) login.findViewById(R.id.email)).setText("fay.member@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // A wrong password shows the server's message in a dialog, and the same screen stays
        // usable for the retry.
        assertEquals("Not authorised", SignInTestSupport.awaitDialogMessage());

        ((EditText) login.findViewById(R.id.password)).setText("fay-pass-1");
        // Same fields with the right password; no new activity is launched in between.
        login.findViewById(R.id.login).performClick();
        SignInTestSupport.passTutorial();
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("1102", app.personId);
    }
}
