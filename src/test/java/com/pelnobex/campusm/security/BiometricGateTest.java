package com.pelnobex.campusm.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job 13: the device-credential gate: enabling it, passing it, and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class BiometricGateTest {

    @After
    public void authoriseAgain() {
        FragmentHolder.setNotAuthorisingOnStartUp(false);
        BackendServer.stop();
    }

    @Test
    public void userEnablesGateThenConfirmsAndLaterCancels() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        BiometricActivity.saveStartupBiometricSetting(app, BiometricActivity.BIOMETRIC_ENABLED);
        SharedPreferencesHelper.saveBoolean(app, BiometricActivity.BIOMETRICS_FIRSTRUN, true);

        BiometricActivity gate = SignInTestSupport.launch(BiometricActivity.class, new Intent(app, BiometricActivity.class));
        gate.findViewById(R.id.btnEnableBiometrics).performClick();
        Intent confirm = shadowOf(gate).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
        shadowOf(gate).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(gate.isFinishing());
        assertEquals(BiometricActivity.USER_BIOMETRIC_ENABLED, BiometricActivity.getUserBiometricSetting(app));
        assertTrue(BiometricActivity.getUserAuthenticationStatus(app));

        // Next start: the prompt comes at once; cancelling it asks for the sign-in instead.
        BiometricActivity again = SignInTestSupport.launch(BiometricActivity.class, new Intent(app, BiometricActivity.class));
        Intent prompt = shadowOf(again).getNextStartedActivityForResult().intent;
        shadowOf(again).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        SignInTestSupport.await("the sign-in to be asked for", FragmentHolder::isNotAuthorisingOnStartUp);
        assertTrue(again.isFinishing());
    }
}