package com.pelnobex.campusm.startup;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A later launch goes home and syncs with the server there: its upgrade and sign-out requests, a password it no longer takes. */
@RunWith(RobolectricTestRunner.class)
public class LaterLaunchTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void laterLaunchesShowTheServersUpgradeThenSignOut() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");

        BackendServer.data().element("androidMinimumVersion").setText("99.0");
        SignInTestSupport.launchAgain();
        AlertDialog upgrade = SignInTestSupport.awaitDialogTitled(DataHelper.getDatabaseString(app.getString(R.string.lp_oldVersion)));
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInTestSupport.await("the store's page", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) && app.androidMarketplaceUrl.equals(next.getDataString());
        });

        BackendServer.data().element("androidMinimumVersion").setText("1.0");
        BackendServer.person("emailAddress", "hal.student@example.org").addElement("forceLogout").setText("Y");
        SignInTestSupport.launchAgain();
        SignInTestSupport.awaitDialogTitled(DataHelper.getDatabaseString(app.getString(R.string.lp_forcelogout)));
    }

    @Test
    public void laterLaunchAsksForThePasswordTheServerNowHas() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
        Element password = BackendServer.person("emailAddress", "hal.student@example.org").element("password");
        password.setText("hal-changed-1");

        SignInTestSupport.launchAgain();
        AlertDialog prompt = SignInTestSupport.awaitDialogTitled(DataHelper.getDatabaseString(app.getString(R.string.lp_password_change)));
        ((EditText) prompt.findViewById(R.id.password)).setText("hal-changed-1");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInTestSupport.await("the password taken", () -> !FragmentHolder.isNotAuthorisingOnStartUp() && !prompt.isShowing());
    }
}
