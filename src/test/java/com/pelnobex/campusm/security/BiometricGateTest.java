/*
 * Robolectric test of BiometricActivity as a device-credential gate, with the KeyguardManager
 * shadow reporting a secure device. After sign-in, the offer screen is enabled by answering
 * RESULT_OK to the confirm-credential request it starts, which closes it. The next launch opens
 * the gate at once. A RESULT_CANCELED answer closes it, and SetupUniversityCredentials appears
 * with the username filled in. Signing out there goes through a confirmation dialog and the logout
 * WebView's page, and ends with Main leading to SelectProfileGroup.
 */
package com.pelnobex.campusm.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.profile.SelectProfileGroup;
import com.pelnobex.campusm.activity.profile.SetupUniversityCredentials;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.Main;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/**
 * The device-credential gate: offered after the first sign-in, asked for at the next launch; a
 * cancelled check asks for the group's sign-in again, and signing out there goes back to the groups.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricGateTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void gateIsOfferedThenAskedForAndCancellingLeadsToSignInAgain() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        // the device has a screen lock
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");

        BiometricActivity offer = SignInTestSupport.launch(BiometricActivity.class, SignInTestSupport.awaitStarted(BiometricActivity.class));
        // The offer stays open because the shadow reports a secure device.
        assertFalse(offer.isFinishing());
        offer.findViewById(R.id.btnEnableBiometrics).performClick();
        // Enabling must start the system's confirm-credential screen for a result. receiveResult
        // hands back the answer as if the user had confirmed.
        Intent confirm = shadowOf(offer).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
        shadowOf(offer).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(offer.isFinishing());

        // The next launch asks at once; the user cancels.
        ActivityController<FragmentHolder> home = SignInTestSupport.launchAgain();
        BiometricActivity gate = SignInTestSupport.launch(BiometricActivity.class, SignInTestSupport.awaitStarted(BiometricActivity.class));
        // Home is paused while the gate is in front and resumed only after the cancel, as when it
        // returns to the front; the sign-in screen is awaited after that.
        home.pause();
        Intent prompt = shadowOf(gate).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, prompt.getAction());
        shadowOf(gate).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        assertTrue(gate.isFinishing());
        home.resume();

        // The university group's sign-in, for this user, who signs out there.
        SetupUniversityCredentials signIn = SignInTestSupport.launch(SetupUniversityCredentials.class,
                SignInTestSupport.awaitStarted(SetupUniversityCredentials.class));
        assertEquals("hal", ((EditText) signIn.findViewById(R.id.email)).getText().toString());
        // Triggers the logout menu item directly; the dialog it raises is then checked by its
        // message.
        shadowOf(signIn).getOptionsMenu().performIdentifierAction(R.id.action_logout, 0);
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(signIn.getString(R.string.lp_areYouSure_youWantto_logoutofApp), String.valueOf(shadowOf(sure).getMessage()));
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The blank page at the web host finishes loading, as the WebView reports it.
        WebView logout = signIn.findViewById(R.id.logoutwebview);
        // Robolectric's WebView shadow loads nothing and fires no callbacks. So once the client is
        // set, its onPageFinished is called by hand with the base URL of the last
        // loadDataWithBaseURL.
        SignInTestSupport.await("the blank page", () -> shadowOf(logout).getWebViewClient() != null);
        shadowOf(logout).getWebViewClient().onPageFinished(logout, shadowOf(logout).getLastLoadDataWithBaseURL().baseUrl);

        // The sign-out started Main. Building it with setup runs its startup, which must then open
        // the group list.
        Robolectric.buildActivity(Main.class, SignInTestSupport.awaitStarted(Main.class)).setup();
        SignInTestSupport.awaitStarted(SelectProfileGroup.class);
    }
}
