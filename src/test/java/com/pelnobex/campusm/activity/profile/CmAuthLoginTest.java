package com.pelnobex.campusm.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import java.net.HttpURLConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The app's own sign-in page issues its token as a cookie and returns to campusm://cmauthdone; a return with no token keeps the page. */
@RunWith(RobolectricTestRunner.class)
public class CmAuthLoginTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void tokenFromSignInPageSetsUpProfile() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.chooseSignInGroup(4);
        SetupCredentialsCMAUTHViewController screen = SignInTestSupport.launch(SetupCredentialsCMAUTHViewController.class,
                SignInTestSupport.awaitStarted(SetupCredentialsCMAUTHViewController.class));
        WebView webView = screen.findViewById(R.id.webView);
        assertEquals(cmApp.getWebHost(app) + "/cmauth/login/5?redirect=campusm://cmauthdone", shadowOf(webView).getLastLoadedUrl());

        // The page returns before a sign-in, with no token: the user stays on the sign-in page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "campusm://cmauthdone"));
        assertFalse(screen.isFinishing());

        // The page: sign-in, its token kept as the web host's cookie, then the redirect.
        HttpURLConnection signIn = SignInTestSupport.post("cmAuthSignIn", "groupId", "5", "username", "hal", "password", "hal-uni-1");
        // The token is stored as a cookie of the web host, where the screen looks for it once the
        // redirect comes.
        CookieManager.getInstance().setCookie(cmApp.getWebHost(app), signIn.getHeaderField("Set-Cookie"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "campusm://cmauthdone");

        SignInTestSupport.passTutorial();
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("50", app.profileId);
        assertEquals("hal.student@example.org", app.email);
        // The stored token's username claim is hal's, which shows the app kept the page's own
        // token.
        assertEquals("hal", new com.pelnobex.campusm.util.jwt.JWT((String) app.getCMAUTHToken("303").get("token")).getClaim("username").asString());
    }
}
