/*
 * Shows the desc text from the response's returnStatus map in an alert on the SettingsProfile
 * activity, with one OK button whose label goes through DataHelper.getDatabaseString and which
 * only closes the dialog. The response must contain a returnStatus map.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class ProfileStatusDialogRunnable implements Runnable {
    final SettingsProfile profile;
    final HashMap response;

    ProfileStatusDialogRunnable(SettingsProfile settingsProfile, HashMap hashMap) {
        this.profile = settingsProfile;
        this.response = hashMap;
    }

    @Override
    public final void run() {
        String str = (String) ((HashMap) this.response.get("returnStatus")).get("desc");
        new AlertDialog.Builder(this.profile.getActivity()).setMessage(str).setPositiveButton(DataHelper.getDatabaseString(this.profile.getString(R.string.lp_OK)), null).show();
    }
}
