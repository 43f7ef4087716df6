/*
 * Turns beacon sightings into attendance notifications and check-ins. runBackgroundAttendance
 * finds the timetable entries for a sighted beacon: several matches get one "pick your class"
 * notification, while a single match is either checked in automatically (sent to the server, or
 * saved and queued with a short battery scan of the room's beacons) or offered as a Yes/No
 * notification whose buttons broadcast to BeaconReceiver. Two static fields, isCheckingIn and
 * pendingEventRefs, are shared across calls and make overlapping runs return early.
 * createBasicNotification and getBeaconIntent build the notifications and app-opening intent that
 * the other methods reuse, while getUniqueRegions, handleTouchpoint and handleWebservice are
 * separate entry points.
 */
package com.pelnobex.campusm.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.object.AttendanceAutoCheckInPreference;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.campusm.receiver.BeaconReceiver;
import com.pelnobex.campusm.util.beacon.BeaconServiceHelper;
import com.pelnobex.councilm.object.LocationBeacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class BeaconHelper {

	/**
	 * Used as the notification id for the attendance notifications here, so a newer one replaces
	 * the one showing, and as the base PendingIntent request code.
	 */
	public static final int NOTIFICATION_ATTENDANCE = 9920;
	
	/**
	 * eventRefs a single-match run is currently handling; a ref is added before its check-in or
	 * prompt and removed at the end, and a second run for the same ref returns early.
	 */
	private static ArrayList pendingEventRefs = new ArrayList();
	/**
	 * Set while an auto check-in sends, scans and saves its item; runBackgroundAttendance returns
	 * at once while it is true. Shared by every call in the process.
	 */
	public static boolean isCheckingIn = false;

	
	/**
	 * Builds an expandable big-text notification on the default channel that closes when tapped.
	 * Sound follows the NOTIFICATION_SOUND preference, true when unset; the large icon is added
	 * only if decoding succeeded; a null action list gives no buttons, otherwise buttons appear in
	 * list order.
	 */
	public static Notification createBasicNotification(cmApp app,PendingIntent notificationIntent,String title,String message,ArrayList<NotificationCompat.Action> actionList) {
		//get the icon
		Bitmap largeIcon = null;
		try{
			largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);
		}
		catch(Exception e){
			e.printStackTrace();
		}
			
		NotificationCompat.Builder mBuilder;
		
		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
		bigStyle.bigText(message);
		
		mBuilder = new NotificationCompat.Builder(app,app.getString(R.string.default_notification_channel_id))
										   .setContentTitle(title)
										   .setContentText(message)
										   .setColor(app.getResources().getColor(R.color.sky_blue))
										   .setSmallIcon(R.drawable.ic_noti_calendar)
										   .setLights(Color.BLUE, 500, 2000)									   
										   .setContentIntent(notificationIntent)
										   .setAutoCancel(true)
										   .setOngoing(false)
										   .setStyle(bigStyle)
										   .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
										   .setPriority(Notification.PRIORITY_DEFAULT);
			
	   boolean notificationSound = app.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).getBoolean("NOTIFICATION_SOUND", true);

		if(notificationSound){
			mBuilder.setSound(Uri.parse("android.resource://"+app.getPackageName()+"/2131755008"));
		}
		if(largeIcon != null){
			mBuilder.setLargeIcon(largeIcon);
		}
		if(actionList != null){
			for(NotificationCompat.Action action : actionList) {
				mBuilder.addAction(action);
			}
		}
		
		return mBuilder.build();
	}
	
	/**
	 * Returns an intent that opens FragmentHolder as the root of a fresh task, clearing what the
	 * task held, with launchCode set to the attendance menu option.
	 */
	public static Intent getBeaconIntent(Context context) {
		Intent intent = new Intent(context,FragmentHolder.class);
         
         // Need to reset it
         intent = Intent.makeRestartActivityTask(intent.getComponent());
         
         // Pass through that the menu option was attendance
         intent.putExtra("launchCode", ActionBroker.MENU_OPTION_ATTENDANCE);
         
         return intent; 
	}
	
	/**
	 * Lists each distinct uuid_major pair among the profile's beacon positions, in order of first
	 * appearance. Example: rows (U1,10), (U1,10), (U2,3) give [U1_10, U2_3]; minors are ignored,
	 * so beacons sharing a uuid and major count as one region.
	 */
	public static ArrayList<String> getUniqueRegions(Context context){
		cmApp app = (cmApp)context.getApplicationContext();
		ArrayList<String> uniqueRegionList = new ArrayList<String>();
		// Before the first sign-in there is no profile, so no rooms with beacons.
		if (app.profileId == null) {
			return uniqueRegionList;
		}
		ArrayList<HashMap<String,String>> beaconList = app.dh.getAllPositionsWithBeacons(app.profileId);
		for(HashMap<String,String> beaconSet : beaconList) {
			String uuid = beaconSet.get("uuid");
			String major = beaconSet.get("major");
			String region = uuid + "_" + major;
			if(!uniqueRegionList.contains(region)){
				uniqueRegionList.add(region);
			}
		}
		return uniqueRegionList;
	}
	
	/**
	 * Posts a point-of-interest notification whose tap broadcasts the TOUCHPOINT action with
	 * locRef to BeaconReceiver.
	 */
	public static void handleTouchpoint(Context context,String locRef){
    Intent startIntent = new Intent(context,BeaconReceiver.class);
    startIntent.setAction("com.pelnobex.campusm.keele.TOUCHPOINT");
    startIntent.putExtra("locRef", locRef);        
    // FLAG_CANCEL_CURRENT with a fixed request code cancels the previous touchpoint PendingIntent,
    // so only the newest locRef can be delivered; the fixed notification id below likewise
    // replaces the earlier notification.
    PendingIntent contentIntent = PendingIntent.getBroadcast(context, 2727, startIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);

    boolean notificationSound = context.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).getBoolean("NOTIFICATION_SOUND", true);
    Uri soundToUse = null;
    if(notificationSound){
    	soundToUse = Uri.parse("android.resource://"+context.getPackageName()+"/2131755008");
    }
    Notification n  = new Notification.Builder(context,context.getString(R.string.default_notification_channel_id))
    .setTicker(DataHelper.getDatabaseString(context.getString(R.string.lp_tap_to_see_poi)))
    .setSmallIcon(R.drawable.ic_noti_ibeacon)
    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
    .setContentTitle(DataHelper.getDatabaseString(context.getString(R.string.lp_points_of_interest)))
    .setContentText(DataHelper.getDatabaseString(context.getString(R.string.lp_tap_to_see_poi)))
    .setContentIntent(contentIntent)
    .setAutoCancel(true)
    .setSound(soundToUse)
    .setChannelId(context.getString(R.string.default_notification_channel_id))
    .build();


    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    notificationManager.notify(87121, n);
	}
	
	
	/**
	 * Runs ServiceTaskRunnable on a new thread and returns at once; only errors from creating or
	 * starting the thread are caught here, not those thrown inside the task.
	 */
	public static void handleWebservice(Context context,LocationBeacon locationBeacon) {
		try{
			Thread webserviceThread = new Thread(new ServiceTaskRunnable(context, locationBeacon, 0));
			webserviceThread.start();
		}
		catch(Exception e) {
			CodeHelpers.logError(e, new StringBuilder(""), "BeaconHelper : handleWebservice : ");
		}
	}
	
	/**
	 * Decides, for one sighted beacon, whether to prompt, auto check in or do nothing. It returns
	 * early while another check-in runs, when a checked-in queue item exists, when no timetable
	 * entry matches, or when several match and were already notified.
	 */
	public static void runBackgroundAttendance(Context context,LocationBeacon locationBeacon) {
		
		if(isCheckingIn) {
			Dbg.e("BEACON", "Background Attendance: Already checking in, aborting.");
			return;
		}
		
		Dbg.e("BEACON","Running attendance against Beacon: " + locationBeacon.getBeaconUuid() + ", " + locationBeacon.getBeaconMajor() + ", " + locationBeacon.getBeaconMinor());
		//See if we are allowed to run in the background.
		cmApp app = (cmApp)context.getApplicationContext();
		DataHelper dataHelper = app.dh;
		
		AttendanceAutoCheckInPreference checkInPreference = dataHelper.getAttendanceAutoCheckInPreference(app.profileId);
		// -1 is kept when no preference is saved; only a preference of exactly 1 turns on
		// automatic check-in below.
		int autoCheckIn = -1;
		if(checkInPreference != null) {
			autoCheckIn = checkInPreference.getPreference();
		}
		
		HashMap<String,String> startupData = dataHelper.getStartupData(app.profileId);
        
		if(startupData != null) {
			if(startupData.get("isPushTTCheckin") != null && startupData.get("isPushTTCheckin").equalsIgnoreCase("false")) {
				Dbg.e("BEACON", "Device is not authorized according to the server");
			}
		}
    	
        AttendanceQueueItem checkedInItem = dataHelper.getCurrentlyCheckedInQueueItem(app.profileId);
        if(checkedInItem != null) {
        	Dbg.e("BEACON", "Currently checked in, cannot continue");
        	return; //We are already checked into something.
        }
        
        // Entries scheduled for this beacon's uuid, major and minor; an empty list ends the method
        // with no notification.
        ArrayList<HashMap<String,String>> studentTimeTableList = dataHelper.getTimetableDataForBeacon(app.profileId, locationBeacon.getBeaconUuid(), locationBeacon.getBeaconMajor(), locationBeacon.getBeaconMinor(), true);
		if(studentTimeTableList.size() > 0) {
			//If we have more than one, badge the user and ask them to open the app.
			//We need to see if any of the items have already been notified.
			//If they have, don't keep doing it.
			ArrayList<String> eventRefs = new ArrayList<String>();
			for(HashMap<String,String> timetableEntry : studentTimeTableList) {
				if(timetableEntry.containsKey("eventRef")) {
					eventRefs.add(timetableEntry.get("eventRef"));
				}
			}
			// Consulted only when more than one entry matches; the single-entry path relies on
			// pendingEventRefs instead.
			boolean hasAlreadyNotified = dataHelper.hasNotifiedForEventRefs(eventRefs);
			
			// Several classes match: unless already notified, the user is asked to open the app
			// and pick one.
			if(studentTimeTableList.size() > 1) {
				if(hasAlreadyNotified) {
					Dbg.e("BEACON","Push has already been sent. Terminating.");
					return;
				}
				//Badge the user and ask them to open the app.
				Intent startIntent = getBeaconIntent(context);
   		        // Request code NOTIFICATION_ATTENDANCE + 8 keeps this activity PendingIntent apart
   		        // from those made with NOTIFICATION_ATTENDANCE, so FLAG_CANCEL_CURRENT here does
   		        // not cancel them.
   		        PendingIntent intent = PendingIntent.getActivity(app, NOTIFICATION_ATTENDANCE + 8, startIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
   		        
   		        Notification note = createBasicNotification(app,intent,DataHelper.getDatabaseString(context.getString(R.string.lp_check_into_your_class)),DataHelper.getDatabaseString(context.getString(R.string.lp_select_class_you_are_attending)),null);
   		        
   		        NotificationManagerCompat notifyMgr = NotificationManagerCompat.from(context);
   		        // Same id as the single-class notifications, so this replaces any attendance
   		        // notification on screen.
   		        notifyMgr.notify(NOTIFICATION_ATTENDANCE, note);
   		        Dbg.e("BEACON", "Notification sent!");
   		     //Now, log that the notifications have been sent for every entry.
         		//This stops a user from being notified for class more than once.
         		
         		for(HashMap<String,String> timetableEntry : studentTimeTableList) {
         			long startDateInMS = 0;
         			long endDateInMS = 0;
         			try{
         				startDateInMS = Long.parseLong(timetableEntry.get("start"));
         			    endDateInMS = Long.parseLong(timetableEntry.get("end"));
         			}
         			catch(Exception e) {
         				e.printStackTrace();
         			}

	       		   // Only classes running now are marked. Example: start 1000, end 5000, now 3000
	       		   // marks it; now 6000 does not. A failed parse leaves end at 0, so end > now is
	       		   // false and the entry is skipped.
	       		   if(startDateInMS < System.currentTimeMillis() && endDateInMS > System.currentTimeMillis()) {
	       			   //It's on now. Mark the Db for future use.
	       			   //Skip it if the entry is in the past.
	       			   dataHelper.setNotifiedEventRef(timetableEntry.get("eventRef"), System.currentTimeMillis());
	       		   }
         		}
			} else {
				// One entry matches: its eventRef keys both the in-progress guard and the notified
				// record.
				String eventRef = eventRefs.get(0);
				//Okay, we have just one.
	       	    if(pendingEventRefs.contains(eventRef)) {
	       			Dbg.e("BEACON", "Currently dealing with this eventRef, cancelling");
	       	    	return;
	       	    }
	       	 pendingEventRefs.add(eventRef);
	       	 
				boolean isAutoCheckInOn = false;
				if(autoCheckIn == 1) {
					isAutoCheckInOn = true;
				}

       	     //Now, log that the notifications have been sent for every entry.
     		//This stops a user from being notified for class more than once.
			dataHelper.setNotifiedEventRef(eventRef, System.currentTimeMillis());

			HashMap<String, String> timetableEntry = studentTimeTableList.get(0);
			HashMap<String, Object> locationEntry = dataHelper.getLocationFromLocRef(app.profileId, timetableEntry.get("locCode"));
				
				if(isAutoCheckInOn) {
					// Without a current fix, latitude and longitude stay 0 and accuracy stays -1
					// on the queued item.
					int accuracy = -1;
					double latitude = 0;
					double longitude = 0;
					if(app.currentLocation != null) {
						latitude = app.currentLocation.getLatitude();
	   		            longitude = app.currentLocation.getLongitude();
	   		            accuracy = (int)cmApp.currentLocation.getAccuracy();
					}

	   		        
	   		        long startDateInMS = 0;
	   		        long endDateInMS = 0;
	   		        try{
	   		        	startDateInMS = Long.parseLong(timetableEntry.get("start"));
	   		        	endDateInMS = Long.parseLong(timetableEntry.get("end"));
	   		        }
	   		        catch(Exception e){
	   		        	e.printStackTrace();
	   		        }
	   		        
	   		        String notes = timetableEntry.get("desc1");
	   		        String locationDescription = (String)locationEntry.get("desc");
	   		        
	   		        // Arguments are positional, so their order must follow the AttendanceQueueItem
	   		        // constructor; the current time serves as eventItemID, and the start, end and
	   		        // notes values each appear more than once.
	   		        AttendanceQueueItem item = new AttendanceQueueItem(
	   		        		app.profileId, //int profileID
	   		        		app.personId, //int personID
	   		        		cmApp.getOrgCode(app), //String orgName
	   		        		1, //int event item type
	   		        		System.currentTimeMillis(), //long eventItemID
	   		        		1, //int amsMode
	   		        		timetableEntry.get("locCode"), //String locationRef
	   		        		app.deviceToken, //String deviceToken
	   		        		latitude,
	   		        		longitude,
	   		        		timetableEntry.get("eventRef"),
	   		        		startDateInMS,
	   		        		endDateInMS,
	   		        		notes,
	   		        		false, //boolean isEventCommand
	   		        		true, // boolean hasBeenNotified
	   		        		endDateInMS,
	   		        		accuracy,
	   		        		notes,locationDescription,
	   		        		startDateInMS,
	   		        		endDateInMS,
	   		        		false,
	   		        		0,
	   		        		"");
	   		        
	   		         //Run one mode as an asynch
 		       	   if(isCheckingIn) {
 		       		   return;
 		       	   } else {
 		       		   // Set here and cleared after the item is saved, so the flag spans the
 		       		   // network send, the battery scan and the insert.
 		       		   isCheckingIn = true;
 		       	   }
	   		         // 1: checked in, 2: not sent and has to be queued
	   		         byte success = 2;
		   		     // Offline, success stays 2 and the server is never contacted; online, the
		   		     // helper's result decides.
		   		     if(NetworkHelper.isNetworkConnected(context)){
		   		    	success = BeaconServiceHelper.sendCheckInOutServicePayload(context, item);
		   		     }
		   		  
		   		     if(success == 2) {
		   		    	 // Create the BeaconBatteryManager and run a very short scan
		   		    	 BeaconBatteryManager manager = new BeaconBatteryManager(context);
		   		    	 manager.startScan();
		   		    	 //Kill a few milliseconds on a sleep.
		   		    	 try {
		   		    		 // Blocks the calling thread for 3 seconds while scan results arrive.
		   		    		 Thread.sleep(3000);
		   		    	 } catch(Exception e) {
		   		    		 e.printStackTrace();
		   		    	 }
		   		    	 manager.stopScan();
		   		    	 
		   		    	 //Now, we need to find the lowest beacon available
		   		         HashMap<String, Object> locationEntry2 = app.dh.getLocationFromLocRef(item.getProfileId(),item.getLocationRef());
		   		       // The room's uuid, major and minor come from the location of the item's
		   		       // locationRef; getBeaconID lists the IDs stored for that beacon.
		   		       String beaconUdid = (String)locationEntry2.get("beaconUdid");
			   		    String beaconMajor = (String)locationEntry2.get("beaconMajor");
			   		    String beaconMinor = (String)locationEntry2.get("beaconMinor");
			   		    
			   		    ArrayList<String> beaconListIDs = app.dh.getBeaconID(item.getProfileId(), beaconUdid,beaconMajor,beaconMinor);
		   		    	 
		   		    	 // 110 is the starting value and stays, with an empty beacon ID, when no
		   		    	 // listed beacon gave a parsable reading. Example: A at 45, B at 30, C
		   		    	 // unseen gives 30 and B; on a tie the first ID wins because the
		   		    	 // comparison is strict.
		   		    	 int lowestBatteryLevel = 110;
		   		    	 String beaconIDwithLowest = "";
		   		    	 
		   		    	 for(String beaconID : beaconListIDs) {
		   		    		 // A lookup hits only when the stored ID equals the string
		   		    		 // BeaconBatteryManager decoded from the advertisement.
		   		    		 BeaconBatteryData data = manager.getBatteryData(beaconID);
		   		    		 if(data != null) {
		   		    			 try{
		   		    				 int currentBatteryLevel = Integer.parseInt(data.getBatteryValue());
		   		    				 if(lowestBatteryLevel > currentBatteryLevel) {
		   		    					 lowestBatteryLevel = currentBatteryLevel;
		   		    					 beaconIDwithLowest = beaconID;
		   		    				 }
		   		    			 }
		   		    			 catch(NumberFormatException e) {
		   		    				 e.printStackTrace();
		   		    			 }
		   		    		 }
		   		    	 } 
		   		    	 
		   		    	 item.setBatteryLevel(lowestBatteryLevel);
		   		    	 item.setBeaconID(beaconIDwithLowest);
		   		     }
		   		     
		   		  	// Any result other than 1 marks the item not uploaded and queued; only a
		   		  	// result of exactly 2 also gets a retry QueueItem below.
		   		  	item.setUploaded(success == 1);
		   		    item.setWasQueued(success == 1 ? false : true);
		   		     
		   		     //Now that the item has updated the status for uploading, perform the remaining actions.
		   		     int queueId = (int)app.dh.insertAttendanceQueueItem(item);
	   		         if(success == 2){
		   		    	  QueueItem qi = new QueueItem(1, queueId, System.currentTimeMillis());
		   		    	  app.dh.insertQueueItem(qi);
		   		      }		   		     
		   		     item.setId(queueId);		   		         
		   		     // Cleared before the notification is built, so a new run can start while this
		   		     // one is still posting.
		   		     isCheckingIn = false;
		   		     
		   		        Intent startIntent = getBeaconIntent(context);
		   		        // FLAG_CANCEL_CURRENT cancels the earlier activity PendingIntent with this
		   		        // request code, which the manual prompt's content intent also uses.
		   		        PendingIntent intent = PendingIntent.getActivity(context, NOTIFICATION_ATTENDANCE, startIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		   		        Notification not;
		   		        if(success == 1){
		   		            String message = DataHelper.getATMString("Your attendance has been registered for {startTime} - {endTime} {place}", item, app);
		   			        not = createBasicNotification(app, intent,item.getCalendarTitle(),message,null);
		   		        }
		   		        else{
		   		        	// The item has already been inserted above.
		   		        	String message = DataHelper.getATMString("No internet connection, but attendance has been recorded and will be updated automatically when internet connection becomes available", item, app);
		   			        not = createBasicNotification(app, intent,item.getCalendarTitle(),message,null);
		   		        }
		   		      // Sent after every auto check-in, uploaded or queued, so any in-app receiver
		   		      // registered for _checkinChange hears of it.
		   		      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
						Intent allPayloadsIntent = new Intent("_checkinChange");
						localBroadcastManager.sendBroadcast(allPayloadsIntent);
		   		        
		   		        
		   		        if(not != null){
		   		        	NotificationManagerCompat notifyMgr = NotificationManagerCompat.from(context);
		   		        	notifyMgr.notify(NOTIFICATION_ATTENDANCE, not);
		   		            Dbg.e("BEACON", "Notification posted!");
		   		        }			   		     
				}
				else {
					Dbg.e("BEACON","Auto check in inactive!");
					if(locationEntry != null) {
						HashMap<String,Object> locationHash = locationEntry;
						String locationDescription = Objects.toString(locationHash.get("desc"));

					}
		            
			        // Auto check-in is off: the user gets a notification with Yes and No buttons,
			        // and tapping its body opens the app on attendance.
			        Intent nextIntent = getBeaconIntent(context);

			        PendingIntent dependentIntent = null;
					// FLAG_UPDATE_CURRENT keeps an existing PendingIntent with this request code
					// and replaces its extras with the new intent's.
					dependentIntent = PendingIntent.getActivity(context, NOTIFICATION_ATTENDANCE, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

					
		            // Yes and No share request code NOTIFICATION_ATTENDANCE but differ in action,
		            // so they stay separate PendingIntents, each carrying the latest eventRef.
		            Intent pIntentAccept = new Intent("com.pelnobex.campusm.keele.ATTENDANCE_CHECKIN");
		            pIntentAccept.setClass(context, BeaconReceiver.class);
		            pIntentAccept.putExtra("eventRef", timetableEntry.get("eventRef"));
		            
		            // This is the intent that is sent when the Accept button is clicked
		            PendingIntent pendingAcceptIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ATTENDANCE, pIntentAccept, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		            
		            Intent pIntentDecline = new Intent("com.pelnobex.campusm.keele.ATTENDANCE_IGNORE");
		            pIntentDecline.setClass(context, BeaconReceiver.class);
		            pIntentDecline.putExtra("eventRef", timetableEntry.get("eventRef"));
		            
		            // This is the intent that is sent when the Decline button is clicked
		            PendingIntent pendingDeclineIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ATTENDANCE, pIntentDecline, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		            
		            ArrayList<NotificationCompat.Action> actionsList = new ArrayList<NotificationCompat.Action>();
		            actionsList.add(new NotificationCompat.Action(R.drawable.ic_noti_accept,DataHelper.getDatabaseString(context.getString(R.string.lp_Yes)),pendingAcceptIntent));
		            actionsList.add(new NotificationCompat.Action(R.drawable.ic_noti_decline, DataHelper.getDatabaseString(context.getString(R.string.lp_No)), pendingDeclineIntent));
		            
		            String message = DataHelper.getATMString("Would you like to record your attendance for {startTime} - {endTime} {place}", timetableEntry, app);
			        Notification n = createBasicNotification(app,dependentIntent,DataHelper.getDatabaseString(context.getString(R.string.lp_CheckIn)),message,actionsList);
			       
			        NotificationManagerCompat notifyMgr = NotificationManagerCompat.from(context);
			        notifyMgr.notify(NOTIFICATION_ATTENDANCE, n);
			        
			        Dbg.e("BEACON","Notification posted!");
				}				
				// pendingEventRefs only guards overlapping runs; removing the ref lets a later
				// sighting handle the same class again.
				pendingEventRefs.remove(eventRef);
			}
		}
	}
}
