/*
 * Brings the home screen's two dialogs in line with flags in the cmPrefs preferences. When
 * FORCE_LOGOUT is set, the force-logout confirm dialog is shown and any upgrade alert is removed.
 * When forceUpgrade is set and a marketplace URL exists, the upgrade alert is shown. A dialog
 * whose flag is clear is dismissed. The null checks on confirmDialog and alertDialog let the
 * runnable run repeatedly without stacking duplicate dialogs.
 */
package com.pelnobex.campusm.fragment;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.StartupHelper;

final class HomeWebUpdateRunnable implements Runnable
{
    final HomeWeb homeWeb;
    
    HomeWebUpdateRunnable(final HomeWeb homeWeb) {
        this.homeWeb = homeWeb;
    }
    
    @Override
    public final void run() {
        // Both flags are read fresh on each run, so a later run reflects flag changes made since
        // the dialogs were shown.
        final SharedPreferences sharedPreferences = this.homeWeb.application.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE);
        final Boolean value = sharedPreferences.getBoolean("forceUpgrade", false);
        if (sharedPreferences.getBoolean(StartupHelper.FORCE_LOGOUT, false)) {
            // Force logout outranks the upgrade prompt, so the upgrade alert is closed first.
            if (this.homeWeb.alertDialog != null) {
                this.homeWeb.alertDialog.dismiss();
                this.homeWeb.alertDialog = null;
            }
            // The dialog is created only once; it is stored in confirmDialog, and its kind-0
            // listener clears that field again when clicked.
            if (this.homeWeb.confirmDialog == null) {
                (this.homeWeb.confirmDialog = HomeWeb.createConfirmDialog(this.homeWeb, DataHelper.getDatabaseString(this.homeWeb.getString(R.string.lp_forcelogout)), DataHelper.getDatabaseString(this.homeWeb.getString(R.string.lp_forcelogout_message)), new HomeWebDialogClickListener(this, 0))).show();
            }
        }
        else if (this.homeWeb.confirmDialog != null) {
            this.homeWeb.confirmDialog.dismiss();
            this.homeWeb.confirmDialog = null;
        }
        // An upgrade needs both the flag and a non-empty marketplace URL, because the dialog's
        // button opens that URL.
        if (value && this.homeWeb.application.androidMarketplaceUrl != null && this.homeWeb.application.androidMarketplaceUrl.length() > 0) {
            if (this.homeWeb.alertDialog == null) {
                // While the force-logout dialog is up, the upgrade alert is not shown; a later run
                // shows it once that dialog has been cleared.
                if (this.homeWeb.confirmDialog != null) {
                    return;
                }
                (this.homeWeb.alertDialog = HomeWeb.createConfirmDialog(this.homeWeb, DataHelper.getDatabaseString(this.homeWeb.getString(R.string.lp_oldVersion)), DataHelper.getDatabaseString(this.homeWeb.getString(R.string.lp_appNeedUpdated_redirectToPlayStore)), new HomeWebDialogClickListener(this, 1))).show();
            }
        }
        else if (this.homeWeb.alertDialog != null) {
            this.homeWeb.alertDialog.dismiss();
            this.homeWeb.alertDialog = null;
        }
    }
}
