/*
 * Warns that the device must be online to switch to a profile not used before.
 * SetupProfileSelector.switchToProfile posts it with runOnUiThread when it finds no network. The
 * alert is built on the selector's credentials activity, and OK only closes it.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class NotConnectedDialog implements java.lang.Runnable {
    final SetupProfileSelector owner;
    NotConnectedDialog(SetupProfileSelector owner){
        this.owner = owner;
    }
    @Override
    public final void run() {
        SetupProfileSelector owner;
        owner = this.owner;
        (new AlertDialog.Builder(owner.credentials)).setTitle(DataHelper.getDatabaseString(owner.credentials.getString(R.string.lp_not_connected))).setMessage(DataHelper.getDatabaseString(owner.credentials.getString(R.string.lp_must_be_connected_to_internet_to_switch_profile_not_used_before))).setPositiveButton(DataHelper.getDatabaseString(owner.credentials.getString(R.string.lp_OK)), null).show();
         }
}
