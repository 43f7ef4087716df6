/*
 * Handles the notification actions for beacon-driven attendance: a check-in request, a dismissal,
 * and a request to open the app at a location. A check-in clears the prompt under id 9920 and
 * looks up the event by its reference. If the window has closed, it posts a notice under the same
 * id. Otherwise it builds an AttendanceQueueItem from the event, the app's profile and device data
 * and the last known location, and hands it to BeaconCheckInTask on a new thread.
 */
package com.pelnobex.campusm.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.core.app.NotificationManagerCompat;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.util.BeaconHelper;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

public class BeaconReceiver extends BroadcastReceiver {
	
	public static final int NOTIFICATION_AUTO_CHECKIN = 2001;
	/**
	 * Each action string is this prefix plus a suffix, and senders must build the identical string
	 * for onReceive to match it.
	 */
	public static final String BASE_PACKAGE = "com.pelnobex.campusm.keele";
	
	public static final String ACTION_WAKEUP = BASE_PACKAGE + ".BEACON_WAKEUP";
	
	// user interaction actions
	public static final String ACTION_CHECKIN = BASE_PACKAGE + ".ATTENDANCE_CHECKIN";
	public static final String ACTION_NOT_NOW = BASE_PACKAGE + ".ATTENDANCE_IGNORE";
	public static final String ACTION_NEVER = BASE_PACKAGE + ".ATTENDANCE_NEVER";
	public static final String ACTION_AUTO_SET_ON = BASE_PACKAGE + ".ATTENDANCE_AUTO_ON";
	public static final String ACTION_AUTO_SET_OFF = BASE_PACKAGE + ".ATTENDANCE_AUTO_OFF";
	public static final String ACTION_TOUCHPOINT = BASE_PACKAGE + ".TOUCHPOINT";
	
	// extra data fields
	public static final String EXTRA_LOC_REF = "locRef";
	public static final String EXTRA_EVENT_REF = "eventRef";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			cmApp app = (cmApp) context.getApplicationContext();
			String action = intent.getAction();
			
			// Only ACTION_CHECKIN, ACTION_NOT_NOW and ACTION_TOUCHPOINT are acted on here; any
			// other action falls through and does nothing.
			if (action.equals(ACTION_CHECKIN)) {
				
				String eventRef = null;
				
				// Without an eventRef extra the prompt is still cleared but nothing else happens,
				// and an eventRef with no matching calendar item likewise ends the check-in with
				// no notice.
				if (intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_EVENT_REF)) {
					eventRef = intent.getStringExtra(EXTRA_EVENT_REF);
				}
				// clear this notification
				NotificationManagerCompat.from(context).cancel(9920);
				
				if (eventRef != null) {
					CalendarItem event = app.dh.getCalendarItemFromEventRef(eventRef);
					
					if (event != null) {
						// work out if the checkin period has expired
						HashMap<String, Object> location = app.dh.getLocationFromLocRef(app.profileId, event.getLocCode());
						// The window closes attendanceEndPadding seconds before the event end;
						// e.g. an end at 10:00 with a padding of 600 closes it at 9:50. A missing
						// or non-numeric property throws here.
						long endTime = event.getEnd().getTime()- Long.parseLong(app.defaults.getProperty("attendanceEndPadding")) * 1000;
						if (endTime < System.currentTimeMillis()) {
							Intent launchIntent = BeaconHelper.getBeaconIntent(context);
							String title = DataHelper.getATMString("Check-in window closed for  {className}", event, app); 
							String text = DataHelper.getATMString("You can not longer check into {className} as the checkin window has closed", event, app);
							PendingIntent contentIntent = PendingIntent.getActivity(context, 9920, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
							Notification n = BeaconHelper.createBasicNotification(app, contentIntent, title, text, null);
							NotificationManagerCompat.from(context).notify(9920, n);
						} else {
							// With no current location the item is built with 0,0 and an accuracy
							// of -1 in place of a reading.
							double lat = 0;
							double lng = 0;
							int acc = -1;
							Location loc = cmApp.currentLocation;
							
							if (loc != null) {
								lat = loc.getLatitude();
								lng = cmApp.currentLocation.getLongitude();
								acc = (int) cmApp.currentLocation.getAccuracy();
							}
			    			
							long start = 0;
							long end = 0;
							
							// If reading either time fails, the values stay 0 and are sent as they
							// are.
							try {
								start = event.getStart().getTime();
								end = event.getEnd().getTime();
							} catch (Exception e) {
								e.printStackTrace();
							}
			    			
			    			// build the queue item
			    			AttendanceQueueItem aqi = new AttendanceQueueItem(
									app.profileId, 
									app.personId,
									cmApp.getOrgCode(app),
									1,
									System.currentTimeMillis(),
									2, 
									event.getLocCode(),
									app.deviceToken, 
									lat, 
									lng, 
									event.getEventRef(),
									start,
									end,
									event.getDesc1(), 
									false, 
									true, 
									end, 
									acc, 
									(String) location.get("desc"), 
									event.getDesc1(), 
									start,
									end, 
									false, 
									0,
									"");
							
			    			// send to server on a background thread
			    			new Thread(new BeaconCheckInTask(this, context, aqi)).start();
						}
					}
				}
				
			} else if (action.equals(ACTION_NOT_NOW)) {
				// hide this notification
				NotificationManagerCompat.from(context).cancel(9920);
				
			} else if (action.equals(ACTION_TOUCHPOINT)) {
				// browse the campusM application to a particular location
				Intent launchIntent = new Intent(context, FragmentHolder.class);
				// NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP
				// reuses a FragmentHolder already in the task by clearing the activities above it.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The location reference is passed on as received, so a missing extra gives a null
				// _launchLocref.
				launchIntent.putExtra("_launchLocref", intent.getStringExtra(EXTRA_LOC_REF));
				context.startActivity(launchIntent);
			}
		}
	}
	
	
	// show a message to the user
	static void showNotification(BeaconReceiver beaconReceiver, Context context, Notification notification) {
		// Posting under 9920 replaces whichever check-in notification is showing, including the
		// prompt that onReceive cancels.
		NotificationManagerCompat.from(context).notify(9920, notification);
	}
	
}
