/*
 * Runnable that carries out one UI step on a Downloads fragment, picked by the action code given
 * at construction. The steps are rebuilding the list, polling progress, showing or dismissing the
 * progress dialog, loading resources, scheduling a refresh and navigating elsewhere. The polling
 * step reposts this same instance on the fragment's handler, so it keeps action 1 and repeats
 * every 200 ms until it stops.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;

import com.pelnobex.campusm.activity.FragmentHolder;

final class DownloadsRunnable implements Runnable {
  public final int action;
  final Downloads downloads;
  
  public DownloadsRunnable( Downloads downloads, int action ) {
    this.action = action;
    this.downloads = downloads;
  }

  @Override
  public final void run() {
    int action = this.action;
    Downloads downloads = this.downloads;
    switch( action ) {
      case 0:
        downloads.constructList();
        downloads.listAdapter.notifyDataSetChanged();
        break;
      case 1:
        // Polling continues while no update is pending and the elapsed count is below the timeout.
        // Once either condition fails, a refresh is scheduled and no further repost happens.
        if( !downloads.updatePending && downloads.progressElapsed < downloads.progressTimeout ) {
          downloads.handler.postDelayed( this, 200L );
        } else {
          Downloads.scheduleRefresh( downloads );
        }

        // Runs after either branch, so the elapsed count also advances on the tick that stops
        // polling.
        Downloads.addProgressElapsed( downloads );
        break;
      case 2:
        downloads.showProgressDialog();
        break;
      case 3:
        downloads.showProgressDialog();
        break;
      case 4:
        downloads.showProgressDialog();
        break;
      case 5:
        downloads.showProgressDialog();
        break;
      case 6:
        downloads.app.getResources( downloads.getActivity() );
        break;
      case 7:
        Downloads.scheduleRefresh( downloads );
        downloads.listAdapter.notifyDataSetChanged();
        break;
      case 9:
        ( ( FragmentHolder )downloads.getActivity() ).navigate( 28, new Bundle() );
        break;
      // Any code not listed above, including 8, lands here. It dismisses the dialog if one exists
      // and clears the fragment's reference to it. An exception from dismiss is only printed.
      default:
        try {
          if( downloads.progressDialog != null ) {
            downloads.progressDialog.dismiss();
            Downloads.clearProgressDialog( downloads );
          }
        } catch ( Exception e ) {
          e.printStackTrace();
        }
    }

  }
}
