/*
 * Handles a failed web app response from its returnStatus description. Descriptions containing
 * "not authorised", in any of the three casings checked, open a password prompt. Other
 * descriptions are shown as a message with an OK button.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class WebAppStatusRunnable implements Runnable
{
    final WebApp  webApp;
    final HashMap response;
    
    WebAppStatusRunnable(final WebApp webApp, final HashMap response) {
        this.webApp = webApp;
        this.response = response;
    }
    
    @Override
    public final void run() {
        // The response must contain a returnStatus map with a String desc entry; this line does
        // not check for either.
        final String s = (String)((HashMap)this.response.get("returnStatus")).get("desc");
        if (s.contains("Not authorised") || s.contains("Not Authorised") || s.contains("not authorised")) {
            // The CAL service uses the service-code prompt; every other service prompts through
            // its serviceAccessId with the fragment passed in.
            if (this.webApp.code.equals("CAL")) {
                // The prompt is kept in passwordPrompt so the fragment can reach it later.
                this.webApp.passwordPrompt = this.webApp.app.createPasswordPromptForService("CAL", this.webApp.getActivity());
                return;
            }
            this.webApp.passwordPrompt = this.webApp.app.createPasswordPromptForServiceWithUserId(this.webApp.serviceAccessId, this.webApp, null);
        }
        else {
            new AlertDialog.Builder(this.webApp.getActivity()).setMessage(s).setPositiveButton(DataHelper.getDatabaseString(this.webApp.getString(R.string.lp_OK)), null).show();
        }
    }
}
