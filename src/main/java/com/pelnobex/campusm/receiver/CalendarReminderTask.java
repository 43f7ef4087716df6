/*
 * Posts a check-in reminder for one calendar event, either the first reminder or a follow-up. It
 * looks up the event and the session the user is currently checked in to. It stays silent when the
 * two match, when the event is unknown, or when the event's attendance-exclude flag is "true" in
 * any letter case.
 */
package com.pelnobex.campusm.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.util.BeaconHelper;
import com.pelnobex.campusm.util.DataHelper;

final class CalendarReminderTask implements Runnable {
	
	CalendarReminderReceiver context;
	Context androidContext;
	boolean followupReminder;
	
	String eventRef;
	
	CalendarReminderTask(CalendarReminderReceiver context, Context androidContext, boolean followupReminder, String eventRef) {
		this.context = context;
		this.androidContext = androidContext;
		this.followupReminder = followupReminder;
		this.eventRef = eventRef;
	}
	
	@Override
	public void run() {
		Context ctx = this.androidContext;
		cmApp app = (cmApp) ctx.getApplicationContext();
		
		// build notification
		Intent launchIntent = BeaconHelper.getBeaconIntent(ctx);
		
		// the request code also serves as the notification id
		int requestCode = (followupReminder) ? 7789 : 7788;
		
		// First and follow-up reminders use separate ids, 7788 and 7789, so a follow-up shows
		// alongside the first, while a repeat of either kind replaces its predecessor.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, requestCode, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		// get event from the message received
		CalendarItem event = app.dh.getCalendarItemFromEventRef(eventRef);
		// get this item from the queue
		AttendanceQueueItem queued = app.dh.getCurrentlyCheckedInQueueItem(app.profileId);
		
		// Don't notify if the user is already checked in to this session
		if (queued != null && event != null) {
			// If the event is null the later check posts nothing anyway, so only a known event
			// that matches the checked-in session returns here.
			if (queued.getEventId().equals(event.getEventRef())) {
				return;
			}
		}
		
		// now check if the user needs reminding
		if (event != null) {
			// Calling equalsIgnoreCase on the literal accepts a null flag, which counts as not
			// excluded.
			if ("true".equalsIgnoreCase(event.getAttendanceExclude())) {
				return;
			}
			
			// send out the message
			String title;
			String message;
			
			if (followupReminder) {
				title = DataHelper.getATMString("Follow-up check-in event reminder for {className}", event, app);
				message = DataHelper.getATMString("Please do check into {className}", event, app);
				
			} else {
				title = DataHelper.getATMString("Check-in event reminder for {className}", event, app);
				message = DataHelper.getATMString("Please check into {className}", event, app);
			}
			
			Notification result = BeaconHelper.createBasicNotification(app, contentIntent, title, message, null);
			NotificationManagerCompat.from(ctx).notify(requestCode, result);
		}
	}
	
}
