package com.pelnobex.campusm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Job 9: the server no longer takes the stored password; the user enters the new one, the app
 * checks it with userLogin and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void newPasswordIsCheckedAndKept() throws Exception {
        cmApp app = (cmApp) RuntimeEnvironment.getApplication();
        app.defaults.setProperty("baseURL", BackendServer.start());
        app.personId = "1001";
        app.profileId = "10";
        app.email = "ann.student@example.org";
        app.password = "an-old-password";
        app.refreshState();
        FragmentHolder holder = Robolectric.buildActivity(FragmentHolder.class).setup().get();

        app.createPasswordPromptForStartupNotAuthorising(holder);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) app.alertDialog.findViewById(R.id.password)).setText("ann-pass-1");
        app.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && !"ann-pass-1".equals(app.password); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("ann-pass-1", app.password);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.alertDialog.isShowing());
    }
}
