package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentMenuItem;
import com.pelnobex.campusm.recent.RecentProfile;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Job 5: a tile opened from the home page is kept as a recent item of the profile; tapping it in
 * the recents pane opens it again.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsTest {

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void recentMenuItemReopens() throws Exception {
        HomeFixture f = new HomeFixture();
        f.signIn();
        WebView webView = f.home().webView;
        // the page says it is ready, then a tile is tapped
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "campusm://message?type=ready&setState=cb");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "campusm://menu?menucode=102");
        assertTrue(f.top() instanceof Alerts);
        f.holder.forceHomeScreenOnTop();
        NewsFixture.idle();

        UnderMenu under = (UnderMenu) f.holder.getSupportFragmentManager().findFragmentById(R.id.fvBackContent);
        Recents recents = under.recents;
        // the profile as the sign-in keeps it among the recent ones
        RecentProfile profile = new RecentProfile();
        profile.setProfileID("10");
        profile.setDate(System.currentTimeMillis());
        profile.setDesc(f.app.getProfileDescriptionByProfileID("10"));
        f.app.getRecentManager().insertRecentProfile(profile);
        recents.refreshItems();
        NewsFixture.idle();
        assertEquals("_HOME", ((RecentMenuItem) recents.recentMenuItems.get(0)).getMCode());
        assertEquals("102", ((RecentMenuItem) recents.recentMenuItems.get(1)).getMCode());

        android.widget.GridView grid = recents.getView().findViewById(R.id.gvItems);
        grid.performItemClick(null, 1, 1);
        assertTrue(f.top() instanceof Alerts);
    }
}
