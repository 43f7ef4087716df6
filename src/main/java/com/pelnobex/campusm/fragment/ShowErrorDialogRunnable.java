/*
 * Shows a simple error dialog over the notification settings screen. The message is the localized
 * lp_Error text, and the one button uses the caller's label.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ShowErrorDialogRunnable implements Runnable
{
    final String              buttonText;
    final SettingsNotifications notifications;
    
    ShowErrorDialogRunnable(final SettingsNotifications notifications, final String buttonText) {
        this.notifications = notifications;
        this.buttonText = buttonText;
    }
    
    @Override
    public final void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.notifications.getActivity());
        // With a null click listener the positive button only closes the dialog.
        builder.setMessage(DataHelper.getDatabaseString(this.notifications.getString(R.string.lp_Error))).setPositiveButton(this.buttonText, null).show();
    }
}
