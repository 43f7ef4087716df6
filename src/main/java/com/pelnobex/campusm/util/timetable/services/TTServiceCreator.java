/*
 * Picks and builds the TTService subclass that matches how the CAL service is configured.
 * getProfileType inspects the CAL details, and getTTService switches on the result to construct an
 * SSO, CMAUTH, OAuth or simple service. For OAuth it also looks up a stored access token and takes
 * the user id from getAccessId.
 */
package com.pelnobex.campusm.util.timetable.services;

import android.content.Context;

import com.pelnobex.campusm.cmApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the Services as necessary, with the profile type taken into account.
 *
 * The profile type is determined from the details of the "CAL" service.
 */
public class TTServiceCreator
{
    public static TTService getTTService(Context context)
    {
        final cmApp app = (cmApp) context.getApplicationContext();

        // Any exception while resolving the profile or building the service is printed and gives a
        // null service, so callers must handle null.
        try
        {
            final TTService.ProfileType type = getProfileType(app);

            switch (type)
            {
                case SSO_PROFILE:
                    return new TTSsoService(context);
                case CMAUTH_PROFILE:
                    return new TTCMAUTHService(context);
                case OAUTH_PROFILE:
                {
                    final HashMap<String, String> details = app.getDetailsForService("CAL");
                    String userId = details.get("userid");
                    // The token stays null when the details have no userid or the stored token
                    // object lacks a token entry. The OAuth service is still built with that null
                    // token.
                    String token = null;
                    if (userId != null)
                    {
                        HashMap<String, Object> tokenObject = app.getToken(userId, "accessToken", details.get("oAuthScope"));
                        if (tokenObject != null && tokenObject.containsKey("token"))
                        {
                            token = (String) tokenObject.get("token");
                        }
                    }

                    final String accesId = getAccessId(app);

                    return new TTOAuthService(context, token, accesId);
                }
                case ANON_PROFILE:
                case LDAP_PROFILE:
                case GUEST_PROFILE:
                case COUNCIL_PROFILE:
                case SIMPLE:
                    return new TTSimpleService(context);
            }

            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The checks run in a fixed order, and ssoHost wins over any accessType. For example, details
     * holding both ssoHost and accessType OAUTH give SSO_PROFILE. Comparisons are case-sensitive,
     * and a missing or unrecognised accessType falls back to SIMPLE, so only four of the enum
     * values can be returned.
     */
    public static TTService.ProfileType getProfileType(cmApp app)
    {
        final Map<String, String> details = app.getDetailsForService("CAL");
        if (details.containsKey("ssoHost"))
        {
            return TTService.ProfileType.SSO_PROFILE;
        }

        String accessType = null;
        if (details.containsKey("accessType"))
        {
            accessType = details.get("accessType");
        }

        if (accessType != null && accessType.equals("CMAUTH"))
        {
            return TTService.ProfileType.CMAUTH_PROFILE;
        }

        if (accessType != null && accessType.equals("OAUTH"))
        {
            return TTService.ProfileType.OAUTH_PROFILE;
        }

        return TTService.ProfileType.SIMPLE;
    }

    public static String getAccessId(cmApp app)
    {
        // Get the profile details
        final Map<String, String> details = app.getDetailsForService("CAL");

        if (details.containsKey("userid"))
        {
            return details.get("userid");
        }
        return null;
    }
}
