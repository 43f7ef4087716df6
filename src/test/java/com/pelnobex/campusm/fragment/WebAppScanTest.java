/*
 * Signs in from the launcher against the backend, opens the Library tile's web app and follows the
 * page's scan link through the WebView client, as the page would. The app must then start the
 * scanner for a result with request code 800. The test hands back a result carrying the scanned
 * text while the activity is away, and waits for the page's JavaScript callback to receive it.
 * Finally the web app's tab bar must be visible again with two tabs and the first one selected.
 */
package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** A web app's page asks for a QR scan (campusm://scanqr); the scanned code goes back to the page's callback. */
@RunWith(RobolectricTestRunner.class)
public class WebAppScanTest {

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void scannedCodeGoesBackToThePage() throws Exception {
        SignInTestSupport.appOnBackend();
        FragmentHolder home = SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
        SignInTestSupport.tapTile(home, "Library");
        // The fragment is found by the tag "16"; the cast throws ClassCastException if any other
        // fragment holds that tag.
        WebApp library = (WebApp) home.getSupportFragmentManager().findFragmentByTag("16");
        SignInTestSupport.await("the library's page", () -> WebAppJobsTest.shown(library).contains("Hello Hal."));

        // The pattern takes the scan URL from the page's HTML up to the closing quote, so any
        // query the page adds is kept.
        String scan = WebAppJobsTest.link(WebAppJobsTest.shown(library), "campusm://scanqr[^\"]*");
        shadowOf(library.webView).getWebViewClient().shouldOverrideUrlLoading(library.webView, scan);
        ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
        // 800 is the request code the returned result is matched by in the activity.
        assertEquals(800, scanner.requestCode);
        // the scanner's screen covers the app until it returns
        SignInTestSupport.awayAndBack(() -> shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent(scanner.intent.getAction()).putExtra("SCAN_RESULT", "978-0-14-044913-6")));
        // The match is exact, so the callback name, both arguments and the trailing semicolon must
        // all agree.
        SignInTestSupport.await("the page's callback", () -> ("bookScanned(\"contents\",\"978-0-14-044913-6\");")
                .equals(shadowOf(library.webView).getLastEvaluatedJavascript()));
        // the web app's two tabs are back, its first (the page that scanned) chosen
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
