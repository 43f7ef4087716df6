package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Job 1: the dashboard page asks for the app's state and gets it; a tile's link opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWebTest {

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void pageGetsStateAndTilesOpenScreens() throws Exception {
        HomeFixture f = new HomeFixture();
        f.signIn();
        HomeWeb home = f.home();
        WebView webView = home.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.shouldOverrideUrlLoading(webView, "campusm://message?type=ready&setState=cb");
        String state = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(state, state.startsWith("javascript:cb({"));
        assertTrue(state, state.contains("\"personID\":\"1001\""));
        assertTrue(state, state.contains("\"menuRefCode\":\"ALERT\""));

        client.shouldOverrideUrlLoading(webView, "campusm://menu?menucode=102");
        assertTrue(f.top() instanceof Alerts);
    }
}
