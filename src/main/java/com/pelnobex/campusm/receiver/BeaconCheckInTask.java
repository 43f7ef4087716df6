/*
 * Uploads one attendance check-in built by BeaconReceiver, records it in the local database, tells
 * the user the outcome and then alerts the UI. It runs as its own thread, so the network call and
 * the database writes stay off the receiver's thread. A send result of 1 marks the item uploaded.
 * A result of 2 marks it queued and adds a retry entry that points at the stored row. Any other
 * result is still logged but shows no notification. Every run ends with a local "_checkinChange"
 * broadcast.
 */
package com.pelnobex.campusm.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.campusm.util.BeaconHelper;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.beacon.BeaconServiceHelper;

final class BeaconCheckInTask implements Runnable {

	BeaconReceiver beaconReceiver;
	Context context;
	AttendanceQueueItem item;
	
	BeaconCheckInTask(BeaconReceiver beaconReceiver, Context context, AttendanceQueueItem aqi) {
		this.beaconReceiver = beaconReceiver;
		this.context = context;
		this.item = aqi;
	}
	
	@Override
	public void run() {
		cmApp app = (cmApp) context.getApplicationContext();
		AttendanceQueueItem aqi = this.item;
		
		// try to send this to the server (1 = sent, 2 = failed but may be retried)
		byte sendResult = BeaconServiceHelper.sendCheckInOutServicePayload(context, aqi);
		boolean messageSuccess = (sendResult == 1);
		
		// Both flags are set before the insert below, so the stored row records whether it still
		// awaits upload.
		aqi.setWasQueued(!messageSuccess);
		aqi.setUploaded(messageSuccess);
		
		// log this to the database
		long logId = app.dh.insertAttendanceQueueItem(aqi);
		
		// build notification
		Intent launchIntent = BeaconHelper.getBeaconIntent(context);
		// Request code and notification id 9920 are shared with BeaconReceiver, so this result
		// takes the place of the check-in prompt it cancelled.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 9920, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		
		String title = aqi.getCalendarDescription() + " - " + aqi.getCalendarTitle();
		String message;
		
		if (messageSuccess) {
			message = DataHelper.getATMString("Your attendance has been registered for {startTime} - {endTime} {place}", aqi, app);
			
			Notification result = BeaconHelper.createBasicNotification(app, contentIntent, title, message, null);
			BeaconReceiver.showNotification(this.beaconReceiver, context, result);
			
		} else if (sendResult == 2) {
			message = DataHelper.getDatabaseString(context.getString(R.string.lp_youAreCheckedIn_butWillUploadLater));
			// save to local upload queue
			QueueItem timedQi = new QueueItem(1, (int) logId, System.currentTimeMillis());
			// A negative insert id counts as a failed save, which swaps the title and message for
			// an error notice.
			boolean savedToQueue = app.dh.insertQueueItem(timedQi) >= 0;
			
			if (!savedToQueue) {
				title = "Could not check in";
				message = "You could not be checked in to this class due to an error. Please try again later.";
			}
			
			Notification result = BeaconHelper.createBasicNotification(app, contentIntent, title, message, null);
			BeaconReceiver.showNotification(this.beaconReceiver, context, result);
		}
		
		// notify ui thread
		Intent messageUiThread = new Intent("_checkinChange");
		LocalBroadcastManager.getInstance(context).sendBroadcast(messageUiThread);
	}
	
}
