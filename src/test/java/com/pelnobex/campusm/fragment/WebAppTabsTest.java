/*
 * Checks that a web app whose tool bar has two pages shows them as tabs, and that tapping a tab
 * loads that page's HTML into the same WebView. The search page's external link must open the
 * in-app browser, which hides the tabs. After Back, both tabs must return with Search still
 * selected, and a tap on the first tab must still switch pages. The backend and the database
 * helper are reset after each test.
 */
package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.util.TestDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A web app whose tool bar has two pages shows them as tabs, and a tap on a tab shows its page. */
@RunWith(RobolectricTestRunner.class)
public class WebAppTabsTest {

    @After
    public void stop() throws Exception {
        BackendServer.stop();
        // Clears the database helper kept from this test, so the next test's app starts without
        // it.
        TestDatabase.forget();
    }

    /**
     * Gives the HTML of the last loadDataWithBaseURL call, or "" before any, so await's contains
     * checks stay false instead of throwing NullPointerException.
     */
    static String shown(WebApp webApp) {
        return shadowOf(webApp.webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(webApp.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void bothTabsShownAndATapSwitchesThePage() throws Exception {
        SignInTestSupport.appOnBackend();
        FragmentHolder home = SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
        SignInTestSupport.tapTile(home, "Library");
        // Looks the fragment up by its container, so this fails if anything other than a WebApp is
        // the front content.
        WebApp library = (WebApp) home.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent);
        SignInTestSupport.await("the library's page", () -> shown(library).contains("Hello Hal."));

        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        // Tab 1 is the second tool-bar page; tab 0 is the Library page itself.
        assertEquals("Search", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        SignInTestSupport.await("the search page", () -> shown(library).contains("<h1>Search: </h1>"));

        // the search page's link out opens the in-app browser over it, then Back: both tabs again, Search still chosen, and a tap still switches
        WebAppJobsTest.page(library, WebAppJobsTest.link(shown(library), "https://catalogue\\.example\\.org/"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent) instanceof Browser);
        assertEquals(View.GONE, tabs.getVisibility());
        // Sends the Back key through the activity's key handling, not onBackPressed, so the key
        // path is what is tested.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idles so the fragment change started by Back has run before the tab bar is read.
        NewsFixture.idle();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        // The selection made before the browser opened must survive; 0 here would mean the tabs
        // were rebuilt with defaults.
        assertEquals(1, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();
        SignInTestSupport.await("the library's page again", () -> shown(library).contains("<h1>Library</h1>"));
    }
}
