package com.pelnobex.campusm.activity.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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

/** Job 6: a guest signs in to an existing account; a guest registers (updatePerson). */
@RunWith(RobolectricTestRunner.class)
public class GuestAccountTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    private cmApp guest() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        app.doGetListProfiles(null);
        app.profileId = "20";
        app.doSetupAnonUser(null);
        return app;
    }

    @Test
    public void guestSignsInToExistingAccount() throws Exception {
        cmApp app = guest();
        Intent intent = new Intent(app, LoginFromAnonUser.class).putExtra("selectProfileID", "20");
        LoginFromAnonUser login = SignInTestSupport.launch(LoginFromAnonUser.class, intent);
        ((EditText) login.findViewById(R.id.email)).setText("eve.visitor@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("eve-pass-1");
        login.findViewById(R.id.login).performClick();

        SignInTestSupport.passTutorial();
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("1101", app.personId);
        assertEquals("20", app.profileId);
        assertEquals("Eve", app.firstName);
    }

    @Test
    public void guestRegistersAfterAcceptingTerms() throws Exception {
        cmApp app = guest();
        String guestId = app.personId;
        Intent intent = new Intent(app, TermAndConditionUse.class).putExtra("selectProfileID", "20");
        TermAndConditionUse terms = SignInTestSupport.launch(TermAndConditionUse.class, intent);
        terms.findViewById(R.id.acceptcontactContainer).performClick();
        RegisterAnonUser register = SignInTestSupport.launch(RegisterAnonUser.class, SignInTestSupport.awaitStarted(RegisterAnonUser.class));
        ((EditText) register.findViewById(R.id.firstname)).setText("Gus");
        ((EditText) register.findViewById(R.id.lastname)).setText("Guest");
        ((EditText) register.findViewById(R.id.email)).setText("gus.guest@example.org");
        ((EditText) register.findViewById(R.id.newpassword)).setText("gus-pass-1");
        register.findViewById(R.id.register).performClick();

        assertEquals(register.getString(R.string.lp_register_successfully), SignInTestSupport.awaitDialogMessage());
        assertEquals("gus.guest@example.org", app.email);
        assertEquals(guestId, BackendServer.text(BackendServer.person("emailAddress", "gus.guest@example.org"), "personId"));
    }
}
