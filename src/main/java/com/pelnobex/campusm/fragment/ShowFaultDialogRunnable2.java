/*
 * Runnable that shows the 'fault' text from a web app service's parameter map in an alert dialog.
 * The dialog has a single OK button with no listener, which just closes it.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.Map;

final class ShowFaultDialogRunnable2 implements Runnable {
  final WebAppServiceListener owner;
  final Map params;
  
  ShowFaultDialogRunnable2( WebAppServiceListener owner, Map params ) {
      this.owner = owner;
      this.params = params;
  }

  @Override
  public final void run() {
    // A missing fault key gives a null message. The web app's activity must still exist when this
    // runs.
    String fault = ( String )this.params.get( "fault" );
    ( new AlertDialog.Builder( this.owner.webApp.getActivity() ) ).setMessage( fault ).setPositiveButton( DataHelper.getDatabaseString( this.owner.webApp.getString( R.string.lp_OK ) ), null ).show();
  }
}
