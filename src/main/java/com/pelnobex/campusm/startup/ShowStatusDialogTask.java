/*
 * Shows an alert whose text is the "desc" string inside the response's "returnStatus" map, with
 * one OK button that just closes it.
 */
package com.pelnobex.campusm.startup;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class ShowStatusDialogTask implements Runnable {
    final LoginUserInput activity;
    final HashMap response;

    ShowStatusDialogTask(LoginUserInput loginUserInput, HashMap hashMap) {
        this.activity = loginUserInput;
        this.response = hashMap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // response must hold a HashMap under returnStatus. A missing entry throws
        // NullPointerException, and a different type throws ClassCastException.
        new AlertDialog.Builder(this.activity).setMessage((String) ((HashMap) this.response.get("returnStatus")).get("desc")).setPositiveButton(DataHelper.getDatabaseString(this.activity.getString(R.string.lp_OK)), null).show();
    }
}
