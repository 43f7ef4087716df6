package com.pelnobex.campusm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Receives the attendance reminder alarms of timetable events (TTNotificationsManager: action
 * com.pelnobex.campusm.CalendarRemind, data customReminder://reminder?calType=..&eventID=..
 * &isSecondReminder=..) and posts the reminder off the main thread.
 */
public class CalendarReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		// An alarm without an event id has nothing to remind about and is dropped.
		if (data == null || data.getQueryParameter("eventID") == null) {
			return;
		}
		// parseBoolean gives false for a missing or unrecognised value, so such an alarm counts as
		// the first reminder.
		boolean followupReminder = Boolean.parseBoolean(data.getQueryParameter("isSecondReminder"));
		new Thread(new CalendarReminderTask(this, context, followupReminder, data.getQueryParameter("eventID"))).start();
	}
}
