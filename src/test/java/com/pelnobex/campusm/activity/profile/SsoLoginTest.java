package com.pelnobex.campusm.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.startup.SignInTestSupport;

import java.net.HttpURLConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The SSO sign-in page, then its redirect back to the login endpoint with the session. */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void signInPageRedirectWithSessionReachesHome() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.chooseSignInGroup(3);
        SetupCredentialsSSOViewController sso = SignInTestSupport.launch(SetupCredentialsSSOViewController.class,
                SignInTestSupport.awaitStarted(SetupCredentialsSSOViewController.class));
        // The screen's sign-in endpoint comes from the group's auth settings, not from a fixed
        // URL.
        String endpoint = (String) sso.authAccess.get("authEndpoint");
        // The endpoint first answers its sign-in page, which the screen opens.
        SignInTestSupport.await("the sign-in page", () -> endpoint.equals(shadowOf(sso.webView).getLastLoadedUrl()));

        // The page: the user signs in, the page keeps the session cookie and redirects to the endpoint.
        HttpURLConnection signIn = SignInTestSupport.post("ssoSignIn", "username", "hal", "password", "hal-uni-1");
        // The session cookie is set on the endpoint's URL, so the redirect back to it carries the
        // session.
        CookieManager.getInstance().setCookie(endpoint, signIn.getHeaderField("Set-Cookie"));
        // The redirect to the endpoint goes to the screen's WebViewClient, as the page's
        // navigation would.
        shadowOf(sso.webView).getWebViewClient().shouldOverrideUrlLoading(sso.webView, endpoint);

        SignInTestSupport.passTutorial();
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("40", app.profileId);
        assertEquals("hal.student@example.org", app.email);
    }
}
