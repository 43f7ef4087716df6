/*
 * Turns an alert update into DispatchRunnable opcode 1 posted to the main looper, so Alerts
 * reloads its list on the UI thread whichever thread calls.
 */
package com.pelnobex.campusm.fragment;

import android.os.Handler;
import android.os.Looper;

import com.pelnobex.campusm.object.AlertUpdateListener;

final class AlertsUpdateListener extends AlertUpdateListener {

    final Alerts alerts;

    AlertsUpdateListener(Alerts alerts) {

        this.alerts = alerts;
    }

    @Override
    public void onAlertUpdate() {

        new Handler(Looper.getMainLooper()).post(
                new DispatchRunnable(this, 1));
    }
}
