/*
 * Checks that both routes to the About page, the home screen link and the Settings About row, end
 * on a GuideWeb fragment whose "itemHTML" argument holds the About heading. Both tests share
 * signIn, which starts the app on the backend, signs in from the launcher and runs the scheduled
 * jobs so the guide is stored, and assertAboutPage, which checks the page that opened.
 */
package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The About page (the guide page of the profile's aboutMenu code), from the home screen and from the settings after a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    /** Hal signed in, with the guide the sign-in downloads. */
    private static FragmentHolder signIn() throws Exception {
        SignInTestSupport.appOnBackend();
        FragmentHolder home = SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
        // Runs the downloads the sign-in queued; the About page's HTML comes from the guide those
        // downloads store.
        SignInTestSupport.runScheduledJobs();
        return home;
    }

    private static void assertAboutPage(Fragment page) {
        // The fragment's string form is the failure message, so a wrong screen names itself;
        // String.valueOf also copes with null.
        assertTrue(String.valueOf(page), page instanceof GuideWeb);
        String html = page.getArguments().getString("itemHTML");
        assertTrue(html, html.contains("<h1>About this app</h1>"));
    }

    @Test
    public void homeAboutLinkOpensTheAboutPage() throws Exception {
        assertAboutPage(SignInTestSupport.tapHomeLink(signIn(), "About"));
    }

    @Test
    public void settingsAboutRowOpensTheAboutPage() throws Exception {
        FragmentHolder home = signIn();
        Settings settings = (Settings) SignInTestSupport.tapHomeLink(home, "Settings");
        settings.v.findViewById(R.id.btnAbout).performClick();
        // Lets the click's fragment transaction finish before the front content container is read.
        NewsFixture.idle();
        assertAboutPage(home.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent));
    }
}
