/*
 * Walks OAuth sign-in and token refresh against BackendServer. Choosing the group starts the
 * callback screen with an authorize URL; the test signs in at the server's authorize endpoint and
 * hands the callback the redirect it gets back. After home, a page link asks for a refresh, and
 * both stored tokens must change.
 */
package com.pelnobex.campusm.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.OAuthCallbackActivity;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.startup.SignInTestSupport;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import org.robolectric.android.controller.ActivityController;

/** OAuth sign-in through the authorize page's redirect, then the home page's refresh of the service's tokens. */
@RunWith(RobolectricTestRunner.class)
public class OAuthLoginTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void authorizeRedirectSignsInAndTokensRefresh() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.chooseSignInGroup(5);

        // The intent that started the callback screen carries the authorize URL as its authUrl
        // extra.
        Intent browse = SignInTestSupport.awaitStarted(OAuthCallbackActivity.class);
        // The activity is set up first, so newIntent later reaches a live activity.
        ActivityController<OAuthCallbackActivity> callback = Robolectric.buildActivity(OAuthCallbackActivity.class, browse).setup();
        // The authorize URL's redirect_uri and state are passed back unchanged, as a browser's
        // authorize page would receive them.
        Uri authorize = Uri.parse(browse.getStringExtra("authUrl"));
        // The authorize page: the user signs in and the page redirects with the code and state.
        String location = SignInTestSupport.replyField(SignInTestSupport.post("oAuthAuthorize", "username", "ivy", "password", "ivy-uni-1",
                "redirect_uri", authorize.getQueryParameter("redirect_uri"), "state", authorize.getQueryParameter("state")), "location");
        // The location comes back with XML-escaped ampersands; "?code=X&amp;state=Y" must become
        // "?code=X&state=Y", or the callback would read a key "amp;state".
        callback.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location.replace("&amp;", "&"))));

        SignInTestSupport.passTutorial();
        FragmentHolder home = SignInTestSupport.launch(FragmentHolder.class, SignInTestSupport.awaitStarted(FragmentHolder.class));
        assertEquals("60", app.profileId);
        assertEquals("ivy.partner@example.org", app.email);
        HashMap<String, Object> refresh = app.getToken("304", "refreshToken", "profile");
        // Both tokens are kept before the refresh so they can be compared with the new ones.
        HashMap<String, Object> access = app.getToken("304", "accessToken", "profile");
        assertNotNull(access);

        // The home page asks for the partner service's token to be refreshed.
        SignInTestSupport.pageLink(home, "campusm://oAuthToken?cb=tokenRefreshed&refresh=Y&authID=304");
        // Waits until the stored refresh token differs from the one kept before.
        SignInTestSupport.await("the new tokens", () -> !refresh.get("token").equals(app.getToken("304", "refreshToken", "profile").get("token")));
        assertNotEquals(access.get("token"), app.getToken("304", "accessToken", "profile").get("token"));
    }
}
