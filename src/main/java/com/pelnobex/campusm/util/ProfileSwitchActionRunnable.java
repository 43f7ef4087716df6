/*
 * Runs one UI step of a profile switch against a shared SwitchProfileHelper, reading its progress
 * dialog, activities and app. Variants 0 to 2 each begin by closing and clearing the progress
 * dialog. Variant 1 then hands itself to a PreSeedRunnable on a background thread, and variant 2
 * clears the app history and relaunches FragmentHolder.
 */
package com.pelnobex.campusm.util;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * Profile switch UI steps, chosen by variant:
 * 0 - dismiss the progress dialog
 * 1 - dismiss the progress dialog and pre-seed images
 * 2 - dismiss the progress dialog and restart the main activity
 * other - hide the action bar
 */
final class ProfileSwitchActionRunnable implements Runnable {
    public final int variant;
    final SwitchProfileHelper helper;

    public ProfileSwitchActionRunnable(SwitchProfileHelper helper, int variant) {
        this.variant = variant;
        this.helper = helper;
    }

    @Override
    public void run() {
        switch (this.variant) {
            case 0:
                // With no dialog the step is skipped; an exception from dismiss is swallowed so
                // the rest of the variant still runs.
                if (this.helper.progressDialog != null) {
                    try {
                        this.helper.progressDialog.dismiss();
                        // Clearing is reached only when dismiss did not throw.
                        SwitchProfileHelper.clearProgressDialog(this.helper);
                    } catch (Exception e) {
                        // catch quietly
                    }
                }
                break;
            case 1:
                if (this.helper.progressDialog != null) {
                    try {
                        this.helper.progressDialog.dismiss();
                        SwitchProfileHelper.clearProgressDialog(this.helper);
                    } catch (Exception e) {
                        // catch quietly
                    }
                }

                // A PreSeedRunnable with variant 1 casts this object back and calls
                // helper.doPreSeed, so the pre-seed runs on the new "preSeedImages" thread rather
                // than the caller's.
                PreSeedRunnable preSeedRunnable = new PreSeedRunnable(this, 1);
                new Thread(null, preSeedRunnable, "preSeedImages").start();
                break;
            case 2:
                // dismiss any progress dialog
                if (this.helper.progressDialog != null) {
                    try {
                        this.helper.progressDialog.dismiss();
                        SwitchProfileHelper.clearProgressDialog(this.helper);
                    } catch (Exception e) {
                        // catch quietly
                    }
                }

                // History is cleared before FragmentHolder is restarted.
                this.helper.app.clearHistoryList();
                final Intent i = new Intent(this.helper.baseActivity, FragmentHolder.class);
                // CLEAR_TOP removes activities above an existing FragmentHolder in the task, and
                // NEW_TASK allows the start from a context that is not an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.helper.baseActivity.startActivity(i);
                // The current activity is finished after the new start has been requested.
                this.helper.currentActivity.finish();
                break;
            // currentActivity must be an AppCompatActivity with a support action bar; otherwise
            // this throws ClassCastException or NullPointerException.
            default:
                ((AppCompatActivity) this.helper.currentActivity).getSupportActionBar().hide();
        }
    }
}
