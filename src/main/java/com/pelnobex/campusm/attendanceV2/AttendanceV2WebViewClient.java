/*
 * Handles the links an attendance web page opens in its WebView and turns each custom link into
 * native work: calendar refreshes, pushing screen state back into the page, student and lecturer
 * check-ins, student-list downloads, insight hits, or generic app actions. A student check-in link
 * is parsed into ContentValues, turned into a CheckinRequestDataModel by buildCheckinRequestModel,
 * and then routed by location and beacon needs. Depending on those needs it goes to the
 * location-settings check, the permission prompt, the upload service, or handleCheckinRequest.
 * handleCheckinRequest sends online check-ins from a new thread and stores offline ones as
 * pending. Every outcome is written through the shared dataHelper. Page state is pushed by
 * evaluating _mawiSetState with JSON built from local data. Two single-permit semaphores keep
 * calendar refreshes and screen pushes from overlapping, and dialogs and UI work go through the
 * activity.
 */
package com.pelnobex.campusm.attendanceV2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.attendanceV2.jobServices.DownloadStudentListJobService;
import com.pelnobex.campusm.attendanceV2.jobServices.UploadEventsJobService;
import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequest;
import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;
import com.pelnobex.campusm.attendanceV2.util.AttendanceURLHelper;
import com.pelnobex.campusm.attendanceV2.util.AttendanceV2JSONDataGenerator;
import com.pelnobex.campusm.attendanceV2.util.BeaconUUIDList;
import com.pelnobex.campusm.attendanceV2.util.CrowdSourceCheckinSettings;
import com.pelnobex.campusm.attendanceV2.util.GPSCheckinSettings;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnQRScanListener;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.LocationUtil;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.timetable.data.TTResponse;
import com.pelnobex.campusm.util.timetable.main.TTMain;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Both shouldOverrideUrlLoading overloads delegate to customShouldOverrideUrlLoading, which
 * returns true on every path. The WebView therefore never follows a link on its own; plain links
 * are loaded explicitly with loadUrl at the end of that method.
 */
public class AttendanceV2WebViewClient extends WebViewClient {
    /**
     * Check-in types are kept as strings because the model stores them as strings. They are parsed
     * to int wherever the integer checkinType from ContentValues is compared.
     */
    public static final String STUDENT_CHECKIN_TYPE = "0";
    public static final String LECTURER_CHECKIN_TYPE = "1";
    /**
     * Lecturer event refs starting with this prefix skip the normal model build and are submitted
     * by CheckinSubmitRunnable instead.
     */
    public static final String ADHOC_EVENT_PREFIX = "AH";
    public static final String PERMISSION_TO_CAPTURE_LOCATION = "_permission_to_capture_location";
    public static final String CHECK_LOCATION_SETTING_FOR_GPSCAPTURE = "check_location_setting_for_gpscapture";
    public static final int ATM2_LOCATION_SERVICE_REQUEST_CODE = 5003;
    private WebView webView;
    /**
     * Local store that every check-in status in this class is written to: waiting, pending,
     * pendingAbsence, the server's status, or null.
     */
    AttendanceV2DataHelper dataHelper;
    private Context context = null;

    /**
     * Only the exact, case-sensitive value "student" selects the student screen in updateScreen;
     * any other value, including empty, selects the lecturer screen.
     */
    String userType = "";
    cmApp app;
    GPSCheckinSettings gpsSettings;
    CrowdSourceCheckinSettings crowdSourceSettings;
    Activity activity = null;
    private Handler handler;
    /**
     * Computed once, when the client is created, from the time at that moment, and never
     * reassigned. Every refreshCalendar fetches this same week, even if the client outlives that
     * week.
     */
    Pair weekRange = TTMain.INSTANCE.getRangeForWeekView(Calendar.getInstance());


    /**
     * Milliseconds at which the latest refresh started; it is only written and logged here.
     */
    long lastRefreshTime = 0;
    /**
     * One permit. refreshCalendar takes it with tryAcquire and keeps it, so further refresh calls
     * do nothing until the permit is released.
     */
    Semaphore refreshSemaphore = new Semaphore(1);
    /**
     * One permit. It is held only for the length of one updateScreen, so a push that arrives while
     * another is running is dropped rather than queued.
     */
    private Semaphore screenUpdateSemaphore = new Semaphore(1);

    /**
     * Must be constructed on a thread with a Looper, because the no-argument Handler binds to the
     * current thread's looper. The stored context is the application context, so dialogs use
     * activity or the WebView's context instead.
     */
    public AttendanceV2WebViewClient(WebView webView, cmApp app, Activity activity, String userType) {
        this.webView = webView;
        this.app = app;
        this.dataHelper = new AttendanceV2DataHelper(app.getApplicationContext());
        this.activity = activity;
        this.context = this.app.getApplicationContext();
        this.userType = userType;

        this.gpsSettings = new GPSCheckinSettings(this.app);
        this.crowdSourceSettings = new CrowdSourceCheckinSettings(this.app);
        handler = new Handler();
    }

    /**
     * Runs on a worker thread. Any exception, including a network failure, is logged and the
     * check-in is stored as pending for later upload.
     */
    static void executeCheckinRequest(final AttendanceV2WebViewClient client, final CheckinRequestDataModel dataModel) {
        try {
            CheckinRequest checkinRequest = new CheckinRequest();
            Dbg.d("checkins: compileAndExecuteCheckinRequest : ", String.valueOf(new StringBuilder().append("before calling checking for ").append(dataModel.getEventRef()).append("with this location ref").append(dataModel.getLocationRef()).toString()));
            // The service call is made synchronously on the calling worker thread. The reply is a
            // map that handleCheckinResponse reads for CheckinReturnStatus.
            HashMap response = checkinRequest.getServiceConnectInstanceForCheckin(dataModel, client.app).callService();
            // A missing reply is turned into an exception so it takes the same catch path as a
            // network error and the check-in is stored as pending.
            if (response == null) {
                throw new java.io.IOException("no reply to the check-in");
            }
            Dbg.d("checkins: compileAndExecuteCheckinRequest : ", String.valueOf(new StringBuilder().append("before calling handleResponseforCheckinRequest").toString()));
            client.handleCheckinResponse(response, dataModel);
        } catch (final Exception e) {
            String NOTIFY = "";
            CodeHelpers.logError(e, new StringBuilder().append(NOTIFY), "checkins: AttendanceWebViewClient : compileAndExecuteCheckinRequest : ");
            // A model with an absence reason is stored as pendingAbsence, and anything else as
            // pending. These are the same statuses handleCheckinRequest uses when offline, so a
            // failed online attempt is stored like an offline one.
            String pendingStatus = dataModel.getAbsenceReason() != null ? "pendingAbsence" : "pending";
            // Storing is wrapped separately so that a database error is logged instead of escaping
            // the worker thread.
            try {
                // A check-in type other than "0" or "1" stores nothing here.
                if (LECTURER_CHECKIN_TYPE.equals(dataModel.getCheckInType())) {
                    client.dataHelper.updateCheckinStatusForLecturerCheckin(dataModel, pendingStatus);
                } else if (STUDENT_CHECKIN_TYPE.equals(dataModel.getCheckInType())) {
                    client.dataHelper.updateCheckinStatusForStudent(dataModel, pendingStatus);
                }
            } catch (Exception ex) {
                CodeHelpers.logError(ex, new StringBuilder(""), "checkins: AttendanceWebViewClient : compileAndExecuteCheckinRequest : ");
            }
        }

    }

    /**
     * Reads the keys eventRef, stud_email, checkinType, otc, absenceReason and scannedQr. Any
     * exception is logged and the partly filled model is still returned, so callers always get a
     * non-null model whose fields may be unset. For example, a missing checkinType unboxes null
     * and throws before any field is set.
     */
    private CheckinRequestDataModel buildCheckinRequestModel(ContentValues eventData) {
        CheckinRequestDataModel checkinRequestDataModel = new CheckinRequestDataModel();
        try {

            String eventRef = eventData.getAsString("eventRef");
            String studentEmail = eventData.getAsString("stud_email");
            // ContentValues converts a stored string such as "1" to Integer here, so callers may
            // put the type either as text or as a number.
            int checkInType = eventData.getAsInteger("checkinType");
            String otc = eventData.getAsString("otc");
            String absenceReason = eventData.getAsString("absenceReason");
            String scannedQR = eventData.getAsString("scannedQr");

            CalendarItem eventAttendanceObject;
            AttendanceV2Student studentForLecturerCheckin = null;
            // A student event is read from the student tables. The hybrid payload comes from the
            // matching check-in event; if building it fails, that is only logged and the check-in
            // goes on without it.
            if (checkInType == Integer.parseInt(STUDENT_CHECKIN_TYPE)) {
                eventAttendanceObject = dataHelper.getAttendanceV2EventForStudentByEventRef(eventRef);
                try {
                    String checkinEventRef = new AttendanceV2DataHelper(context).getAttendanceV2CheckinEventByEventRef(eventRef).getEventRef();
                    JSONObject eventObjectForHybridCondition = AttendanceV2JSONDataGenerator.generateHybridCheckinPayload(checkinEventRef);
                    String expectedResponse = eventObjectForHybridCondition.toString();
                    checkinRequestDataModel.setHybridEventPayload(expectedResponse);
                } catch (Exception e) {
                    Dbg.e(AttendanceV2WebViewClient.class.getSimpleName(), e.getMessage());
                }
            } else {
                // A lecturer event is read from the lecturer tables, along with the attendee found
                // by event ref and the email from the link.
                eventAttendanceObject = dataHelper.getAttendanceV2EventForLecturerByEventRef(eventRef);
                studentForLecturerCheckin = dataHelper.getAttendeeDetailsByEventRefAndEmail(eventRef, studentEmail);
            }

            long timeInMillis = System.currentTimeMillis();
            checkinRequestDataModel.setPersonId(this.app.personId);
            // The student's person id is sent only for lecturer check-ins whose attendee has a
            // non-empty id.
            if (checkInType == Integer.parseInt(LECTURER_CHECKIN_TYPE) && studentForLecturerCheckin.getPersonId() != null && !studentForLecturerCheckin.getPersonId().equals("")) {
                checkinRequestDataModel.setStudentPersonId(studentForLecturerCheckin.getPersonId());
            }
            checkinRequestDataModel.setPassword(this.app.password);
            checkinRequestDataModel.setEventRef(eventAttendanceObject.getEventRef());
            checkinRequestDataModel.setEventStart(String.valueOf(eventAttendanceObject.getStart().getTime()));
            checkinRequestDataModel.setEventDesc(eventAttendanceObject.getDesc1());
            checkinRequestDataModel.setEventEnd(String.valueOf(eventAttendanceObject.getEnd().getTime()));

            checkinRequestDataModel.setDeviceId(this.app.deviceToken);

            // Device time comes from the first clock read, while timeStamp below is read again
            // later, so the two may differ by a few milliseconds.
            checkinRequestDataModel.setDeviceTime(DateHelper.getTimeStamp(timeInMillis));
            checkinRequestDataModel.setScannedQr(scannedQR);

            // Location fields are left null when the model is built; nothing in this method fills
            // them.
            checkinRequestDataModel.setDeviceLat(null);
            checkinRequestDataModel.setDeviceLong(null);
            checkinRequestDataModel.setDevicePrecision(null);

            checkinRequestDataModel.setDevicePlatform("android");
            checkinRequestDataModel.setLocCode(eventAttendanceObject.getLocCode());
            checkinRequestDataModel.setLocationRef(eventAttendanceObject.getLocAdd1());
            checkinRequestDataModel.setIpAddress("127.0.0.0");

            // isOffline records connectivity at build time as the text "true" or "false".
            // handleCheckinRequest checks connectivity again on its own.
            boolean isConnected = NetworkHelper.isNetworkConnected(this.app.getApplicationContext());
            Dbg.i("isConnected:  ", "isConnected value->" + isConnected);

            if (isConnected) {
                checkinRequestDataModel.setIsOffline("false");
            } else {
                checkinRequestDataModel.setIsOffline("true");
            }
            checkinRequestDataModel.setCheckInType(String.valueOf(checkInType));

            // The one-time code is sent only on student check-ins and only when it is non-empty.
            if (checkInType == Integer.parseInt(STUDENT_CHECKIN_TYPE) && otc != null && !otc.equals("")) {
                checkinRequestDataModel.setOtc(otc);
            }
            // The email from the link is sent only on lecturer check-ins, as the user whose
            // attendance is recorded.
            if (checkInType == Integer.parseInt(LECTURER_CHECKIN_TYPE) && studentEmail != null && !studentEmail.equals("")) {
                checkinRequestDataModel.setUserEmail(studentEmail);
            }

            // The same timeStamp string goes into both the model and the HMAC input, so both carry
            // an identical value. checkinType is stored in the HMAC values as an int, not as text.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            checkinRequestDataModel.setTimeStamp(timeStamp);
            ContentValues dataForHMAC = new ContentValues();
            dataForHMAC.put("personId", this.app.personId);
            dataForHMAC.put("eventRef", eventAttendanceObject.getEventRef());
            dataForHMAC.put("locCode", eventAttendanceObject.getLocCode());
            dataForHMAC.put("checkinType", checkInType);
            dataForHMAC.put("timeStamp", timeStamp);

            checkinRequestDataModel.setDataForHMAC(dataForHMAC);

            checkinRequestDataModel.setTeacherEmail(eventAttendanceObject.getTeacherEmail());
            checkinRequestDataModel.setTeacherName(eventAttendanceObject.getTeacherName());

            // A null exclude flag becomes false, and an empty one leaves the field unset. Any
            // other text goes through Boolean.valueOf, so "TRUE" gives true and "yes" gives false.
            if (eventAttendanceObject.getAttendanceExclude() != null) {
                if (!eventAttendanceObject.getAttendanceExclude().equals("")) {
                    checkinRequestDataModel.setAttendanceExclude(Boolean.valueOf(eventAttendanceObject.getAttendanceExclude()));
                }
            } else {
                checkinRequestDataModel.setAttendanceExclude(false);
            }

            checkinRequestDataModel.setDesc1(eventAttendanceObject.getDesc1());
            checkinRequestDataModel.setDesc2(eventAttendanceObject.getDesc2());

            // A non-empty absence reason blanks the one-time code, so an absence report never
            // carries it. An empty reason is not set, which leaves it null, and later statuses are
            // then pending rather than pendingAbsence.
            if (absenceReason != null && !absenceReason.isEmpty()) {
                checkinRequestDataModel.setOtc("");
                checkinRequestDataModel.setAbsenceReason(absenceReason);
            }

        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "CheckinRequestDataModel : getCheckinRequestDataModel : ");
        }
        return checkinRequestDataModel;
    }

    /**
     * Online, each call starts a new thread for the request. Offline, the status is stored as
     * pending or pendingAbsence by type and nothing is sent from here.
     */
    final void handleCheckinRequest(CheckinRequestDataModel checkinRequestDataModel) {
        try {
            if (NetworkHelper.isNetworkConnected(this.app.getApplicationContext())) {
                CheckinTaskRunnable task = new CheckinTaskRunnable(this, checkinRequestDataModel);
                Thread thread = new Thread(null, task, "checkInRequestForLecturer");
                thread.start();
            } else if (checkinRequestDataModel.getCheckInType().equals(LECTURER_CHECKIN_TYPE)) {

                if (checkinRequestDataModel.getAbsenceReason() != null) {
                    Dbg.d("checkins: AttendanceWebViewClient : ", "lecturer cheeckin about to report absense");
                    dataHelper.updateCheckinStatusForLecturerCheckin(checkinRequestDataModel, "pendingAbsence");
                } else {
                    Dbg.d("checkins: AttendanceWebViewClient : ", "lecturer cheeckin about to do checkin");
                    dataHelper.updateCheckinStatusForLecturerCheckin(checkinRequestDataModel, "pending");
                }
            } else if (checkinRequestDataModel.getCheckInType().equals(STUDENT_CHECKIN_TYPE)) {

                if (checkinRequestDataModel.getAbsenceReason() != null) {
                    Dbg.d("checkins: AttendanceWebViewClient : ", "Student cheeckin about to report absense");
                    dataHelper.updateCheckinStatusForStudent(checkinRequestDataModel, "pendingAbsence");
                } else {
                    Dbg.d("checkins: AttendanceWebViewClient : ", "Student cheeckin about to do checkin");
                    dataHelper.updateCheckinStatusForStudent(checkinRequestDataModel, "pending");
                }
            }
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "checkins: AttendanceWebViewClient : handleLecturerCheckinRequest : ");
        }
    }


    /**
     * Only a CheckinReturnStatus of type "S" that also carries checkinStatus stores that status.
     * Any other type leaves the stored status as it was, and a reply without CheckinReturnStatus
     * shows an error dialog and stores null.
     */
    private void handleCheckinResponse(HashMap responseFromService, CheckinRequestDataModel checkinRequestDataModel) {
        try {
            int checkInType = Integer.parseInt(checkinRequestDataModel.getCheckInType());
            if (responseFromService.containsKey("CheckinReturnStatus")) {
                HashMap checkinReturnStatus = (HashMap) responseFromService.get("CheckinReturnStatus");
                // A value of the wrong type fails its cast and is caught by the outer handler, so
                // nothing is stored.
                if (checkinReturnStatus.containsKey("type") && ((String) checkinReturnStatus.get("type")).equals("S") && checkinReturnStatus.containsKey("checkinStatus")) {
                    String checkinStatus = (String) checkinReturnStatus.get("checkinStatus");
                    if (checkInType == Integer.parseInt(STUDENT_CHECKIN_TYPE)) {
                        dataHelper.updateCheckinStatusForStudent(checkinRequestDataModel, checkinStatus);
                    } else {
                        dataHelper.updateCheckinStatusForLecturerCheckin(checkinRequestDataModel, checkinStatus);
                    }
                }
            } else {
                try {
                    // Posted to the UI thread because this runs on the check-in worker thread.
                    this.activity.runOnUiThread(new CheckinErrorDialogRunnable(this));
                } catch (Exception e) {
                    Dbg.e("AttendanceWebViewClient : showCheckinErrorDialog : ", "" + e.getMessage());
                }
                if (checkInType == Integer.parseInt(STUDENT_CHECKIN_TYPE)) {
                    dataHelper.updateCheckinStatusForStudent(checkinRequestDataModel, null);
                } else {
                    dataHelper.updateCheckinStatusForLecturerCheckin(checkinRequestDataModel, null);
                }
            }
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "checkins: AttendanceWebViewClient : compileAndExecuteCheckinRequest : ");
        }
    }


    /**
     * Marks the refresh as started through the handler, then refreshes the calendar views and,
     * from their callback, the events for weekRange. CalendarFinishedCallback receives the final
     * response either way.
     */
    private void refreshCalendar() {
        if (refreshSemaphore.tryAcquire()) {
            startRefreshingCalendar();
            lastRefreshTime = Calendar.getInstance().getTimeInMillis();
            Dbg.d("AttendanceV2WebViewClient", "start time: " + lastRefreshTime);
            // The calendar views name the calendars to fetch, so a person without them gets them first.
            TTMain.INSTANCE.checkAndRefreshCalendarViews(this.app, new Function1() {
                @Override
                public Object invoke(Object o) {
                    TTResponse views = (TTResponse) o;
                    AttendanceV2WebViewClient client = AttendanceV2WebViewClient.this;
                    // When re-authentication is needed, the event fetch is skipped and the views
                    // response goes straight to the finish callback.
                    if (views.getReauthRequired()) {
                        new CalendarFinishedCallback(client).invoke(views);
                    } else {
                        // component1 is the start and component2 the end of the week range taken
                        // at construction.
                        TTMain.INSTANCE.refreshEventsForRange(client.app, (Calendar) weekRange.component1(), (Calendar) weekRange.component2(), new CalendarFinishedCallback(client));
                    }
                    return Unit.INSTANCE;
                }
            });

        }
    }

    /** Asks for the calendar's credentials; once they are stored the calendar is refreshed again. */
    final void askForCalendarCredentials() {
        // The password prompt needs the activity's UI thread. The refresh in onComplete still
        // starts only if the refresh permit is free.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.createPasswordPromptForCalendarView("CAL", activity, new cmApp.OnAlertDialogCompleteListener() {
                    @Override
                    public void onComplete() {
                        refreshCalendar();
                    }
                });
            }
        });
    }

    /**
     * Pushes the whole page state for the current user type. The permit is released after the
     * push, because both update methods catch their own exceptions.
     */
    final void updateScreen() {
        if (screenUpdateSemaphore.tryAcquire()) {
            if (this.userType.equals("student")) {
                updateStudentScreen();
            } else {
                updateLecturerScreen();
            }
            screenUpdateSemaphore.release();
        }
    }


    public static void startUploadATM2EventsService(final cmApp app, String url) {
        try {
            // The upload class is started as a plain service with the check-in URL under the "url"
            // extra. Any exception from startService is logged and not rethrown.
            Intent intent = new Intent((Context) app, UploadEventsJobService.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            intent.putExtras(bundle);
            app.startService(intent);
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceWebViewClient : startUploadATM2EventsService : ");
        }
    }

    @SuppressLint("MissingPermission")
    public synchronized void checkLocationSettingAndHandleCheckin(String url, CheckinRequestDataModel sendCheckinDataItem) {
        try {

            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            Task<Location> lastLocationTask = fusedLocationClient.getLastLocation();
            lastLocationTask.addOnSuccessListener(new CheckinLocationSuccessListener(this, sendCheckinDataItem, url, 0)).addOnFailureListener(new LocationFailureListener());

            LocationRequest mLocationRequest = getLocationRequest();

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            SettingsClient client = LocationServices.getSettingsClient(this.app.getApplicationContext());
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            task.addOnSuccessListener(activity, new CheckinLocationSuccessListener(this, sendCheckinDataItem, url, 1));
            task.addOnFailureListener(activity, new CheckinRetryFailureListener(this, sendCheckinDataItem));
        } catch (Exception e) {
            Dbg.e("AttendanceWebViewClient : checkLocationSettingAndHandleCheckin :", "" + e.getMessage());
        }
    }


    /**
     * The "mawi/ready" test is not part of the else-if chain below, so a ready URL refreshes the
     * calendar and pushes state and is then still matched against the chain.
     */
    public boolean customShouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("mawi/ready")) {
            refreshCalendar();
            updateScreen();
        }
        // A null beacon list leaves the shared UUID list unchanged; it is only logged.
        if (url.startsWith("campusm://attendanceValidationsReady")) {
            String[] beaconsToRange = AttendanceURLHelper.getBeaconsToRange(url);
            if (beaconsToRange != null) {
                Dbg.d("AttendanceV2WebViewClient", "beacons to range: " + Arrays.toString(beaconsToRange));
                BeaconUUIDList.INSTANCE.setUuidList(beaconsToRange);
            } else {
                Dbg.d("AttendanceV2WebViewClient", "dont scan beacons");
            }
            if (AttendanceURLHelper.shouldGetLocation(url)) {
                Dbg.d("AttendanceV2WebViewClient", "should get location");
                LocationUtil.INSTANCE.scanLocation(view.getContext());
            } else {
                Dbg.d("AttendanceV2WebViewClient", "dont scan location");
            }
        } else if (url.contains("campusm://attendance/student/timetable/refresh")) {
            refreshCalendar();
        } else if (url.contains("campusm://attendance/lecturer/timetable/refresh")) {
            refreshCalendar();
        } else if (url.contains("attendance/student/checkin?eventRef")) {
            String eventRef = AttendanceURLHelper.getEventRefFromUrl(url);
            String otc = AttendanceURLHelper.getOTCFromUrl(url);
            String absenceReason = AttendanceURLHelper.getAbsenceReason(url);
            String scannedOTC = AttendanceURLHelper.getQrFromUrl(url);
            boolean needsBeacons = AttendanceURLHelper.getNeedsBeacons(url);
            boolean needsLocation = AttendanceURLHelper.getNeedsGPS(url);
            // Only a non-empty event ref builds a check-in; otherwise a localized error dialog is
            // shown.
            if (eventRef != null && !eventRef.isEmpty()) {
                ContentValues eventData = new ContentValues();
                eventData.put("eventRef", eventRef);
                eventData.put("otc", otc);
                // The type is the literal "0", the same as STUDENT_CHECKIN_TYPE, and the email is
                // empty because a student checks in as themselves.
                eventData.put("checkinType", "0");
                eventData.put("stud_email", "");
                eventData.put("absenceReason", absenceReason);
                eventData.put("scannedQr", scannedOTC);
                CheckinRequestDataModel sendCheckinDataItem = buildCheckinRequestModel(eventData);
                // The beacon and GPS needs are added after building, so buildCheckinRequestModel
                // never sees them.
                sendCheckinDataItem.setBeaconsRequired(needsBeacons);
                sendCheckinDataItem.setGpsRequired(needsLocation);
                boolean hasLocationPermission = false;

                // The Bluetooth dialog does not block; the check-in below goes on at once. Its
                // buttons report 1 for OK and 0 for cancel.
                if (needsBeacons && (!PermissionsHelper.checkPermissionsNoPrompt(this.activity, Manifest.permission.BLUETOOTH_SCAN))) {
                    if (needsBeacons) {
                        try {
                            new AlertDialog.Builder(activity)
                                    .setTitle("permission required")
                                    .setMessage("bluetooth scan permission")
                                    .setPositiveButton("ok", new BluetoothPermissionClickListener(this, 1))
                                    .setNegativeButton("cancel", new BluetoothPermissionClickListener(this, 0))

                                    .show();
                        } catch (Exception e) {
                            Dbg.e("Error getting bluetooth scan permissions ", e.toString());
                        }
                    }
                }
                // Only check-ins without an absence reason go through the location logic. Absence
                // reports go straight to handleCheckinRequest and fall through to the final
                // return.
                if (absenceReason == null || absenceReason.isEmpty()) {
                    boolean shouldRequestLocationPermission = false;
                    if (needsLocation || needsBeacons) {
                        shouldRequestLocationPermission = true;
                    }
                    if (ContextCompat.checkSelfPermission(this.app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        hasLocationPermission = true;
                    }

                    Dbg.d("checkins: before checking in, find out what chckin type is required", "shouldRequestLocationPermission: " + shouldRequestLocationPermission + ", shouldAttemptLocation: " + shouldRequestLocationPermission + ", getGPS: " + needsLocation + ", useCrowdSource: " + needsBeacons + ", hasLocationPermission: " + hasLocationPermission);
                    // Worked cases: GPS needed with permission goes to the location-settings
                    // check. Beacons only with permission marks the check-in waiting and starts
                    // the upload service. Either need without permission opens the permission
                    // request. Neither need sends the check-in at once.
                    if (shouldRequestLocationPermission) {
                        Dbg.d("checkins: STUDENT CHECKIN", "shouldAttemptLocation = " + shouldRequestLocationPermission);
                        if (hasLocationPermission) {
                            Dbg.d("checkins: STUDENT CHECKIN", "hasLocationPermission = " + hasLocationPermission);
                            if (needsLocation) {
                                Dbg.d("checkins: STUDENT CHECKIN", "hasLocationPermission = " + hasLocationPermission + " about to cll checkLocationSettingAndHandleCheckin");
                                checkLocationSettingAndHandleCheckin(url, sendCheckinDataItem);
                                return true;
                            }

                            // The beacon-only path does not call handleCheckinRequest. It stores
                            // waiting, shows it on screen, announces the granted permission, and
                            // hands the URL to the upload service.
                            updateWaitingStatusForStudentCheckin(sendCheckinDataItem);
                            updateStudentScreen();
                            Intent intent = new Intent();
                            intent.setAction("com.pelnobex.campusm.ACTION_LOCATION_PERMISSION_GRANTED");
                            // setPackage limits delivery of the broadcast to receivers in this
                            // app.
                            intent.setPackage(this.context.getPackageName());
                            this.context.sendBroadcast(intent);
                            startUploadATM2EventsService(this.app, url);
                            return true;
                        } else if (shouldRequestLocationPermission) {
                            Dbg.d("checkins: STUDENT CHECKIN", "need to call location premission alert");
                            // showGPSAlert passes the model and URL to the permission listeners so
                            // the check-in can go on after the user answers.
                            showGPSAlert(url, sendCheckinDataItem);
                            return true;
                        } else {
                            Dbg.d("checkins: STUDENT CHECKIN", "we have location permission, about to handle checkin");
                            handleCheckinRequest(sendCheckinDataItem);
                            return true;
                        }
                    } else {
                        Dbg.d("checkins: STUDENT CHECKIN", "no need for location, about to handle checkin");
                        handleCheckinRequest(sendCheckinDataItem);
                        return true;
                    }
                } else {
                    Dbg.d("checkins: STUDENT CHECKIN", "about to perform absence checkin");
                    handleCheckinRequest(sendCheckinDataItem);
                }
            } else {
                // The WebView's context is used because a dialog needs an activity context, and
                // the stored application context is not one.
                Context ctx = this.webView.getContext();
                String errorTitle = DataHelper.getDatabaseString(ctx, R.string.lp_Error);
                String genericErrorDesc = DataHelper.getDatabaseString(ctx, R.string.lp_unknownError);
                String ok = DataHelper.getDatabaseString(ctx, R.string.lp_OK);

                AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                        .setTitle(errorTitle)
                        .setMessage(genericErrorDesc)
                        .setNegativeButton(ok, null)
                        .show();
                Log.e("AttendanceV2WebViewClient",
                        "Event ref cannot be null");
            }
        } else if (url.contains("campusm://attendance/lecturer/checkin?eventRef")) {
            String eventRef = AttendanceURLHelper.getEventRefFromUrl(url);
            String otc = AttendanceURLHelper.getOTCFromUrl(url);
            String studentEmail = AttendanceURLHelper.getStudentEmailFromUrl(url);
            String absenceReason = AttendanceURLHelper.getAbsenceReason(url);
            String eventName = AttendanceURLHelper.getAdhocEventNameFromUrl(url);
            String personId = AttendanceURLHelper.getPersonIdFromUrl(url);

            // if eventRef and not Adhoc event go through normal checkin process
            if (eventRef != null && !eventRef.startsWith(ADHOC_EVENT_PREFIX)) {
                ContentValues eventData = new ContentValues();
                eventData.put("eventRef", eventRef);
                eventData.put("otc", otc);
                eventData.put("checkinType", LECTURER_CHECKIN_TYPE);
                eventData.put("stud_email", studentEmail);
                eventData.put("absenceReason", absenceReason);
                CheckinRequestDataModel sendCheckinDataItem = buildCheckinRequestModel(eventData);

                Dbg.d("checkins: Lecturer CHECKIN", "no need for location, about to handle checkin");
                handleCheckinRequest(sendCheckinDataItem);

            }
            // adhoc event checkin runs on a background thread when online
            else if (eventRef != null && eventRef.startsWith(ADHOC_EVENT_PREFIX) && (eventName != null && !eventName.equals(""))){
                boolean network = NetworkHelper.isNetworkConnected(this.context);
                if(network){
                    Thread thread = new Thread(new CheckinSubmitRunnable(this, eventRef,
                            personId, eventName, url, studentEmail, absenceReason));
                    thread.start(); }
            }
        }else if (url.startsWith("campusm://attendance/lecturer/fetch-students?eventRef=")) {

            String eventRef = AttendanceURLHelper.getEventRefFromUrl(url);

            // A missing ref returns at once, without pushing any state.
            if (eventRef == null || eventRef.equals("")) { return true; }

            if (NetworkHelper.isNetworkConnected(this.app.getApplicationContext())) {
                // The static fetch flags are set before the push so the page shows the fetch in
                // progress.
                AttendanceV2Fragment.studentsFetching = true;
                AttendanceV2Fragment.studentsFetchError = "";
                updateLecturerScreen();
                try {
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putString("eventRef", eventRef);
                    ComponentName serviceName = new ComponentName((Context) this.app, DownloadStudentListJobService.class);
                    // The job id is fixed, so scheduling again replaces a pending download with
                    // the same id. The job carries the event ref in its extras and waits for a
                    // network.
                    JobInfo.Builder builder = new JobInfo.Builder(101, serviceName)
                            .setRequiredNetworkType(1)
                            .setExtras(bundle);

                    // Schedule the job and notify the JobScheduler.
                    JobInfo myJobInfo = builder.build();
                    // "jobscheduler" is the name that Context uses for the JobScheduler system
                    // service.
                    JobScheduler jobScheduler = (JobScheduler) this.app.getSystemService("jobscheduler");
                    int retVal = jobScheduler.schedule(myJobInfo);
                    if (retVal == JobScheduler.RESULT_SUCCESS) {
                        Dbg.e("StartupHelper : showStudentsListForEvent : ", "DownloadStudentListJobService job scheduled...");
                    } else {
                        Dbg.e("StartupHelper : showStudentsListForEvent : ", "DownloadStudentListJobService job not scheduled...");
                    }
                } catch (final Exception e) {
                    CodeHelpers.logError(e, new StringBuilder(""), "AttendanceWebViewClient : showStudentsListForEvent : ");
                }
            } else {
                // The error is set only for one push and then cleared, so later pushes start from
                // an empty error.
                AttendanceV2Fragment.studentsFetchError = "NORESPONSE";
                updateLecturerScreen();
                AttendanceV2Fragment.studentsFetchError = "";
            }

        } else if (url.contains("campusm://insight/log?des=Attendance_History")) {
            this.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, ATMV2Insights.HIT_DESCRIPTION_ATMV2_HISTORY_PAGE);
        } else if (url.contains("campusm://insight/log?des=Attendance_Check-In")) {
            this.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, ATMV2Insights.HIT_DESCRIPTION_ATMV2_CHECKIN_PAGE);
        } else if (url.contains("campusm://insight/log?des=Attendance_Help")) {
            this.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, ATMV2Insights.HIT_DESCRIPTION_ATMV2_HELP_PAGE);
        } else if (url.contains("campusm://")) {
            ActionBroker actionBroker = new ActionBroker(activity);
            ActionBroker.ActionInstance actionInstance;
            actionInstance = actionBroker.parseUrlAction(url, true);
            if (actionInstance == null) {
                actionInstance = actionBroker.parseUrlActionLegacy(url);
            }

            if (actionInstance != null) {
                try {
                    // The QR listener is subscribed before the action runs. A ClassCastException,
                    // when the activity is not a FragmentHolder, is caught and logged.
                    new OnQRScanListener((FragmentHolder) activity, this.webView, actionInstance)
                            .subscribeForQrEvent();
                    ((FragmentHolder) activity).performAction(actionInstance);
                } catch (Exception e) {
                    Dbg.e("AttendanceWebViewClient : doAttendanceScreenUpdate", "error performAction: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            // Plain links are loaded in the same WebView; the method still returns true because it
            // has done the loading itself.
            this.webView.loadUrl(url);
        }
        return true;
    }

    /**
     * Zero intervals with PRIORITY_HIGH_ACCURACY ask for high accuracy as fast as possible. This is used
     * only to describe the needed settings to checkLocationSettings. It returns null if
     * construction throws.
     */
    public synchronized LocationRequest getLocationRequest() {
        LocationRequest locationRequest = null;
        try {
            locationRequest = new LocationRequest();
            locationRequest.setInterval(0L);
            locationRequest.setFastestInterval(0L);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } catch (Exception e) {
            Dbg.e("AttendanceWebViewClient : getLocationRequest : ", "" + e.getMessage());
        }
        return locationRequest;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Newer API levels pass a request object, which is turned into its string form for the
        // shared handler.
        String url = request.getUrl().toString();
        return customShouldOverrideUrlLoading(view, url);
    }

    /**
     * Both listeners capture this client, the model and the URL. If the activity is not a
     * FragmentHolder, the cast fails and only a log entry results.
     */
    public void showGPSAlert(String url, CheckinRequestDataModel sendCheckInData) {
        try {
            PermissionResultListener permissionResultListener = new PermissionResultListener(this,sendCheckInData,url);
            CheckinDialogClickListener checkinDialogClickListener = new CheckinDialogClickListener(this,sendCheckInData);
            ((FragmentHolder) this.activity).requestLocationPermissionsForATM2(permissionResultListener,checkinDialogClickListener);
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceWebViewClient : showGPSAlert : ");
        }
    }

    /**
     * Posted through the handler so it runs on the thread that created this client, whatever
     * thread calls it; 0 selects start.
     */
    public void startRefreshingCalendar() {
        this.handler.post(new EventsFetchRunnable(this, 0));
    }


    /**
     * The same runnable with 1 selects stop; it is also posted to the creating thread.
     */
    public void stopRefreshingCalendar() {
        this.handler.post(new EventsFetchRunnable(this, 1));
    }

    /**
     * Builds the lecturer state JSON, adds the session id, and passes it to _mawiSetState as an
     * object literal. evaluateJavascript must be called on the WebView's own thread.
     */
    public void updateLecturerScreen() {
        Dbg.getMethodTag("AttendanceV2WebViewClient", "updateLecturerScreen");
        try {
            AttendanceV2JSONDataGenerator dataGenerator = new AttendanceV2JSONDataGenerator(this.app);
            JSONObject jSONArray = dataGenerator.generateDataForLecturer();
            jSONArray.put("clientSessionId", cmApp.getCurrentClientSessionId());
            String str = "javascript:_mawiSetState(" + jSONArray.toString() + ")";
            WebView webView = this.webView;
            webView.evaluateJavascript(str, null);
        } catch (final Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceWebViewClient : generateDataForLecturerScreen : ");
        }
    }

    /**
     * Same as the lecturer push but with student data; failures are only logged.
     */
    public void updateStudentScreen() {
        Dbg.getMethodTag("AttendanceV2WebViewClient", "updateStudentScreen");
        try {
            AttendanceV2JSONDataGenerator dataGenerator = new AttendanceV2JSONDataGenerator(this.app);
            JSONObject jSONArray = dataGenerator.generateDataForStudent();
            jSONArray.put("clientSessionId", cmApp.getCurrentClientSessionId());
            String str = "javascript:_mawiSetState(" + jSONArray.toString() + ")";
            WebView webView = this.webView;
            webView.evaluateJavascript(str, null);
        } catch (final Exception e) {
            Dbg.e("AttendanceWebViewClient : doAttendanceScreenUpdate", e.getMessage());
        }
    }

    /**
     * Stores the waiting status that the student screen shows while a beacon check-in is handed to
     * the upload service.
     */
    public synchronized void updateWaitingStatusForStudentCheckin(CheckinRequestDataModel checkInData) {
        try {
            dataHelper.updateCheckinStatusForStudent(checkInData, "waiting");
        } catch (Exception e) {
            Dbg.e("AttendanceWebViewClient : updateWaitingStatusForStudentCheckin : ", "" + e.getMessage());
        }
    }

    /**
     * Older API levels call this overload; it goes to the same handler.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return customShouldOverrideUrlLoading(view, url);
    }

}
