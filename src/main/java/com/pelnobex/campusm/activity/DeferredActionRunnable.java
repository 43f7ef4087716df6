/*
 * Runs one deferred FragmentHolder task chosen by the code given at construction. The tasks are
 * refreshing alerts and their count, launching the biometric screen, re-running startup and then
 * refreshing the home fragment, updating feeds, and opening a beacon URL. Any other code uploads
 * insight records.
 */
package com.pelnobex.campusm.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelnobex.campusm.fragment.HomeWeb;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.security.BiometricActivity;

//Runs one of several FragmentHolder actions, chosen by the action code.
final class DeferredActionRunnable implements Runnable {
    private final FragmentHolder holder;
    public final int actionCode;

    public DeferredActionRunnable(FragmentHolder holder, int actionCode) {
        this.actionCode = actionCode;
        this.holder = holder;
    }

    public final void run() {
        // Codes 0 and 2 run the same two refresh calls; any code outside 0 to 5 falls to the
        // default branch.
        int i = this.actionCode;
        FragmentHolder activity = this.holder;
        switch (i) {
            case 0:
                activity.app.updateAlerts();
                activity.app.doRefreshUpdateAlertsCount();
                return;
            case 1:
                Intent intent = new Intent(activity, BiometricActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The first-run flag is wrapped in a Bundle stored as an extra named
                // "BIOMETRICS_FIRSTRUN", so the receiving activity has to read a Bundle extra, not
                // a boolean.
                if (SharedPreferencesHelper.getBoolean(activity.app, "BIOMETRICS_FIRSTRUN")) {
                    Bundle b = new Bundle();
                    b.putBoolean("BIOMETRICS_FIRSTRUN", true);
                    intent.putExtra("BIOMETRICS_FIRSTRUN", b);
                }
                activity.startActivity(intent);
                return;
            case 2:
                activity.app.updateAlerts();
                activity.app.doRefreshUpdateAlertsCount();
                return;
            case 3:
                activity.app.doStartup(activity, false, true);
                // the home screen shows what the server asked for: an upgrade or a sign-out
                ((HomeWeb) activity.fragmentManager.getFragments().get(0)).refreshHomeViewFragmentForceUgradeAndLogout();
                return;
            case 4:
                activity.app.updateFeeds();
                return;
            case 5:
                // The URL is the "nfcqrHostDomain" default, then "beacon?actionid=", then the
                // launch intent's "_launchLocref" extra; for example, domain D and ref 7 give D
                // followed by beacon?actionid=7.
                FragmentHolder.openNfcQrUrl(activity, activity.app.defaults.getProperty("nfcqrHostDomain") + "beacon?actionid=" + activity.getIntent().getStringExtra("_launchLocref"));
                return;
            default:
                activity.app.uploadInsightRecords();
                return;
        }
    }
}
