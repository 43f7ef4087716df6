package com.pelnobex.campusm.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.Main;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** Job 12: signing out from the re-authorisation screen. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @After
    public void authoriseAgain() {
        FragmentHolder.setNotAuthorisingOnStartUp(false);
        BackendServer.stop();
    }

    @Test
    public void signOutFromReauthorisationForgetsTheUser() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        app.doGetListProfiles(null);
        app.profileId = "10";
        app.doSetup(null, "Ann", "Student", "hal.student@example.org", "reauth-1", true, false);
        app.doStartup(null, false, true);
        String personId = app.personId;
        FragmentHolder.setNotAuthorisingOnStartUp(true);

        SetupUniversityCredentials screen = SignInTestSupport.launch(SetupUniversityCredentials.class,
                new Intent(app, SetupUniversityCredentials.class).putExtra("profileGroupIndex", 0));
        shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.action_logout, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.lp_areYouSure_youWantto_logoutofApp), String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The blank page at the web host finishes loading, as the WebView reports it.
        WebView logout = screen.findViewById(R.id.logoutwebview);
        SignInTestSupport.await("the blank page", () -> shadowOf(logout).getWebViewClient() != null);
        shadowOf(logout).getWebViewClient().onPageFinished(logout, app.startupData.get("webHost"));

        SignInTestSupport.awaitStarted(Main.class);
        assertNull(app.personId);
        SignInTestSupport.await("the server's sign-out", () -> BackendServer.person("personId", personId).element("deviceToken") == null);
    }
}
