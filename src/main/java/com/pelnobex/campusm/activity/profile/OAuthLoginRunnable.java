/*
 * Background worker that does the OAuth login for the profile group selected on the terms-of-use
 * screen. It saves the returned login data with the group id, then posts OAuthLoginResultRunnable
 * to the UI thread with the data, the group and the auth settings.
 */
package com.pelnobex.campusm.activity.profile;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;

import java.util.HashMap;

final class OAuthLoginRunnable implements Runnable {
    final LoginTermsOfUseForProfile profile;
    final cmApp app;
    final String username;
    final String password;

    OAuthLoginRunnable(LoginTermsOfUseForProfile profile, cmApp app, String username, String password) {
        this.profile = profile;
        this.app = app;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void run() {
        final HashMap profileGroup = (HashMap) this.app.profileGroups.get(this.profile.profileGroupIndex);
        HashMap authAccess = null;
        // authAccess stays null unless both username and password are given; in that case no login
        // call is made, and the result runnable receives null login data.
        if (this.username != null && this.password != null) {
            if (profileGroup.containsKey("authAccess") && profileGroup.get("authAccess") instanceof HashMap) {
                authAccess = (HashMap) profileGroup.get("authAccess");
            } else {
                // A group without an "authAccess" map gets an empty one, so the callback type read
                // below is null.
                authAccess = new HashMap();
            }
        }
        HashMap loginData = null;
        if (authAccess != null && profileGroup != null) {
            // The password field is not sent; the credential argument after the username is null.
            loginData = this.profile.oAuthHelper.doOAuthLoginData(this.profile, this.username, null, (String) profileGroup.get("groupId"), (String) authAccess.get("oAuthCallbackType"));
        }
        Dbg.v("OAUTH", "Data : " + loginData);
        // This save runs even when loginData is null.
        this.profile.oAuthHelper.saveLoginDataAndProfileGroupId(loginData, (String) profileGroup.get("groupId"));
        this.profile.runOnUiThread(new OAuthLoginResultRunnable(this, loginData, profileGroup, authAccess));
    }
}
