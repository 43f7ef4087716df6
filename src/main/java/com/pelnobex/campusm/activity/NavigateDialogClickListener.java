/*
 * On tap, navigates the holder to destination 30 with the stored extras, then dismisses the
 * notification prompt dialog. The dialog closes only after navigation has been requested, and the
 * extras are passed as given, including null.
 */
package com.pelnobex.campusm.activity;

import android.os.Bundle;
import android.view.View;

import com.pelnobex.councilm.dialog.NotificationPromptDialog;

//Simple listener to navigate with the supplied extras,
//then dismiss the NotificationPromptDialog.
final class NavigateDialogClickListener implements View.OnClickListener {
    private final FragmentHolder holder;
    private final Bundle extras;
    private final NotificationPromptDialog dialog;

    NavigateDialogClickListener(FragmentHolder activity, Bundle extras, NotificationPromptDialog dialog) {
        this.holder = activity;
        this.extras = extras;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        holder.navigate(30, this.extras);
        this.dialog.dismiss();
    }
}
