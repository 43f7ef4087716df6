/*
 * On tap, stores the value 2 in shared preferences under a key made of "promptfor_", the action's
 * "flowcomponent" extra and the app's profile id. It then navigates to the action's target, which
 * must be an Integer, with the action's extras and dismisses the dialog.
 */
package com.pelnobex.campusm.activity;

import android.content.SharedPreferences;
import android.view.View;

import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.councilm.dialog.NotificationPromptDialog;

//Simple listener to store the prompt state for the
//supplied action instance, then perform the action.
final class PromptForActionClickListener implements View.OnClickListener {
    private final FragmentHolder holder;
    private final ActionBroker.ActionInstance instance;
    private final NotificationPromptDialog dialog;

    PromptForActionClickListener(FragmentHolder activity,
                                 ActionBroker.ActionInstance instance,
                                 NotificationPromptDialog dialog) {
        this.holder = activity;
        this.instance = instance;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        FragmentHolder activity = this.holder;
        SharedPreferences sharedPrefs = activity.preferences;
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();

        ActionBroker.ActionInstance instance = this.instance;
        String flowComponent = instance.getExtras().getString("flowcomponent");
        // The key is per profile; for example, component x and profile 4 write promptfor_x_4 = 2,
        // and a missing component puts "null" in the key. apply() writes asynchronously.
        prefEditor.putInt("promptfor_" + flowComponent + "_" + activity.app.profileId, 2).apply();

        activity.navigate((Integer) instance.getAction(), instance.getExtras());
        this.dialog.dismiss();
    }
}
