/*
 * Signs in a university account up to the tutorial with signInUpToTutorial, then checks the
 * pager's pages before going on. The first page is a WebView filled through loadDataWithBaseURL,
 * which is why its data is read from the shadow. pageThrough then taps Next until the activity
 * finishes, and the home screen must follow.
 */
package com.pelnobex.campusm.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.Tutorial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** After a sign-in, the intro tutorial shows the profile's pages (its guide's pages under the tutorial's code) until Done. */
@RunWith(RobolectricTestRunner.class)
public class TutorialPageTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void pagesOfTheProfilesTutorialAreShownUntilDone() throws Exception {
        SignInTestSupport.appOnBackend();
        TutorialPage tutorial = SignInTestSupport.signInUpToTutorial("hal", "hal-uni-1");
        // Two pages: the guide entries the server holds for this profile under the tutorial's
        // code.
        assertEquals(2, tutorial.pagerAdapter.getCount());
        Tutorial first = (Tutorial) tutorial.pagerAdapter.getItem(0);
        assertTrue(shadowOf((WebView) first.getView()).getLastLoadDataWithBaseURL().data.contains("<h1>Your app</h1>"));

        SignInTestSupport.pageThrough(tutorial);
        // The static flag is set once Done is tapped.
        assertTrue(cmApp.hasShowTutorialPage);
        SignInTestSupport.awaitStarted(FragmentHolder.class);
    }
}
