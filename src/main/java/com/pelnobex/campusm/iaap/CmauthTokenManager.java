/*
 * Picks the cmAuthToken cookie out of a reply's Set-Cookie headers and hands its value to cmApp
 * under the given service access id; with no headers or no id it does nothing.
 */
package com.pelnobex.campusm.iaap;

import com.pelnobex.campusm.cmApp;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Files the CMAUTH token a server reply sets (cookie cmAuthToken) under the service access the
 * request was made for.
 */
public class CmauthTokenManager {

    public void parseCMAUTHTokenForLDAP(URL url, Map<String, List<String>> headers, cmApp app, String serviceAccessId) {
        if (headers == null || serviceAccessId == null) {
            return;
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String cookie : header.getValue()) {
                // Only the text before the first semicolon counts, so "cmAuthToken=abc; Path=/"
                // gives the pair "cmAuthToken=abc" and stores "abc", while a bare "cmAuthToken="
                // fails the length check and stores nothing.
                String pair = cookie.split(";")[0].trim();
                if (pair.startsWith("cmAuthToken=") && pair.length() > "cmAuthToken=".length()) {
                    app.setCMAUTHToken(serviceAccessId, pair.substring("cmAuthToken=".length()));
                }
            }
        }
    }
}
