package com.pelnobex.campusm.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.profile.SelectProfileGroup;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * J1, J4, J5: the first start lists the groups; a visitor is set up anonymously and reaches home;
 * started again after a sign-in, Main goes straight home.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunAnonymousTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void visitorIsSetUpAndReachesHome() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        Robolectric.buildActivity(Main.class).setup();

        SelectProfileGroup groups = SignInTestSupport.launch(SelectProfileGroup.class, SignInTestSupport.awaitStarted(SelectProfileGroup.class));
        LinearLayout list = groups.findViewById(R.id.profilelist);
        assertEquals(7, list.getChildCount());
        View visitors = list.getChildAt(1);
        visitors.performClick();

        SignInTestSupport.passTutorial();
        Intent home = SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertNotNull(home);
        assertEquals("20", app.profileId);
        assertNotNull(app.personId);
        assertNotNull(BackendServer.person("personId", app.personId));
    }

    @Test
    public void relaunchAfterSignInGoesStraightHome() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        app.profileId = "10";
        assertTrue(app.doSetup(null, "", "", "ann.student@example.org", "ann-pass-1", Boolean.TRUE, Boolean.FALSE));
        assertTrue(app.doStartup(null, false, true));
        app.saveState();
        // a new process: what the app holds comes back from what it saved
        app.personId = null;
        app.profileId = null;
        app.startupData = null;

        Robolectric.buildActivity(Main.class).setup();
        Intent home = SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertNotNull(home);
        assertEquals("10", app.profileId);
        assertEquals(BackendServer.person("emailAddress", "ann.student@example.org").elementText("personId"), app.personId);
        assertNotNull(app.startupData);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
