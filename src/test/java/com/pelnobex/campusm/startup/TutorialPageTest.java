package com.pelnobex.campusm.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.Tutorial;
import com.pelnobex.campusm.keele.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job 10: the intro tutorial shows the profile's pages (fragment.Tutorial) and Done ends it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialPageTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void pagesOfTheProfilesTutorialAreShownUntilDone() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        app.doGetListProfiles(null);
        app.profileId = "40";
        app.dh.insertTutorial("<p>Welcome to campus</p>", false, 1, "TUT-SSO");
        app.dh.insertTutorial("<p>Your timetable</p>", false, 2, "TUT-SSO");

        TutorialPage tutorial = SignInTestSupport.launch(TutorialPage.class, new Intent(app, TutorialPage.class));
        assertEquals(2, tutorial.pagerAdapter.getCount());
        Tutorial first = (Tutorial) tutorial.pagerAdapter.getItem(0);
        assertEquals("<p>Welcome to campus</p>", shadowOf((WebView) first.getView()).getLastLoadDataWithBaseURL().data);

        tutorial.nextView.performClick();
        SignInTestSupport.await("the second page", () -> tutorial.viewPager.getCurrentItem() == 1);
        tutorial.nextView.performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(cmApp.hasShowTutorialPage);
    }
}