package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
        TestDatabase.forget();
    }

    static String shown(WebApp webApp) {
        return shadowOf(webApp.webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(webApp.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void bothTabsShownAndATapSwitchesThePage() throws Exception {
        SignInTestSupport.appOnBackend();
        FragmentHolder home = SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
        SignInTestSupport.tapTile(home, "Library");
        WebApp library = (WebApp) home.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent);
        SignInTestSupport.await("the library's page", () -> shown(library).contains("Hello Hal."));

        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        SignInTestSupport.await("the search page", () -> shown(library).contains("<h1>Search: </h1>"));
    }
}
