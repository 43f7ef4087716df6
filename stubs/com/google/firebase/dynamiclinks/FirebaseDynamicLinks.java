/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks), which the package
 * registry does not serve. Resolving a link needs Google's servers, so this is a plain stand-in
 * written from util/DynamicLinksHandler and DynamicLinkListener: the data Uri of the intent that
 * opened the activity is the dynamic link, and its deep link is the "link" parameter of a long
 * dynamic link (https://<domain>/?link=<deep link>&apn=<package>), or the Uri itself without one.
 * A test or a run hands a link by starting the activity with that Uri; with none the task succeeds
 * with null, as the library does when there is no link.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent == null ? null : intent.getData();
        // Only the link parameter is read, locally. The real library resolves short links through
        // Firebase's servers.
        if (link != null && link.getQueryParameter("link") != null) {
            link = Uri.parse(link.getQueryParameter("link"));
        }
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(link));
    }
}
