package com.pelnobex.campusm.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.OAuthCallbackActivity;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.util.OAuthHelper;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import org.robolectric.android.controller.ActivityController;

/** Job 5: OAuth sign-in through the authorize page's redirect, then the token exchange and refresh. */
@RunWith(RobolectricTestRunner.class)
public class OAuthLoginTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void authorizeRedirectSignsInAndTokensRefresh() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        app.doGetListProfiles(null);
        SelectProfileGroup groups = SignInTestSupport.launch(SelectProfileGroup.class, new Intent(app, SelectProfileGroup.class));
        ((LinearLayout) groups.findViewById(R.id.profilelist)).getChildAt(5).performClick();
        LoginTermsOfUseForProfile terms = SignInTestSupport.launch(LoginTermsOfUseForProfile.class, SignInTestSupport.awaitStarted(LoginTermsOfUseForProfile.class));
        terms.findViewById(R.id.acceptcontactContainer).performClick();

        Intent browse = SignInTestSupport.awaitStarted(OAuthCallbackActivity.class);
        ActivityController<OAuthCallbackActivity> callback = Robolectric.buildActivity(OAuthCallbackActivity.class, browse).setup();
        Uri authorize = Uri.parse(browse.getStringExtra("authUrl"));
        // The authorize page: the user signs in and the page redirects with the code and state.
        String location = SignInTestSupport.replyField(SignInTestSupport.post("oAuthAuthorize", "username", "ivy", "password", "ivy-uni-1",
                "redirect_uri", authorize.getQueryParameter("redirect_uri"), "state", authorize.getQueryParameter("state")), "location");
        callback.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location.replace("&amp;", "&"))));

        SignInTestSupport.passTutorial();
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("60", app.profileId);
        assertEquals("ivy.partner@example.org", app.email);
        HashMap<String, Object> refresh = app.getToken("304", "refreshToken", "profile");
        assertNotNull(app.getToken("304", "accessToken", "profile"));

        OAuthHelper helper = new OAuthHelper();
        HashMap<String, Object> renewed = helper.doOAuthTokenRefresh(terms, (String) refresh.get("token"), "304", "APP");
        assertNotEquals(refresh.get("token"), renewed.get("refreshToken"));
        // A spent refresh token is refused.
        assertEquals(null, helper.doOAuthTokenRefresh(terms, (String) refresh.get("token"), "304", "APP"));

        String code = SignInTestSupport.replyField(SignInTestSupport.post("oAuthAuthorize", "username", "ivy", "password", "ivy-uni-1",
                "redirect_uri", "com.pelnobex.campusm.keele://oauth", "state", "s"), "location").replaceAll(".*code=([^&]*)&.*", "$1");
        assertNotNull(helper.doUpdateAuthTokenWithAuthorisationCode(terms, code, "304", "APP").get("accessToken"));
    }
}