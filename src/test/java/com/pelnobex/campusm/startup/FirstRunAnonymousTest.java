/*
 * Robolectric test of a first launch. Main opens SelectProfileGroup, whose list must hold seven
 * entries; tapping the second and passing the tutorial reaches FragmentHolder. The app must then
 * hold profile "20" and a person id that the backend also knows.
 */
package com.pelnobex.campusm.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
 * J1, J4, J5: the first start lists the groups; a visitor is set up anonymously and reaches home.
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
        // The visitors entry is picked by its position alone, so reordering the groups changes
        // which entry is tapped.
        assertEquals(7, list.getChildCount());
        View visitors = list.getChildAt(1);
        visitors.performClick();

        SignInTestSupport.passTutorial();
        Intent home = SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertNotNull(home);
        assertEquals("20", app.profileId);
        assertNotNull(app.personId);
        // The person id must also exist on the backend, so the anonymous set-up registered it
        // there.
        assertNotNull(BackendServer.person("personId", app.personId));
    }
}
