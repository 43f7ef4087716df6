/*
 * Shows the server's fault message from a notification settings response in a dialog with a
 * localized OK button.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class ShowFaultDialogRunnable implements Runnable
{
    final SettingsNotifications notifications;
    final HashMap             response;
    
    ShowFaultDialogRunnable(final SettingsNotifications notifications, final HashMap response) {
        this.notifications = notifications;
        this.response = response;
    }
    
    @Override
    public final void run() {
        try {
            // The message is the response's faultstring value cast to String; any exception while
            // building or showing the dialog, such as a non-String value, is caught and printed,
            // and no dialog appears.
            new AlertDialog.Builder(this.notifications.getActivity()).setMessage((String)this.response.get("faultstring")).setPositiveButton(DataHelper.getDatabaseString(this.notifications.getString(R.string.lp_OK)), null).show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
