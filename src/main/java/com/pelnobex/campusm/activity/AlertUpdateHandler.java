/*
 * Refreshes the holder's options menu when alerts change.
 */
package com.pelnobex.campusm.activity;

import android.os.Handler;
import android.os.Looper;

import com.pelnobex.campusm.object.AlertUpdateListener;

final class AlertUpdateHandler extends AlertUpdateListener {

    final FragmentHolder holder;

    AlertUpdateHandler(FragmentHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public final void onAlertUpdate()
    {
        // Kind 0 makes the runnable call supportInvalidateOptionsMenu, and posting to the main
        // looper keeps that call on the UI thread.
        new Handler(Looper.getMainLooper()).post(new MenuOrFinishRunnable(this, 0));
    }
}
