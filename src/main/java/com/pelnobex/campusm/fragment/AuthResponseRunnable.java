/*
 * Handles a service reply by reading the text at returnStatus.desc. If that text reports no
 * authorisation, it opens a fresh password prompt on the web app fragment. Otherwise it shows the
 * text in an alert with a single OK button.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;
import java.util.Map;

final class AuthResponseRunnable
  implements Runnable
{
  final WebAppServiceListener wrapper;
  final Map response;

  AuthResponseRunnable(WebAppServiceListener paramWebAppServiceListener, Map paramMap)
  {
    wrapper = paramWebAppServiceListener;
    response = paramMap;
  }
  
  @Override
  public final void run()
  {
    // Requires response to hold a "returnStatus" HashMap whose "desc" entry is a String.
    String str = (String)((HashMap)response.get("returnStatus")).get("desc");
    // Only three spellings match, so "NOT AUTHORISED" falls through to the plain message dialog.
    if ((str.contains("Not authorised")) || (str.contains("Not Authorised")) || (str.contains("not authorised")))
    {
      // Not authorised: ask the user for the service password again
      if (wrapper.webApp.code.equals("CAL")) {
        wrapper.webApp.passwordPrompt = wrapper.webApp.app.createPasswordPromptForService("CAL", wrapper.webApp.getActivity());
      } else {
        wrapper.webApp.passwordPrompt = wrapper.webApp.app.createPasswordPromptForServiceWithUserId(wrapper.webApp.serviceAccessId, wrapper.webApp, null);
      }
      return;
    }
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(wrapper.webApp.getActivity());
    // A null click listener means OK only dismisses the dialog.
    localBuilder.setMessage(str).setPositiveButton(DataHelper.getDatabaseString(wrapper.webApp.getString(R.string.lp_OK)), null).show();
  }
}
