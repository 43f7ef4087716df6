/*
 * Covers two ways out of the guest state from the guest log-in screen opened from the launcher:
 * signing in to an existing member account, and registering after accepting the terms. Each test
 * starts the app on BackendServer, and the server is stopped afterwards. Success is judged by the
 * ids and name held on cmApp and, for registration, by the person the server stores.
 */
package com.pelnobex.campusm.activity.login;

import static org.junit.Assert.assertEquals;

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

/** From a guest's log-in screen, a guest signs in to an existing account; a guest registers (updatePerson). */
@RunWith(RobolectricTestRunner.class)
public class GuestAccountTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void guestSignsInToExistingAccount() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        LoginFromAnonUser login = SignInTestSupport.guestLogInFromLauncher();
        ((EditText) login.findViewById(R.id.email)).setText("fay.member@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("fay-pass-1");
        // After the tutorial is passed, the home screen must start before the app's fields are
        // read.
        login.findViewById(R.id.login).performClick();

        SignInTestSupport.passTutorial();
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("1102", app.personId);
        assertEquals("70", app.profileId);
        assertEquals("Fay", app.firstName);
    }

    @Test
    public void guestRegistersAfterAcceptingTerms() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        LoginFromAnonUser login = SignInTestSupport.guestLogInFromLauncher();
        // The guest's person id is read before registering.
        String guestId = app.personId;
        login.findViewById(R.id.register).performClick();
        TermAndConditionUse terms = SignInTestSupport.launch(TermAndConditionUse.class, SignInTestSupport.awaitStarted(TermAndConditionUse.class));
        // Accepting the contact terms leads on to the registration screen, which is awaited next.
        terms.findViewById(R.id.acceptcontactContainer).performClick();
        RegisterAnonUser register = SignInTestSupport.launch(RegisterAnonUser.class, SignInTestSupport.awaitStarted(RegisterAnonUser.class));
        ((EditText) register.findViewById(R.id.firstname)).setText("Gus");
        ((EditText) register.findViewById(R.id.lastname)).setText("Guest");
        ((EditText) register.findViewById(R.id.email)).setText("gus.guest@example.org");
        ((EditText) register.findViewById(R.id.newpassword)).setText("gus-pass-1");
        register.findViewById(R.id.register).performClick();

        // The registered guest goes on to the chosen profile's home.
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("70", app.profileId);
        // The server's person with the registered email must carry the guest's earlier id, so
        // registering updates the guest's person rather than giving a new id.
        assertEquals(guestId, BackendServer.text(BackendServer.person("emailAddress", "gus.guest@example.org"), "personId"));
    }
}
