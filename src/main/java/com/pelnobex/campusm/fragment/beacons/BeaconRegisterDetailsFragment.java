/*
 * Shows one timetable event and lets the user check in to it. The arguments carry a CalendarData
 * snapshot, a CalendarItem, or both; when only the snapshot is given, the item is looked up by its
 * event reference. The event is shown by embedding a CombiCalendarDetailsFragment tinted with its
 * calendar's colour. startCheckIn combines the event with the last cached device position into an
 * AttendanceQueueItem, shows a blocking progress dialog and starts a background thread whose task
 * value depends on network state. recordAttendance sleeps during a beacon scan, so it must run off
 * the main thread; it stores the item, posts a notification and returns to the UI through the
 * handler created in onCreateView, which must therefore have run first.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnobex.campusm.blendedcalendar.CombiCalendarDetailsFragment;
import com.pelnobex.campusm.blendedcalendar.CombiCalendarHelper;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.campusm.util.BeaconBatteryData;
import com.pelnobex.campusm.util.BeaconBatteryManager;
import com.pelnobex.campusm.util.BeaconHelper;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BeaconRegisterDetailsFragment extends Fragment {

    public static final String ARG_HIDE_CHECKIN = "_hideCheckIn";
    /**
     * Callers must put a CalendarData under ARG_CALENDAR_DATA and a CalendarItem under
     * ARG_CALENDAR_ITEM, because onCreateView casts each value to that type and a mismatch throws
     * ClassCastException.
     */
    public static final String ARG_CALENDAR_DATA = "_calItem";
    public static final String ARG_CALENDAR_ITEM = "_calData";
    public static final String ARG_CHECKIN_METHOD = "_checkInMethod";

    /**
     * Created in onCreateView, normally on the main thread, so runnables posted from the
     * background check-in thread run where views may be touched.
     */
    Handler handler;
    /**
     * Created by startCheckIn with cancelling disabled, so back presses and outside taps do not
     * close it; it stays until dismissed in code.
     */
    ProgressDialog progressDialog;
    private cmApp app;
    private View view;
    /**
     * Stays -1 only when the fragment has no arguments bundle at all, and is copied unchanged into
     * every queued attendance record.
     */
    private int checkInMethod = -1;
    /**
     * When both sources are set, startCheckIn prefers this snapshot over calendarItem for the
     * record's fields.
     */
    private CalendarData calendarData;
    private CalendarItem calendarItem;
    public static final int SOURCE_TIMETABLE_CACHE = 0;
    public static final int SOURCE_TIMETABLE_WEBSERIVCE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_ibeacon_registration_class_details, container, false);

        app = (cmApp) getActivity().getApplication();

        handler = new Handler();

        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_CALENDAR_DATA))
                calendarData = (CalendarData) getArguments().getSerializable(ARG_CALENDAR_DATA);

            if (getArguments().containsKey(ARG_CALENDAR_ITEM))
                calendarItem = (CalendarItem) getArguments().getSerializable(ARG_CALENDAR_ITEM);

            if (getArguments().containsKey(ARG_HIDE_CHECKIN)) {
                boolean hide = getArguments().getBoolean(ARG_HIDE_CHECKIN);

                if (hide)
                    view.findViewById(R.id.btnCheckIn).setVisibility(View.GONE);
            }

            // With a bundle that lacks ARG_CHECKIN_METHOD, the method defaults to 3 rather than
            // -1.
            checkInMethod = getArguments().getInt(ARG_CHECKIN_METHOD, 3);
        }

        // Skipped when neither event source was supplied, which leaves fvContent empty; the
        // check-in button is still wired further down.
        if (calendarData != null || calendarItem != null) {
            Bundle args = new Bundle();
            int colour = -1;

            // The lookup may return null; the code below tolerates that by leaving colour at -1
            // and leaving _calendarItem out of the child's arguments.
            if (calendarItem == null)
                calendarItem = app.dh.getCalendarItemFromEventRef(calendarData.getEventRef());

            ArrayList<CalendarRootPageData> calendarList = app.getDataHelper().getCalendarRootData(app.profileId);
            int[] colours = CombiCalendarHelper.getCalendarColours(app);

            // Colours are matched by index, so the i-th calendar root entry gets colours[i].
            // Example: if the item's calendar name equals the calType of the third entry, colour
            // becomes colours[2]. colours must have an entry at the matching index, and with no
            // match colour stays -1.
            for (int i = 0; i < calendarList.size(); i++) {
                if (calendarItem != null && calendarList.get(i).getCalType().equals(calendarItem.getCalendarName())) {
                    colour = colours[i];
                    break;
                }
            }

            if (calendarItem != null) args.putSerializable("_calendarItem", calendarItem);
            args.putInt("_colour", colour);

            Fragment f = new CombiCalendarDetailsFragment();
            f.setArguments(args);

            // The child fragment manager ties the embedded details view to this fragment's
            // lifecycle, so it is removed along with it.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            ft.replace(R.id.fvContent, f);
            ft.commit();
        }

        // The listener is built with mode 2 and this fragment; the room fragment uses mode 3 for
        // its own check-in button.
        view.findViewById(R.id.btnCheckIn).setOnClickListener(new FragmentActionClickListener(this, 2));

        // Without this call onCreateOptionsMenu is never invoked, so the battery info item would
        // not appear.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.beacon, menu);

        // Mode 0 identifies this fragment's battery menu; the room fragment inflates the same menu
        // with mode 2.
        menu.findItem(R.id.batteryInfo).setOnMenuItemClickListener(new RegisterMenuItemClickListener(0, this));
    }

    /**
     * The position comes from the static cmApp.currentLocation, so it is whatever fix was cached
     * last. With no fix, the record carries latitude and longitude 0 and accuracy -1.
     */
    static void startCheckIn(BeaconRegisterDetailsFragment fragment) {
        Location location = cmApp.currentLocation;
        double latitude = 0;
        double longitude = 0;
        int accuracy = -1;

        // Get the current position.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        // Reads the same field again, overriding the block above and also setting accuracy,
        // floored to whole metres: an accuracy of 12.7 m becomes 12.
        if(cmApp.currentLocation != null){
            latitude = cmApp.currentLocation.getLatitude();
            longitude = cmApp.currentLocation.getLongitude();
            accuracy = (int) Math.floor(cmApp.currentLocation.getAccuracy());
        }

        String locationRef = null;
        String eventRef = null;
        String calDesc = null;
        String locationName = null;
        long start = -1, end = -1;

        // With neither source set, all references and texts stay null and start and end stay -1.
        if (fragment.calendarData != null) {
            locationRef = fragment.calendarData.getLocRef();
            eventRef = fragment.calendarData.getEventRef();
            start = fragment.calendarData.getStartDate();
            end = fragment.calendarData.getEndDate();
            calDesc = fragment.calendarData.getTitle();
            locationName = fragment.calendarData.getLocationName();
        } else if (fragment.calendarItem != null) {
            locationRef = fragment.calendarItem.getLocCode();
            eventRef = fragment.calendarItem.getEventRef();
            // CalendarItem holds Dates; they are converted to epoch milliseconds to match
            // CalendarData's long fields.
            start = fragment.calendarItem.getStart().getTime();
            end = fragment.calendarItem.getEnd().getTime();
            calDesc = fragment.calendarItem.getDesc1();
            locationName = fragment.calendarItem.getLocAdd1();
        }

        // start, end and calDesc each fill more than one constructor slot. Arguments are
        // positional, so reordering any of them would silently swap fields of the same type.
        AttendanceQueueItem queueItem = new AttendanceQueueItem(
                fragment.app.profileId,
                fragment.app.personId,
                cmApp.getOrgCode(fragment.app),
                1,
                System.currentTimeMillis(),
                fragment.checkInMethod,
                locationRef,
                fragment.app.deviceToken,
                latitude,
                longitude,
                eventRef, start,
                end,
                calDesc,
                false,
                true,
                end,
                accuracy,
                calDesc,
                locationName,
                start,
                end,
                false, 0, "");

        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setTitle("Checking in");
        fragment.progressDialog.setMessage(DataHelper.getDatabaseString(fragment.getString(R.string.lp_pleaseWait)));
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.show();

        // Task 0 is used when a network is connected and task 1 otherwise; the background task
        // receives this value.
        if (NetworkHelper.isNetworkConnected(fragment.getActivity()))
            new Thread(new CheckInOutTask(0, fragment, queueItem)).start();
        else
            new Thread(new CheckInOutTask(1, fragment, queueItem)).start();
    }

    /**
     * Only task 1 counts as uploaded. Any other task value is stored as queued, samples beacon
     * batteries and gets the offline message. The three-second sleep blocks the calling thread, so
     * this must not run on the main thread.
     */
    static void recordAttendance(int task, BeaconRegisterDetailsFragment fragment, AttendanceQueueItem item) {
        boolean uploaded = task == 1;

        item.setUploaded(uploaded);
        item.setWasQueued(!uploaded);

        if (!uploaded) {
            // The scan lasts a fixed 3 seconds. If the thread is interrupted, the wait ends early
            // and stopScan still runs, so the scanner is never left running.
            BeaconBatteryManager beaconBatteryManager = new BeaconBatteryManager(fragment.getActivity());
            beaconBatteryManager.startScan();

            try {
                // wait for the beacon scan to return results.
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            beaconBatteryManager.stopScan();

            // The location row for the item's location reference supplies the beacon identity
            // triple used to find the registered beacon ids. The casts assume these map values are
            // Strings.
            HashMap<String, Object> result = fragment.app.dh.getLocationFromLocRef(item.getProfileId(), item.getLocationRef());
            String udid = (String) result.get("beaconUdid");
            String major = (String) result.get("beaconMajor");
            String minor = (String) result.get("beaconMinor");
            // Starts above the readings so the first parsed value below 110 replaces it. If no
            // beacon returned a parseable reading, the record keeps 110 and an empty beacon id.
            int batteryLevel = 110;
            String beaconUUId = "";
            ArrayList<String> beaconIds = fragment.app.dh.getBeaconID(item.getProfileId(), udid, major, minor);

            // Report the beacon with the lowest battery level.
            for (String id : beaconIds) {
                // Example: readings "80" for beacon A and "45" for beacon B give level 45 and id
                // B. On a tie the earlier beacon is kept, and a non-numeric reading is skipped.
                BeaconBatteryData data = beaconBatteryManager.getBatteryData(id);

                if (data != null) {
                    try {
                        int value = Integer.parseInt(data.getBatteryValue());

                        if (batteryLevel > value) {
                            batteryLevel = value;
                            beaconUUId = id;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            item.setBatteryLevel(batteryLevel);
            item.setBeaconID(beaconUUId);
        }

        // Only task 2 also adds a queue entry of type 1 that points at the row id returned here.
        long id = fragment.app.dh.insertAttendanceQueueItem(item);

        if (task == 2) {
            QueueItem post = new QueueItem(1, (int) id, System.currentTimeMillis());
            fragment.app.dh.insertQueueItem(post);
        }

        Intent notificationIntent = BeaconHelper.getBeaconIntent(fragment.getActivity());

        // Every check-in uses request code and notification id 9920, so a new notification
        // replaces the previous one, and FLAG_CANCEL_CURRENT replaces the old PendingIntent.
        // Recent Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(fragment.getActivity(), 9920,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = item.getCalendarDescription() + " - " + item.getCalendarTitle();
        // Task 1 gets the confirmation template and every other task the offline one; getATMString
        // receives the item and app to resolve the placeholders.
        String message = task == 1 ?
                DataHelper.getATMString("Your attendance has been registered for {startTime} - {endTime} {place}", item, fragment.app) :
                DataHelper.getATMString("No internet connection, but attendance has been recorded and will be updated automatically when internet connection becomes available", item, fragment.app);

        Notification notification = BeaconHelper.createBasicNotification(fragment.app, pendingIntent, title, message, null);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(fragment.getActivity());
        notificationManager.notify(9920, notification);

        // Back on the handler's thread, ActionRunnable runs with mode 0; the room fragment posts
        // mode 4 instead.
        fragment.handler.post(new ActionRunnable(fragment, 0));
    }

    /**
     * A serializable snapshot of a timetable event, built from the string map the data layer
     * provides, so it can travel inside a fragment's arguments Bundle.
     */
    public static class CalendarData implements Serializable {

        /**
         * Fixed so that previously serialized instances stay readable after compatible changes to
         * the class.
         */
        private static final long serialVersionUID = -5183936215713067664L;
        private int id;
        private String title;
        private long startDate;
        private long endDate;
        private String teacherName;
        private String teacherEmail;
        private String locationName;
        private String locationTelephone;
        private String eventRef;
        private String locRef;
        // not filled from the calendar event map, only through the setters.
        private double locationLatitude;
        private double locationLongitude;

        /**
         * A missing or non-numeric id leaves 0. Start and end share one try, so a bad start leaves
         * both at 0, while a bad end keeps start and leaves end at 0. Keys missing from the map
         * produce null fields.
         */
        public CalendarData(HashMap<String, String> calendarEvent) {
            try {
                this.id = Integer.parseInt(calendarEvent.get("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.title = calendarEvent.get("desc1");

            try {
                this.startDate = Long.parseLong(calendarEvent.get("start"));
                this.endDate = Long.parseLong(calendarEvent.get("end"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.teacherName = calendarEvent.get("teacherName");
            this.teacherEmail = calendarEvent.get("teacherEmail");
            this.locationName = calendarEvent.get("locAdd1");
            this.locationTelephone = calendarEvent.get("locWorkTel");
            this.eventRef = calendarEvent.get("eventRef");
            this.locRef = calendarEvent.get("locCode");
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public long getStartDate() {
            return startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getTeacherEmail() {
            return teacherEmail;
        }

        public String getLocationName() {
            return locationName;
        }

        public String getLocationTelephone() {
            return locationTelephone;
        }

        public String getEventRef() {
            return eventRef;
        }

        public String getLocRef() {
            return locRef;
        }

        public double getLocationLatitude() {
            return locationLatitude;
        }

        public double getLocationLongitude() {
            return locationLongitude;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public void setTeacherEmail(String teacherEmail) {
            this.teacherEmail = teacherEmail;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public void setLocationTelephone(String locationTelephone) {
            this.locationTelephone = locationTelephone;
        }

        public void setEventRef(String eventRef) {
            this.eventRef = eventRef;
        }

        public void setLocRef(String locRef) {
            this.locRef = locRef;
        }

        public void setLocationLatitude(double locationLatitude) {
            this.locationLatitude = locationLatitude;
        }

        public void setLocationLongitude(double locationLongitude) {
            this.locationLongitude = locationLongitude;
        }
    }
}
