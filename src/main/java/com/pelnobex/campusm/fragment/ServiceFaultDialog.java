/*
 * Shows a web app service fault on the UI thread. The "fault" string from the map becomes the
 * message of an alert with one OK button, whose label comes from DataHelper.getDatabaseString and
 * which only closes the dialog.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class ServiceFaultDialog implements Runnable {
    final WebApp webApp;
    final HashMap faultMap;

    ServiceFaultDialog(WebApp webApp, HashMap hashMap) {
        this.webApp = webApp;
        this.faultMap = hashMap;
    }

    @Override
    public final void run() {
        String str = (String) this.faultMap.get("fault");
        WebApp webApp = this.webApp;
        new AlertDialog.Builder(webApp.getActivity()).setMessage(str).setPositiveButton(DataHelper.getDatabaseString(webApp.getString(R.string.lp_OK)), null).show();
    }
}
