/*
 * Runs when web-page authorisation finishes: it flushes CookieManager, then syncs roles off the
 * calling thread. The sync runs in a new thread named "syncRoles" through DismissOrSyncRunnable
 * with id 1, which calls cmApp.syncRoles with this listener's activity and isAuthorising flag.
 */
package com.pelnobex.campusm;

import android.app.Activity;
import android.webkit.CookieManager;

import com.pelnobex.campusm.fragment.AuthorizingFragmentListener;

import java.io.Serializable;

final class WebAuthorizedListener implements AuthorizingFragmentListener, Serializable {
    final cmApp app;
    Activity activity;
    boolean isAuthorising;

    public WebAuthorizedListener(cmApp cmApp, Activity activity, boolean isAuthorising) {
        this.app = cmApp;
        this.activity = activity;
        this.isAuthorising = isAuthorising;
    }

    @Override
    public final void finishedWebPageAuthorising() {
        /*
         * Commit any cookies which have been set when authorising
         */
        CookieManager syncManager = CookieManager.getInstance();
        syncManager.flush();
        DismissOrSyncRunnable syncRunnable = new DismissOrSyncRunnable(this, 1);
        Thread syncThread = new Thread(null, syncRunnable, "syncRoles");
        syncThread.start();
    }
}
