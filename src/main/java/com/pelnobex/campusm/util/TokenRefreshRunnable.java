/*
 * Background job that asks OAuthHelper for a refresh grant using the stored token, saves any new
 * access and refresh tokens on the cmApp, and then reports back on the UI thread. Success posts
 * RefreshCompleteRunnable. A null response or any exception posts TokenRefreshFallbackRunnable,
 * which reads reauthorise to choose between re-authorising and a refresh-failed callback. Both
 * follow-up runnables read this object's fields.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;

import java.util.HashMap;

/**
 * Runnable that refreshes the OAuth token and stores the result
 */
final class TokenRefreshRunnable implements Runnable {
    final OAuthHelper helper;
    final Activity activity;
    /**
     * The token sent for refresh is read from its "token" entry.
     */
    final HashMap tokenDetails;
    final String serviceAccessId;
    final HashMap oAuthSettings;
    final boolean reauthorise;
    final cmApp app;

    TokenRefreshRunnable(OAuthHelper helper, Activity activity, HashMap tokenDetails, String serviceAccessId, HashMap oAuthSettings, cmApp app, boolean reauthorise) {
        this.helper = helper;
        this.activity = activity;
        this.tokenDetails = tokenDetails;
        this.serviceAccessId = serviceAccessId;
        this.oAuthSettings = oAuthSettings;
        this.app = app;
        this.reauthorise = reauthorise;
    }

    @Override
    public void run() {
        // do oAuth refresh grant here
        // if this works we should get a new access token and if available a new refresh token

        HashMap response = null;
        HashMap oAuthSettings = this.oAuthSettings;
        Activity activity = this.activity;

        try {
            response = helper.doOAuthTokenRefresh(activity, (String) this.tokenDetails.get("token"), this.serviceAccessId, (String) oAuthSettings.get("oAuthCallbackType"));

            if (response != null) {
                // store the new token details
                if (response.containsKey("expiresIn")) {
                    // expiresIn is in seconds and becomes an absolute time in ms, e.g. "3600" at
                    // time T gives T + 3,600,000. The multiply is done on int, so values above
                    // 2,147,483 seconds overflow before the add, and non-numeric text throws and
                    // reaches the fallback.
                    response.put("expiryDate", System.currentTimeMillis() + (Integer.valueOf((String) response.get("expiresIn")) * 1000));
                }

                if (response.containsKey("accessToken") && !response.get("accessToken").equals("")) {
                    // expiryDate is cast to Long and is null when the response had neither
                    // expiresIn nor its own expiryDate.
                    this.app.setToken((String) response.get("accessToken"), this.serviceAccessId, "accessToken", (String) response.get("tokenType"), (String) oAuthSettings.get("oAuthScope"), (Long) response.get("expiryDate"));
                }

                if (response.containsKey("refreshToken") && !response.get("refreshToken").equals("")) {
                    // The refresh token is stored with an expiry of -1.
                    this.app.setToken((String) response.get("refreshToken"), this.serviceAccessId, "refreshToken", (String) response.get("tokenType"), (String) oAuthSettings.get("oAuthScope"), -1L);
                }

                // Success is reported only after both tokens have been handled.
                activity.runOnUiThread(new RefreshCompleteRunnable(this));
            } else {
                activity.runOnUiThread(new TokenRefreshFallbackRunnable(this));
            }
        } catch (Exception ex) {
            // Logged, then handled through the same fallback as a null response.
            Dbg.e("OAuthHelper", "error on reauth", ex);
            activity.runOnUiThread(new TokenRefreshFallbackRunnable(this));
        }
    }
}
