package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridView;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentMenuItem;
import com.pelnobex.campusm.startup.SignInTestSupport;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * After a sign-in, the dashboard page says it is ready and gets the app's state; a
 * tile's link opens its screen, which is kept as a recent item of the profile (once, however often
 * it is opened); back on the home screen, the recents pane (the action bar's home button) opens it again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWebTest {

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void pageGetsStateAndRecentTileReopens() throws Exception {
        NewsFixture f = new NewsFixture();
        f.signIn("hal", "hal-uni-1");
        WebView webView = f.home().webView;
        // a message without a type, or with a parameter without a value, does no harm
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "campusm://message?setState=cb");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "campusm://message?type=ready&setState");
        // A ready message with setState=cb is answered by evaluating cb with the app's state as
        // JSON.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "campusm://message?type=ready&setState=cb");
        String state = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(state, state.startsWith("javascript:cb({"));
        assertTrue(state, state.contains("\"personID\":\"" + f.app.personId + "\""));
        assertTrue(state, state.contains("\"menuRefCode\":\"ALERT\""));

        // the tile opened twice is kept once
        for (int i = 0; i < 2; i++) {
            SignInTestSupport.tapTile(f.holder, "Alerts");
            assertTrue(f.top() instanceof Alerts);
            // Back from Alerts must return to the dashboard before the tile is opened again.
            f.holder.onBackPressed();
            assertTrue(f.top() instanceof HomeWeb);
        }

        // The action bar's home button opens the pane in fvBackContent that holds the recents.
        shadowOf(f.holder).clickMenuItem(android.R.id.home);
        NewsFixture.idle();
        Recents recents = ((UnderMenu) f.holder.getSupportFragmentManager().findFragmentById(R.id.fvBackContent)).recents;
        // The home entry comes first, then Alerts once, even though it was opened twice.
        assertEquals(2, recents.recentMenuItems.size());
        assertEquals("_HOME", ((RecentMenuItem) recents.recentMenuItems.get(0)).getMCode());
        assertEquals("Alerts", ((RecentMenuItem) recents.recentMenuItems.get(1)).getDesc());
        ((GridView) recents.getView().findViewById(R.id.gvItems)).performItemClick(null, 1, 1);
        assertTrue(f.top() instanceof Alerts);
    }
}
