/*
 * Robolectric test of the forgotten-password screen, reached from a guest's log-in screen. An
 * unknown address must produce a refusal dialog. A known one produces the sent-message dialog and
 * a mail in BackendServer.outbox, and confirming that dialog closes the screen.
 */
package com.pelnobex.campusm.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.pelnobex.campusm.keele.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** A guest's log-in screen, then forgotten password: an unknown address is refused, a known one gets a new password mailed. */
@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void guestGetsANewPasswordMailedToTheirAccount() throws Exception {
        SignInTestSupport.appOnBackend();
        SignInTestSupport.guestLogInFromLauncher().findViewById(R.id.forgotten).performClick();

        LoginForgottenPassword screen = SignInTestSupport.launch(LoginForgottenPassword.class, SignInTestSupport.awaitStarted(LoginForgottenPassword.class));
        ((EditText) screen.findViewById(R.id.email)).setText("nobody@example.org");
        screen.findViewById(R.id.forgotten).performClick();
        // The refusal message names the address entered. The dialog is dismissed before the second
        // address is tried.
        assertEquals("No account has the e-mail address nobody@example.org", SignInTestSupport.awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) screen.findViewById(R.id.email)).setText("gil.forgetful@example.org");
        screen.findViewById(R.id.forgotten).performClick();
        assertEquals(screen.getString(R.string.lp_messageSent_toEmail_withNewPassword), SignInTestSupport.awaitDialogMessage());
        // The last outbox entry is the newest mail, and its first line must address the known
        // account.
        String mail = BackendServer.outbox.get(BackendServer.outbox.size() - 1);
        assertTrue(mail.startsWith("To: gil.forgetful@example.org"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog must finish the screen; await polls until it does.
        SignInTestSupport.await("the screen to close", screen::isFinishing);
    }
}
