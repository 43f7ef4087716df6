/*
 * Android service that uploads queued items on a single worker thread and reports the outcome.
 * Bound clients get the service instance through QueueServiceBinder and register completion
 * listeners. startUploadQueue starts an UploadQueueRunnable, or wakes the running one through
 * uploadLock. processQueue sends each attendance item, removes it on success and stops at the
 * first failure. After a full pass it notifies listeners, then builds notifications grouped by
 * type and posts them.
 */
package com.pelnobex.campusm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.campusm.object.queue.Queueable;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class UploadQueueService extends Service {

	/**
	 * Taken from the app in onCreate and read by UploadQueueRunnable and processQueue.
	 */
	DataHelper dataHelper = null;

	public static final int MILLSECOND_IN_SECOND = 1000;
	/**
	 * Also returned from onStartCommand, where the platform reads 1 as START_STICKY.
	 */
	public static final int RETRY_NOW = 1;

	/**
	 * Both are in milliseconds and are filled from the app defaults in onCreate. They stay 0 if
	 * parsing fails.
	 */
	long retryDelayMillis = 0;
	long maxRetryDelayMillis = 0;

	private ArrayList completionListeners = new ArrayList();
	/**
	 * Monitor shared with UploadQueueRunnable. The worker waits on it between attempts, and
	 * startUploadQueue notifies it to cut the wait short.
	 */
	Object uploadLock;
	/**
	 * The current worker. When it is null or dead, startUploadQueue creates a new one.
	 */
	Thread uploadThread;

	@Override
	public IBinder onBind(Intent arg0) {

		return new QueueServiceBinder();
	}

	public void onCreate(){
		super.onCreate();
		final cmApp app = ((cmApp)this.getApplication());
		dataHelper = app.dh;
		this.uploadLock = new Object();
		try{
			// The defaults hold seconds, so "30" becomes 30000. A missing or non-numeric value
			// throws NumberFormatException. If the first value fails, the second is never parsed.
			this.retryDelayMillis = Long.parseLong((String) app.defaults.get("bgQueueRetryTime")) * MILLSECOND_IN_SECOND;
			this.maxRetryDelayMillis = Long.parseLong((String) app.defaults.get("bgQueueMaxRetryTime")) * MILLSECOND_IN_SECOND;
		}catch(NumberFormatException nfe){
			nfe.printStackTrace();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId){
		super.onStartCommand(intent, flags, startId);
		startUploadQueue();
		return RETRY_NOW;
	}

	public void addCompletionListener(OnUploadServiceCompleteListener listener){
		this.completionListeners.add(listener);
	}

	public void removeCompletionListener(OnUploadServiceCompleteListener listener){
		this.completionListeners.remove(listener);
	}

	public void startUploadQueue(){
		// Without a network connection, no worker is started or woken.
		boolean isConnected = NetworkHelper.isNetworkConnected(this);
		if (isConnected) {
			// Keeps at most one worker started from here. A live worker is woken instead of a
			// second one being created.
			if(this.uploadThread == null || this.uploadThread.isAlive() == false) {
				uploadThread = new Thread(new UploadQueueRunnable(this));
				uploadThread.start();
			} else {
				synchronized (uploadLock) {
					uploadLock.notifyAll();
				}
			}
		}
	}

	public class QueueServiceBinder extends Binder {

		public UploadQueueService getService(){
			return UploadQueueService.this;
		}
	}

	static void processQueue(final UploadQueueService service) {
		// get all items in the queue
		Dbg.i("UPLOAD-SERVICE","Starting Upload Queue...");
		ArrayList qis = service.dataHelper.getQueueItems();
		ArrayList notificationQueue = new ArrayList();
		Dbg.i("UPLOAD-SERVICE","Queue size: "+qis.size());
		ServiceConnect sc = new ServiceConnect();
		Context context = service.getApplicationContext();
		for(Iterator it = qis.iterator(); it.hasNext();){
			AttendanceQueueItem aqi = null;

			QueueItem qi = (QueueItem)it.next();


			// Only queue type 1 resolves to an attendance item. Other types leave aqi null, so
			// they are skipped and stay in the queue.
			switch(qi.getQueueType())
			{
				case 1:

					aqi = service.dataHelper.getAttendanceQueueItem(qi.getQueueId());
			}
			if(aqi!=null)
			{
				String serviceURL = aqi.getServiceEndPoint(service);
				String payload = aqi.compileRequest(service);
				// The one ServiceConnect is reused for every item, so the HMAC is set again before
				// each call.
				sc.hmac = aqi.getHMac();
				HashMap resultMap = sc.callService(context, serviceURL, payload);

				boolean wasSuccess = aqi.wasResultSuccessful(resultMap);
				if(wasSuccess){
					Dbg.i("UPLOAD-SERVICE","Successfully submitted item!");
					//post success tasks
					aqi.onPostUpload(context, true, resultMap);

					Queueable.QueueNotification qn = aqi.getNotification(service);
					if(qn != null){
						notificationQueue.add(qn);
					}
					//delete from queue
					service.dataHelper.removeQueueItem(qi);
				}else{
					Dbg.e("UPLOAD-SERVICE","Failed to submit item!");
					// Clearing uploadThread first makes startUploadQueue start a fresh worker
					// rather than notify this one. The remaining items stay queued for it.
					// Exceptions from error listeners are ignored and processing stops here.
					service.uploadThread = null;
					service.startUploadQueue();

					for (OnUploadServiceCompleteListener listener : (ArrayList<OnUploadServiceCompleteListener>) service.completionListeners) {
						try {
							listener.onUploadError();
						} catch (Exception e) {

						}
					}

					return;
				}
			}

		}

		// Walks a copy, so dropping a failing listener does not disturb the walk.
		for (OnUploadServiceCompleteListener listener : new ArrayList<OnUploadServiceCompleteListener>(service.completionListeners)) {
			try {
				listener.onCompletion();
			} catch (Exception e) {
				//remove dodgy listeners
				service.completionListeners.remove(listener);
			}
		}

		// order by group type so that notifications of one group are next to each other
		Collections.sort(notificationQueue, new NotificationGroupComparator());

		if(notificationQueue.size() > 0){
			ArrayList processedNotifications = new ArrayList();

			// The inner loop moves i through one run of equal group types, and the outer i++ then
			// steps past that run. Example: types [3,3,1] with messages A, B, C gives one big-text
			// notification "A, B" and one standalone notification for C.
			for (int i = 0; i < notificationQueue.size(); i++) {
				String groupText = "";
				int groupCount = 0;
				int notificationGroupType = ((Queueable.QueueNotification)notificationQueue.get(i)).getNotificationGroupType();

				boolean inGroup = true;
				while(inGroup) {
					Queueable.QueueNotification currentNotification = ((Queueable.QueueNotification)notificationQueue.get(i));
					// Notifications without a grouped message are not counted. A run with none of
					// them produces no notification.
					if (currentNotification.getGroupedMessage() != null) {
						if (!groupText.equals(""))
							groupText += ", ";

						groupText += currentNotification.getGroupedMessage();
						groupCount++;
					}

					int next = i + 1;
					boolean nextGroup = false;

					if (next >= notificationQueue.size()) {
						inGroup = false;
						nextGroup = true;
					} else if (!(((Queueable.QueueNotification)notificationQueue.get(next)).getNotificationGroupType() == notificationGroupType)) {
						nextGroup = true;
					}

					if (nextGroup) {
						if (groupCount == 1) {
							// A single counted message posts the standalone notification of the
							// run's last item, which is at i.
							Queueable.QueueNotification qn = ((Queueable.QueueNotification)notificationQueue.get(i));
							Notification n = qn.getStandAloneNotification();

							processedNotifications.add(n);
						} else if (groupCount > 1) {
							NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(groupText);

							// The group type is the request code, so each group gets its own
							// one-shot PendingIntent that opens FragmentHolder.
							PendingIntent pi = PendingIntent.getActivity(context, currentNotification.getNotificationGroupType(), new Intent(context, FragmentHolder.class), PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_ONE_SHOT);

							Notification notification = new NotificationCompat.Builder(context)
									.setContentTitle(currentNotification.getGroupedTitle())
									.setContentText(groupText)
									.setStyle(bigTextStyle)
									.setColor(context.getResources().getColor(R.color.sky_blue))
									.setSmallIcon(currentNotification.getGroupNotificationIcon())
									.setContentIntent(pi)
									.build();

							processedNotifications.add(notification);
						}

						// the group is done; the outer loop continues with the next one
						inGroup = false;
					}

					if (inGroup) {
						i = next;
					}
				}
			}

			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			for (int i = 0; i < processedNotifications.size(); ++i) {
				Notification n = ((Notification)processedNotifications.get(i));
				// Every notification uses the same id, so each notify replaces the previous one
				// and the last in the list is the one left showing.
				nm.notify(4849, n);
			}
		}
	}

	/**
	 * Callbacks for bound clients. onCompletion runs after a full pass, and onUploadError runs
	 * when an item fails to upload.
	 */
	public static abstract class OnUploadServiceCompleteListener{

		public abstract void onCompletion();

		public abstract void onUploadError();
	}
}
