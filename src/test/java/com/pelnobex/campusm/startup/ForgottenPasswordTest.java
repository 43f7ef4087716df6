package com.pelnobex.campusm.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** Job 7: forgotten password, for an unknown and a known address. */
@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void newPasswordIsMailedToKnownAddressOnly() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        LoginForgottenPassword screen = SignInTestSupport.launch(LoginForgottenPassword.class, new Intent(app, LoginForgottenPassword.class));
        ((EditText) screen.findViewById(R.id.email)).setText("nobody@example.org");
        screen.findViewById(R.id.forgotten).performClick();
        assertEquals("No account has the e-mail address nobody@example.org", SignInTestSupport.awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) screen.findViewById(R.id.email)).setText("gil.forgetful@example.org");
        screen.findViewById(R.id.forgotten).performClick();
        assertEquals(screen.getString(R.string.lp_messageSent_toEmail_withNewPassword), SignInTestSupport.awaitDialogMessage());
        String mail = BackendServer.outbox.get(BackendServer.outbox.size() - 1);
        assertTrue(mail.startsWith("To: gil.forgetful@example.org"));
    }
}
