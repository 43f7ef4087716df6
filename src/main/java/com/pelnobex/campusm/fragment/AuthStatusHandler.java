/*
 * Handles the status of a web app service reply on the UI thread. It reads the "desc" text from
 * the reply's "returnStatus" map and shows it in a plain dialog unless it reports a missing
 * authorisation. In that case it opens a password prompt and stores it on the web app.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;
import java.util.Map;

final class AuthStatusHandler implements Runnable {
    final WebAppServiceListener holder;
    final Map resultMap;

    AuthStatusHandler(WebAppServiceListener WebAppServiceListener, Map map) {
        this.holder = WebAppServiceListener;
        this.resultMap = map;
    }

    @Override
    public final void run() {
        HashMap hashMap = (HashMap) this.resultMap.get("returnStatus");
        String str = (String) hashMap.get("desc");
        // The check matches only these three exact spellings, so "NOT AUTHORISED" is shown as an
        // ordinary message.
        if (!str.contains("Not authorised") && !str.contains("Not Authorised") && !str.contains("not authorised")) {
            new AlertDialog.Builder(this.holder.webApp.getActivity()).setMessage(str).setPositiveButton(DataHelper.getDatabaseString(this.holder.webApp.getString(R.string.lp_OK)), null).show();
            return;
        }
        // Code "CAL" gets a prompt keyed by service code; every other code gets one keyed by the
        // web app's serviceAccessId.
        if (this.holder.webApp.code.equals("CAL")) {
            this.holder.webApp.passwordPrompt = this.holder.webApp.app.createPasswordPromptForService("CAL", this.holder.webApp.getActivity());
        } else {
            this.holder.webApp.passwordPrompt = this.holder.webApp.app.createPasswordPromptForServiceWithUserId(this.holder.webApp.serviceAccessId, this.holder.webApp, null);
        }
    }
}
