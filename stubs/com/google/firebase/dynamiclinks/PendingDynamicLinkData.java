/*
 * Stand-in for Firebase Dynamic Links' link data (com.google.firebase.dynamiclinks), which the
 * package registry does not serve; see FirebaseDynamicLinks. It carries the link only.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
