/*
 * Resolves a Firebase Dynamic Link from the launch intent and sends both success and failure to a
 * DynamicLinkListener bound to the launching activity.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.pelnobex.campusm.startup.Main;

public class DynamicLinksHandler {
    /**
     * launchActivity must be a Main, or the casts throw ClassCastException. Both listeners are
     * removed when the activity stops.
     */
    public void handleDynamicLinks(final Activity launchActivity , Intent launchActivityIntent) {

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(launchActivityIntent)
                .addOnSuccessListener(launchActivity, new DynamicLinkListener((Main) launchActivity))
                .addOnFailureListener(launchActivity, new DynamicLinkListener((Main) launchActivity));

    }
}
