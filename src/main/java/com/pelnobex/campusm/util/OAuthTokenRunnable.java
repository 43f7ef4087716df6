/*
 * Exchanges an authorisation code for tokens through OAuthHelper and stores each non-empty access
 * and refresh token on cmApp. It then posts OAuthLoginCompleteRunnable to the UI thread, or
 * OAuthTokenFailedTask when the response is null.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;

import com.pelnobex.campusm.cmApp;

import java.util.HashMap;

final class OAuthTokenRunnable implements Runnable
{
final Activity activity;
final String  authCode;
final String  loginName;
final String  redirectUrl;
final cmApp   app;
final HashMap details;
final OAuthHelper helper;
OAuthTokenRunnable( OAuthHelper helper, Activity activity, String authCode, String loginName, String redirectUrl, cmApp app, HashMap details )
{
	this.helper = helper;
	this.activity = activity;
	this.authCode = authCode;
	this.loginName = loginName;
	this.redirectUrl = redirectUrl;
	this.app = app;
	this.details = details;
}
@Override
public final void run()
{
    HashMap response = this.helper.doUpdateAuthTokenWithAuthorisationCode(this.activity, this.authCode, this.loginName, this.redirectUrl);
    if(response == null) {
        this.activity.runOnUiThread(new OAuthTokenFailedTask(this));
    } else {
        if(response.containsKey("expiresIn")) {
            // expiresIn is parsed as an integer string and multiplied by 1000, so "3600" puts
            // expiryDate 3,600,000 ms after now. A non-numeric value throws NumberFormatException.
            response.put("expiryDate", Long.valueOf(((long)(Integer.valueOf((String)response.get("expiresIn")).intValue())) * 1000L) + System.currentTimeMillis());
        }
        // Without expiresIn there is no expiryDate, so the access token is stored with a null
        // expiry.
        if((response.containsKey("accessToken")) && (!response.get("accessToken").equals(""))) {
            this.app.setToken((String)response.get("accessToken"), this.loginName, "accessToken", (String)response.get("tokenType"), (String)this.details.get("oAuthScope"), (Long)response.get("expiryDate"));
        }
        if((response.containsKey("refreshToken")) && (!response.get("refreshToken").equals(""))) {
            // The refresh token gets expiry -1 rather than a computed time.
            this.app.setToken((String)response.get("refreshToken"), this.loginName, "refreshToken", (String)response.get("tokenType"), (String)this.details.get("oAuthScope"), Long.valueOf(-1));
        }
        this.activity.runOnUiThread(new OAuthLoginCompleteRunnable(this));
    }
}
}
