/*
 * Handles a tap in a notification prompt dialog. It saves the app's startup time in the holder's
 * shared preferences, under a key built from the action's "flowcomponent" extra, then navigates to
 * the action's target and dismisses the dialog. The value stored is the app's start time, not the
 * time of the tap.
 */
package com.pelnobex.campusm.activity;

import android.content.SharedPreferences;
import android.view.View;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.councilm.dialog.NotificationPromptDialog;

//Simple listener to store the last launch time for
//the supplied action instance, then perform the action.
final class ActionInstanceClickListener implements View.OnClickListener {
    private final FragmentHolder holder;
    private final ActionBroker.ActionInstance instance;
    private final NotificationPromptDialog dialog;

    ActionInstanceClickListener(FragmentHolder activity,
                                ActionBroker.ActionInstance instance,
                                NotificationPromptDialog dialog) {
        this.holder = activity;
        this.instance = instance;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        FragmentHolder activity = this.holder;
        SharedPreferences sharedPrefs = activity.preferences;
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        ActionBroker.ActionInstance instance = this.instance;

        String flowComponent = instance.getExtras().getString("flowcomponent");
        cmApp app = activity.app;
        long lastRuntime = app.startupTime;

        // The key is "last_runtime_" followed by the flow component, so a missing extra gives
        // "last_runtime_null". apply() writes asynchronously, so navigation does not wait for the
        // disk write.
        prefEditor.putLong("last_runtime_" + flowComponent, lastRuntime);
        prefEditor.apply();
        activity.navigate((Integer) instance.getAction(), instance.getExtras());
        this.dialog.dismiss();
    }
}
