/*
 * Runnable that performs one of four actions on a CalendarSelect fragment, chosen by the action
 * code fixed at construction: show or hide its progress bar, start a CalendarLoadTask, or reload
 * the calendars.
 */
package com.pelnobex.campusm.fragment;

import android.os.AsyncTask;
import android.view.View;

final class CalendarSelectRunnable implements Runnable {
  public final int action;
  final CalendarSelect calendar;
  
  public CalendarSelectRunnable( CalendarSelect calendar, int action ) {
    this.action = action;
    this.calendar = calendar;
  }

  @Override
  public final void run() {
    int action = this.action;
    CalendarSelect calendar = this.calendar;
    switch( action ) {
      case 0:
        calendar.progressBar.setVisibility( View.VISIBLE );
        break;
      case 1:
        calendar.progressBar.setVisibility( View.GONE );
        break;
      case 2:
        ( new CalendarLoadTask( calendar ) ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new Void[0] );
        break;
      default:
        calendar.loadCalendars();
    }

  }
}
