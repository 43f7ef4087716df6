/*
 * Deferred item click that, when run, passes the stored list position to
 * Downloads.handleItemClick, casting the listener's fragment to Downloads.
 */
package com.pelnobex.campusm.fragment;

final class DownloadsPostRunnable implements Runnable {
  final int position;
  final FragmentItemClickListener downloadsRef;
    
  DownloadsPostRunnable( FragmentItemClickListener downloads, int position ) {
    this.downloadsRef = downloads;
    this.position = position;
  }

  @Override
  public final void run() {
    Downloads.handleItemClick( (Downloads) this.downloadsRef.fragment, this.position );
  }
}
