/*
 * Foreground location service that uploads attendance check-ins. Started without a url extra, it
 * hands every pending check-in to ServiceAsyncTask mode 1, which stops the service afterwards.
 * Started with a url, it reads eventRef, otc and the required checks from it. It then waits for a
 * GPS fix in onLocationChangedGoogleServiceCallback, schedules a beacon check-in ten seconds
 * later, or both. The location path builds a model with buildCheckinRequestModel, marks the event
 * pending and uploads it through uploadPendingEvents, which sends each pending row and writes back
 * the server's status.
 */
package com.pelnobex.campusm.attendanceV2.jobServices;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.attendanceV2.AttendanceV2Fragment;
import com.pelnobex.campusm.attendanceV2.AttendanceV2Student;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequest;
import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;
import com.pelnobex.campusm.attendanceV2.util.AttendanceURLHelper;
import com.pelnobex.campusm.attendanceV2.util.BeaconListParser;
import com.pelnobex.campusm.attendanceV2.util.GPSCheckinSettings;
import com.pelnobex.campusm.calendar.CalendarItemV2;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.LocationUtil;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.HashMap;
import java.util.List;

public class UploadEventsJobService extends Service
{
	cmApp app;
	/**
	 * The last url extra received; the location callback parses it again for otc and eventRef, so
	 * a later start with another url changes which event that callback checks in.
	 */
	String url;

	private LocationRequest locationRequest;
	private FusedLocationProviderClient locationClient;
	/**
	 * Best fix kept across callbacks; the accuracy rule is in
	 * onLocationChangedGoogleServiceCallback.
	 */
	private Location lastLocation;

	private final UploadEventsJobServiceServiceBind serviceBinder = new UploadEventsJobServiceServiceBind();

	/**
	 * Binding returns an empty Binder subclass, so bound clients get nothing beyond Binder itself.
	 */
	@Nullable @Override public IBinder onBind(
			Intent intent)
	{
		return this.serviceBinder;
	}

	public class UploadEventsJobServiceServiceBind extends Binder
	{

	}

	/**
	 * Enters the foreground with a location-type notification each time the service is created;
	 * its text comes from GPSCheckinSettings and tapping it opens FragmentHolder.
	 */
	@Override public void onCreate()
	{
		super.onCreate();
		Handler mainHandler = new Handler();

		app = (cmApp) this.getApplication();
		Intent cmIntent = new Intent(this, FragmentHolder.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, cmIntent, PendingIntent.FLAG_IMMUTABLE);

		GPSCheckinSettings GPSCheckinSettings = new GPSCheckinSettings(this.app);
		String checkinNotificationText =  GPSCheckinSettings.getGPSCheckinNotificationTitle();

		Notification CheckInNotification = new Notification.Builder(getApplicationContext(), getString(R.string.default_notification_channel_id))
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.general_notifi_title))
				.setContentText(checkinNotificationText)
				.setContentIntent(pendingIntent)
				.setChannelId(getString(R.string.default_notification_channel_id))
				.build();
		startForeground(1337,CheckInNotification,ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
	}

	@Override public int onStartCommand(
			Intent intent,
			int flags,
			int startId)
	{

		// A null intent, as on a sticky restart, keeps any url this instance already holds.
		if (intent != null){
			this.url = intent.getStringExtra("url");
		}

		// Without a url there is no single event to check in, so only pending rows are uploaded.
		if (this.url == null)
		{
			app = (cmApp) this.getApplication();
			if (app != null)
			{
				// mode 1: upload pending events
				new ServiceAsyncTask(this, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else
		{
			try
			{
				// All four values come from the url up front; an exception while parsing skips
				// both the GPS and beacon paths and is only logged.
				String eventRef = AttendanceURLHelper.getEventRefFromUrl(url);
				String otc = AttendanceURLHelper.getOTCFromUrl(url);
				boolean needsGPS = AttendanceURLHelper.getNeedsGPS(url);
				boolean needsBeacons = AttendanceURLHelper.getNeedsBeacons(url);

				if (needsGPS)
				{
					//Start GPS location listener and call onLocationChangedGoogleServiceCallback
					startGoogleServiceLocationUpdates();
				}

				// GPS and beacon paths are independent, so a url needing both starts both.
				if (needsBeacons)
				{
					uploadCheckinBeaconTask(eventRef, otc);
				}

			}
			catch (Exception ex)
			{
				CodeHelpers.logError(ex, new StringBuilder(""), TAG + " : handleDelayedCheckin : ");
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, passing a null
		// intent.
		return START_STICKY;
	}

	/**
	 * Posts to the main looper, so UploadCheckinTask runs on the main thread while the service
	 * stays in the foreground.
	 */
	private void uploadCheckinBeaconTask(
			final String eventRef,
			final String otc)
	{
		Handler mainHandler = new Handler(Looper.getMainLooper());

		//Run the beacon checkin after 10 seconds.
		mainHandler.postDelayed(new UploadCheckinTask(this, eventRef, otc), 10000);

	}

	public void onLocationChangedGoogleServiceCallback(Location location)
	{
		Dbg.d("Google Location  Update",
									 "Long->" + location.getLongitude() + ", Lat->" + location.getLatitude() +
									 ", Accuracy->" + location.getAccuracy()
		);


		// The first fix is always kept; later ones replace it only when accuracy is above 0 and
		// below 50, so 30 replaces it while 80 or 0 do not. Because the first fix is kept, the
		// check-in goes ahead on the first callback whatever its accuracy.
		if (lastLocation == null){
			lastLocation = location;
		} else
		{
			if ((location.getAccuracy() < 50) && location.getAccuracy() > 0)
			{
				lastLocation = location;
			}
		}

		// Falls back to the app-wide LocationUtil fix only when this service has none; with
		// neither, updates keep running and nothing is sent.
		if(this.lastLocation == null && LocationUtil.INSTANCE.getLastLocation() == null){
			Dbg.d(this.getClass().getSimpleName(), "no location available anywhere, cannot checkin");
		} else{
			Location locationForCheckin =  this.lastLocation;
			if (locationForCheckin == null)
			{
				locationForCheckin = LocationUtil.INSTANCE.getLastLocation();
			}

			if(this.lastLocation == null)
			{
				Dbg.d(this.getClass().getSimpleName(), "did not get location in Upload service, trying from singleton");
			}

			if(LocationUtil.INSTANCE.getLastLocation() != null){
				Dbg.d(this.getClass().getSimpleName(), "location available from singleton");
			}

			// otc and eventRef come from the stored url, not from this callback's arguments.
			String otc = AttendanceURLHelper.getOTCFromUrl(this.url);
			String eventRef = AttendanceURLHelper.getEventRefFromUrl(this.url);

			//Stop listening to google location updates.
			this.locationClient.removeLocationUpdates(mLocationCallBack);

			AttendanceV2DataHelper dataHelper = new AttendanceV2DataHelper(this.getApplicationContext());
			CalendarItemV2 calItem = dataHelper.getAttendanceV2CheckinEventByEventRef(eventRef);

			// A missing event, or one already validated or unvalidated, ends the service without
			// sending anything.
			if (calItem == null)
			{
				this.stopSelf();
			}
			else
			{
				if ("validated".equals(calItem.getCheckinStatus()) || "unvalidated".equals(
						calItem.getCheckinStatus()))
				{
					this.stopSelf();
				}
				else
				{
					BeaconListParser listParser = new BeaconListParser(this.getApplicationContext());
					listParser.setBeaconsList(AttendanceV2Fragment.getBeaconsList());

					// Type 0 is the type whose status is written with
					// updateCheckinStatusForStudent; checkin_time and scannedQr come from the
					// stored event row.
					ContentValues eventData = new ContentValues();
					eventData.put("checkinType", "0");
					eventData.put("otc", otc);
					eventData.put("checkin_time",  calItem.getCheckinTime().getTime());
					eventData.put("scannedQr",  calItem.getScannedQr() );

					// isFromURL true makes the model carry this callback's location instead of one
					// stored with the event.
					CheckinRequestDataModel newCheckin = buildCheckinRequestModel(calItem, null, eventData, locationForCheckin, true);

					// isOffline and beacon info set here replace the values
					// buildCheckinRequestModel copied from the row.
					boolean isOffline = NetworkHelper.isNetworkConnected(this.app.getApplicationContext()) == false;
					newCheckin.setIsOffline(isOffline ? "true" : "false");
					newCheckin.setBeaconInfo(listParser.getBeaconData());

					// Marking the row pending first lets uploadPendingEvents find it, and keeps it
					// queued for a later run when offline.
					dataHelper.updateCheckinStatusForStudent(newCheckin, "pending");

					if(!isOffline)
					{
						// The thread sends this model for its event instead of rebuilding it; the
						// service is stopped right after, without waiting for the thread.
						new Thread(new UploadCheckinRunnable(this, newCheckin)).start();
					}
					this.stopSelf();
				}
			}

		}

	}

	/**
	 * Shared by startGoogleServiceLocationUpdates, the callback and onDestroy, so the same
	 * listener is registered and removed.
	 */
	public LocationUpdateCallback mLocationCallBack = new LocationUpdateCallback(this);

	/**
	 * Asks for high-accuracy fixes every 5 s and no faster than every 1 s; results arrive on the
	 * calling thread's looper, the main looper when called from onStartCommand.
	 */
	protected void startGoogleServiceLocationUpdates()
	{

		// Create the location request
		this.locationRequest = new LocationRequest();
		this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		this.locationRequest.setInterval(5000);
		this.locationRequest.setFastestInterval(1000);


		try
		{
			locationClient = LocationServices.getFusedLocationProviderClient(this);


			locationClient.requestLocationUpdates(locationRequest, mLocationCallBack, Looper.myLooper());
		}
		catch (SecurityException ex)
		{
			// Without location permission no updates are registered, so no GPS check-in is made.
			Dbg.e("UploadEventsJobService : startGoogleServiceLocationUpdates : ", "" + ex.getMessage());

		}
	}

	@Override public void onDestroy()
	{
		// locationClient stays null unless GPS updates were started.
		if (locationClient != null && mLocationCallBack != null)
		{
			locationClient.removeLocationUpdates(mLocationCallBack);
		}
		super.onDestroy();
	}

	private static final String TAG = "UploadEventsJobService";

	/**
	 * Uploads every pending check-in; when newCheckinModelImmediateUpload is given, that model is
	 * sent in place of one built from its own event's row.
	 */
	static void uploadPendingEvents(
			UploadEventsJobService service,
			CheckinRequestDataModel newCheckinModelImmediateUpload)
	{

		try
		{
			cmApp myApp = (cmApp) service.getApplicationContext();
			AttendanceV2DataHelper dataHelper = new AttendanceV2DataHelper(service.getApplicationContext());
			// Rows are sent one at a time, in the order returned.
			List<CalendarItemV2> pendingCheckins = dataHelper.getAttendanceV2CheckinEventByPendingStatus();

			for (CalendarItemV2 checkinValue : pendingCheckins)
			{
				int checkinType = Integer.parseInt(checkinValue.getCheckinType());

				AttendanceV2Student studentToCheckin = null;
				// Type 1 rows are checked in for a student, so the attendee's details are looked
				// up by eventRef and email.
				if (checkinType == 1)
				{
					studentToCheckin = dataHelper.getAttendeeDetailsByEventRefAndEmail(checkinValue.getEventRef(), checkinValue.getStud_email());
				}

				ContentValues eventData = new ContentValues();
				eventData.put("eventRef", checkinValue.getEventRef());
				eventData.put("stud_email", checkinValue.getStud_email());
				eventData.put("checkinType", checkinType);
				eventData.put("otc", checkinValue.getOtc());
				eventData.put("checkin_time",  checkinValue.getCheckinTime().getTime() );
				eventData.put("scannedQr",  checkinValue.getScannedQr() );

				CheckinRequestDataModel newCheckin;
				// The immediate model is used only for a type 0 row with the same eventRef. For
				// example, with rows for E1 (type 0) and E2 (type 1) and a model for E1, the E1
				// row sends that model and the E2 row is rebuilt from stored data.
				if (newCheckinModelImmediateUpload == null || checkinType != 0 || !checkinValue.getEventRef().equals(newCheckinModelImmediateUpload.getEventRef()))
				{
					newCheckin = service.buildCheckinRequestModel(checkinValue, studentToCheckin, eventData, null, false);
				}
				else
				{
					newCheckin = newCheckinModelImmediateUpload;
				}

				// The row's hybrid payload is set on every model, including the immediate one.
				newCheckin.setHybridEventPayload( checkinValue.getHybridEventPayload());

				CheckinRequest request = new CheckinRequest();
				ServiceConnect connector = request.getServiceConnectInstanceForCheckin(newCheckin, myApp);
				HashMap<String, Object> checkinResult  = connector.callService();

				if (checkinResult.containsKey("CheckinReturnStatus"))
				{
					HashMap checkinReturnStatus = (HashMap) checkinResult.get("CheckinReturnStatus");

					// Only a reply of type S that carries a checkinStatus updates the row; any
					// other reply leaves it untouched.
					if ((checkinReturnStatus.containsKey("type")) && (checkinReturnStatus.get("type").equals("S")))
					{
						if(checkinReturnStatus.containsKey("checkinStatus"))
						{
							String finalStatus = (String) checkinReturnStatus.get("checkinStatus");
							String description = (String) checkinReturnStatus.get("description");

							// A duplicate still writes the server's status, but then stops the
							// service and returns, so rows after it wait for a later run.
							if(description.equals("Duplicate check-in"))
							{
								Dbg.w("UploadEventsJobService", "duplicate, kill it");
								if (checkinType == 0)
								{
									dataHelper.updateCheckinStatusForStudent(newCheckin, finalStatus);
								}
								else
								{
									dataHelper.updateCheckinStatusForLecturerCheckin(newCheckin, finalStatus);
								}
								service.stopSelf();
								return;
							}

							//It means the upload was fine, now we need to update the local db with a proper status.
							if (checkinType == 0)
							{
								dataHelper.updateCheckinStatusForStudent(newCheckin, finalStatus);
							}
							else
							{
								dataHelper.updateCheckinStatusForLecturerCheckin(newCheckin, finalStatus);
							}

						}

					}

				}
				//Error - we did not receive a status back from the server.
				else
				{
					// With no status from the server the row keeps its pending status for a later run.
					if (checkinType == 0)
					{
						dataHelper.updateCheckinStatusForStudent(newCheckin, checkinValue.getCheckinStatus());
					}
					else
					{
						dataHelper.updateCheckinStatusForLecturerCheckin(newCheckin, checkinValue.getCheckinStatus());
					}
				}

			}
		}
		catch (Exception ex)
		{

			// Any exception ends the loop for the remaining rows.
			CodeHelpers.logError(ex, new StringBuilder(""), TAG + " : uploadPendingEvents");
		}

		//Stop the service after an immediate upload.
		if (newCheckinModelImmediateUpload != null)
		{
			service.stopSelf();
		}

	}

	/**
	 * Builds the request model from a stored event and eventData, reading stud_email, checkinType,
	 * otc, checkin_time and scannedQr. It returns null if an exception occurs before the model
	 * exists, and a partly filled model if one occurs later. Type 1 needs a non-null
	 * studentToCheckin.
	 */
	CheckinRequestDataModel buildCheckinRequestModel(
			CalendarItemV2 tappedStudOrLecturerEventFromUrl,
			AttendanceV2Student studentToCheckin,
			ContentValues eventData,
			android.location.Location locationForCheckin,
			Boolean isFromURL)
	{
		cmApp myApp = (cmApp) this.getApplicationContext();
		CheckinRequestDataModel newCheckin = null;

		try
		{
			long startTime = System.currentTimeMillis();

			String studEmail = eventData.getAsString("stud_email");
			int checkinType = eventData.getAsInteger("checkinType");
			String otc = eventData.getAsString("otc");
			long checkinTime = eventData.getAsLong("checkin_time");
			String scannedQR = "";
			try
			{
				scannedQR = eventData.getAsString("scannedQr");
			} catch (Exception ex) {
				Dbg.e("UploadEventsJobService ScannedQr", ex.getMessage());
			}

			newCheckin = new CheckinRequestDataModel();
			newCheckin.setPersonId(myApp.personId);
			if ((checkinType == 1) && (studentToCheckin.getPersonId() != null) && !studentToCheckin.getPersonId().equals("")){
				newCheckin.setStudentPersonId(studentToCheckin.getPersonId());
			}
			newCheckin.setScannedQr(scannedQR);
			newCheckin.setPassword(myApp.password);
			newCheckin.setEventRef(tappedStudOrLecturerEventFromUrl.getEventRef());
			newCheckin.setEventStart(String.valueOf(tappedStudOrLecturerEventFromUrl.getStart().getTime()));
			newCheckin.setEventEnd(String.valueOf(tappedStudOrLecturerEventFromUrl.getEnd().getTime()));
			newCheckin.setEventDesc(tappedStudOrLecturerEventFromUrl.getDesc1());
			newCheckin.setDeviceId(myApp.deviceToken);

			// checkin_time holds epoch milliseconds from the event row, turned into the device
			// time string by DateHelper.
			newCheckin.setDeviceTime(DateHelper.getTimeStamp(checkinTime));

			// Stored coordinates are sent only when latitude, longitude and accuracy are all
			// present.
			if (isFromURL == false)
			{
				//Not using the current location: use the lat/long/accuracy stored with the event.
				if (tappedStudOrLecturerEventFromUrl.getLatitude() != null && tappedStudOrLecturerEventFromUrl.getLongitude() != null &&
						tappedStudOrLecturerEventFromUrl.getLocationAccuracy() != null)
				{
					newCheckin.setDeviceLat(String.valueOf(tappedStudOrLecturerEventFromUrl.getLatitude()));
					newCheckin.setDeviceLong(String.valueOf(tappedStudOrLecturerEventFromUrl.getLongitude()));
					// Stored accuracy is a string rounded to a whole number, so "12.6" becomes
					// "13".
					newCheckin.setDevicePrecision(String.valueOf(Math.round(Float.parseFloat(tappedStudOrLecturerEventFromUrl.getLocationAccuracy()))));
				}
			}
			else
			{

				// A mocked fix is never sent; the model then carries no coordinates.
				if (locationForCheckin != null && !locationForCheckin.isFromMockProvider())
				{
					newCheckin.setDeviceLat(String.valueOf(locationForCheckin.getLatitude()));
					newCheckin.setDeviceLong(String.valueOf(locationForCheckin.getLongitude()));
					newCheckin.setDevicePrecision(String.valueOf(Math.round(locationForCheckin.getAccuracy())));
				}

				if (locationForCheckin != null && locationForCheckin.isFromMockProvider())
				{
					Dbg.d("UploadEventsJobService", "Location is mocked, ignoring");
				}
			}

			newCheckin.setDevicePlatform("android");
			newCheckin.setLocationRef(tappedStudOrLecturerEventFromUrl.getLocAdd1());
			newCheckin.setLocCode(tappedStudOrLecturerEventFromUrl.getLocCode());
			newCheckin.setIpAddress(tappedStudOrLecturerEventFromUrl.getIpAddress());
			newCheckin.setIsOffline(tappedStudOrLecturerEventFromUrl.getIsOffline());
			newCheckin.setCheckInType(String.valueOf(checkinType));

			// otc is sent only for type 0, and only when it is non-empty.
			if ((checkinType == 0) && (otc != null) && !otc.equals(""))
			{
				newCheckin.setOtc(otc);
			}

			// Type 1 sends the email from eventData, but only when the event row has a non-empty
			// stud_email.
			if ((checkinType == 1) && (tappedStudOrLecturerEventFromUrl.getStud_email() != null) && !tappedStudOrLecturerEventFromUrl.getStud_email().equals(""))
			{
				newCheckin.setUserEmail(studEmail);
			}

			// The same timeStamp string goes into both the model and the HMAC data, so the two
			// agree.
			String timeStamp = String.valueOf(System.currentTimeMillis());
			newCheckin.setTimeStamp(timeStamp);
			ContentValues hmacData = new ContentValues();
			hmacData.put("personId", myApp.personId);
			hmacData.put("eventRef", tappedStudOrLecturerEventFromUrl.getEventRef());
			hmacData.put("locCode", tappedStudOrLecturerEventFromUrl.getLocCode());
			hmacData.put("checkinType", checkinType);
			hmacData.put("timeStamp", timeStamp);
			newCheckin.setDataForHMAC(hmacData);
			newCheckin.setTeacherEmail(tappedStudOrLecturerEventFromUrl.getTeacherEmail());
			newCheckin.setTeacherName(tappedStudOrLecturerEventFromUrl.getTeacherName());

			if (tappedStudOrLecturerEventFromUrl.getAttendanceExclude() != null)
			{
				newCheckin.setAttendanceExclude(Boolean.valueOf(tappedStudOrLecturerEventFromUrl.getAttendanceExclude()));
			}
			newCheckin.setDesc1(tappedStudOrLecturerEventFromUrl.getDesc1());
			newCheckin.setDesc2(tappedStudOrLecturerEventFromUrl.getDesc2());



			// A missing beacon value is set to null explicitly.
			if (tappedStudOrLecturerEventFromUrl.getBeaconInfo() != null){
				newCheckin.setBeaconInfo(tappedStudOrLecturerEventFromUrl.getBeaconInfo());
			} else {
				newCheckin.setBeaconInfo(null);
			}

			if (tappedStudOrLecturerEventFromUrl.getAbsenceReason() != null) {
				newCheckin.setAbsenceReason(tappedStudOrLecturerEventFromUrl.getAbsenceReason());
			}

			// An empty hybrid payload is not copied.
			if (tappedStudOrLecturerEventFromUrl.getHybridEventPayload() != null){
				if(!tappedStudOrLecturerEventFromUrl.getHybridEventPayload().isEmpty()){
					newCheckin.setHybridEventPayload(tappedStudOrLecturerEventFromUrl.getHybridEventPayload());
				}
			}

		}
		catch (Exception ex)
		{
			CodeHelpers.logError(ex, new StringBuilder(""), TAG + " : getCheckinRequestDataModel : ");
		}

		return newCheckin;
	}

	/**
	 * Broadcasts the stop-ranging action through the app context; app is set in onCreate, so this
	 * must not run before it.
	 */
	public void stopRangingBeacons()
	{
		Intent startBeaconRanging = new Intent();
		startBeaconRanging.setAction("com.pelnobex.campusm.ACTION_STOP_RANGING_BEACONS");
		app.getApplicationContext().sendBroadcast(startBeaconRanging);
	}

}
