package com.pelnobex.campusm.util;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

public class DynamicLinksHandler {
    /**
     * Tying the listeners to the activity removes them when it stops. The same listener class
     * handles both success and failure.
     */
    public void handleDynamicLinks(final Activity launchActivity , Intent launchActivityIntent) {

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(launchActivityIntent)
                .addOnSuccessListener(launchActivity, new DynamicLinkListener())
                .addOnFailureListener(launchActivity, new DynamicLinkListener());

    }
}
