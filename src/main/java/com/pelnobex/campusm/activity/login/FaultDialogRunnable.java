/*
 * Shows, when run, an alert whose message is the response map's "faultstring" entry; building and
 * showing a dialog means it has to run on the UI thread.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

final class FaultDialogRunnable implements Runnable {
      final HomeViewSetupUniversityCredentials activity;
      final HashMap response;
      FaultDialogRunnable(HomeViewSetupUniversityCredentials activity,HashMap response) {
    	  this.activity=activity;
    	  this.response=response;
      }
      @Override
      public final void run() 
      {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this.activity); 
  			// The fault entry is cast to String, and the OK button has a null listener, so
  			// pressing it only closes the dialog.
  			builder.setMessage((String)response.get("faultstring")).setPositiveButton(DataHelper.getDatabaseString(this.activity.getString(R.string.lp_OK)), null).show();   	      
        }
}
