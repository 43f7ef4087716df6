/*
 * Dialog click handler for WebApp, where the action code picks the response. 0 closes the download
 * dialog and starts downloading the URL held in fileParams, 1 just dismisses, and any other code
 * opens the app's settings screen.
 */
package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class WebAppClickListener implements DialogInterface.OnClickListener {
  public final int action;
  final WebApp webApp;
  
  public WebAppClickListener( WebApp webApp, int action ) {
    this.action = action;
    this.webApp = webApp;
  }

  @Override
  public final void onClick( DialogInterface dialog, int which ) {
    int action = this.action;
    WebApp webApp = this.webApp;
    switch( action ) {
      default:
        ( ( FragmentHolder )webApp.getActivity() ).launchAppSettingsIntent();
        dialog.dismiss();
        break;
      case 0:
        try {
          // Dismiss failures are swallowed so the download still starts.
          webApp.downloadDialog.dismiss();
        } catch ( Exception e ) {
        }

        webApp.startDownloadFile( ( String )webApp.fileParams.get( "url" ) );
        break;
      case 1:
        dialog.dismiss();
    }

  }
}
