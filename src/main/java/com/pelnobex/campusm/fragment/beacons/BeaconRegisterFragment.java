/*
 * Drives an attendance check-in screen. It either scans for Bluetooth beacons or, when the app
 * defaults do not set beaconsDeployed to "Y", makes a GPS pass over the active timetable items.
 * Shared state lives in fields that helper objects built with this fragment receive: the detected
 * beacons, a raw list of RegisterEntry rows shown through BeaconRegisterAdapter, and a handler
 * that posts BeaconRegisterTask steps chosen by a numeric mode. onCreateView binds views,
 * schedules a first refresh and refreshes calendar data. onResume rebuilds the list, registers the
 * beacon-range and upload listeners and calls updateView, and onPause removes them.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.blendedcalendar.CombiCalendarHelper;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnBeaconInRangeListener;
import com.pelnobex.campusm.object.AttendanceAutoCheckInPreference;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.campusm.service.UploadQueueService;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.LocationHelper;
import com.pelnobex.campusm.util.ModuleSettingHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.timetable.data.TTDataSelector;
import com.pelnobex.campusm.util.timetable.main.TTMain;
import com.pelnobex.councilm.object.LocationBeacon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import kotlin.Unit;

import org.altbeacon.beacon.Beacon;

/**
 * Several fields have package access, so the static helpers below and the listener and task
 * objects constructed with this fragment can read and change them.
 */
public class BeaconRegisterFragment extends Fragment {

    public static final String DEBUG_SP_CHECKIN_TITLE = "_debugCheckInTitle";
    public static final String DEBUG_SP_CHECKIN_TIME = "_debugCheckInTime";

    private View rootView;
    LinearLayout scannerLayout;
    LinearLayout blockerLayout;
    LinearLayout enableCheckinLayout;
    LinearLayout configErrorLayout;
    ScrollView checkedInScrollView;
    private LinearLayout bluetoothIncompatibleLayout;
    private ScrollView gpsDisabledScrollView;
    private Button gpsSettingsButton;
    private ListView beaconListView;
    private ImageView pulseImageView;
    private Button checkoutButton;


    // Checked in elements
    private TextView checkedInTitleView;
    private TextView checkedInSubtitleView;
    private TextView checkedInDateView;
    private TextView checkedInWarningView;
    private ImageView iconImageView;
    private ImageView checkinImageView;

    // Empty message
    private TextView emptyMessageView;
    private TextView checkedInHeaderView;

    TextView reminderTitleView;


    BeaconRegisterAdapter beaconAdapter;
    /**
     * Beacons reported to this fragment; checkOutCurrent clears the list, and onResume rescans
     * each non-null one on its own thread to rebuild the rows.
     */
    ArrayList<Beacon> detectedBeacons = new ArrayList<Beacon>();
    /**
     * Raw list backing beaconAdapter; every method here casts its elements to RegisterEntry. An
     * entry with priority 4 is the next-class reminder, and loadNextClass leaves either one such
     * entry or an empty list.
     */
    ArrayList listItems = new ArrayList();

    /**
     * Created in onCreateView on the thread that runs it, so every posted BeaconRegisterTask and
     * the re-authorisation callback run on that thread.
     */
    Handler handler;

    // Beacon region listener
    private OnBeaconInRangeListener beaconRangeListener;

    /**
     * Set from the activity's application in onCreateView; the data helper and profile id used
     * throughout are read through it.
     */
    cmApp app;

    private UploadQueueService.OnUploadServiceCompleteListener uploadCompleteListener;

    /**
     * Built in onCreateView from calendarTimeFormat, or "HH:mm" when that is absent, and used for
     * start-end ranges such as "09:00 - 10:00".
     */
    SimpleDateFormat timeFormatter;

    /**
     * Stays 200 unless attendanceGPSWarnDistance is present and parses as a long.
     */
    long gpsWarnDistance = 200;

    /**
     * Indexed in the same order as the calendar root list, so root i takes calendarColours[i].
     */
    private int[] calendarColours;

    /**
     * Set once the first mode 2 poll is posted, so repeated updateView calls never stack polls;
     * nothing in this class clears it.
     */
    private boolean beaconPollScheduled = false;

    private String timeFormat = "HH:mm";

    /**
     * Time in milliseconds of the last list redraw posted by updateBeaconRssi, used to allow at
     * most one redraw every 5 seconds.
     */
    long lastBeaconUpdate = 0;

    /**
     * Keeps the GPS pass in updateView to a single run; checkOutCurrent resets it to false so the
     * next updateView scans again.
     */
    private boolean locationScanDone = false;

    /**
     * Set to true only through markResumed.
     */
    boolean resumed = false;

    /**
     * Does nothing once the fragment is detached. With cached calendar roots it starts a
     * background task; otherwise it asks the timetable to refresh (on a thread of its own, as the
     * refresh blocks its caller) and to rebuild calendar views, and the handlers passed in react
     * when that finishes, the re-authorisation one back on the UI thread.
     */
    final void refreshCalendarData() {
        if (!isAdded()) {
            return;
        }
        if (app.dh.getCalendarRootData(app.profileId).size() > 0) {
            new Thread(new BeaconRegisterTask(this, 0)).start();
        } else {
            Context context = getContext();
            ReauthResponseHandler reauthHandler = new ReauthResponseHandler(this);
            // The context is read before the thread starts, so the background code never calls
            // getContext itself; the Kotlin callback must return Unit.INSTANCE.
            new Thread(() -> TTMain.INSTANCE.timeTableStartupRefresh(context, Calendar.getInstance(),
                    response -> { handler.post(() -> reauthHandler.invoke(response)); return Unit.INSTANCE; })).start();
            TTMain.INSTANCE.checkAndRefreshCalendarViews(getContext(), new TimetableResponseHandler(this));
        }
    }

    /**
     * Starts a check-in task for each pairing of an active timetable item with a detected beacon
     * whose ids equal that item's location beacon, while auto check-in is on. The UUID comparison
     * ignores case, but major and minor must match exactly as strings, so "1" and "01" differ. One
     * thread is started per match, so two matching detected beacons for the same item start two
     * tasks.
     */
    static void checkActiveTimetableBeacons(BeaconRegisterFragment brf) {
        ArrayList<HashMap<String, String>> activeItems = brf.app.dh.getActiveTimetableItems();
        if (activeItems.size() > 0) {

            // Check all active timetable items for beacon info
            for (HashMap<String, String> item : activeItems) {
                HashMap<String, Object> location = brf.app.dh.getLocationFromLocRef(brf.app.profileId, item.get("locCode"));

                // Items whose location has no beaconUdid, or an empty one, are skipped.
                if (location.get("beaconUdid") != null && ((String) location.get("beaconUdid")).length() > 0) {
                    // Beacon info
                    String beaconUdid = (String) location.get("beaconUdid");
                    String beaconMajor = (String) location.get("beaconMajor");
                    String beaconMinor = (String) location.get("beaconMinor");

                    // Fetched once per item, before the detected beacons are compared, so each
                    // task started below receives the stored beacons for this location.
                    ArrayList<LocationBeacon> listBeacons = brf.app.dh.getBeacons(brf.app.profileId, beaconUdid, beaconMajor, beaconMinor);

                    // Compare to detected beacons
                    for (Beacon beacon : (ArrayList<Beacon>) brf.detectedBeacons) {

                        BeaconInfo beaconInfo = brf.new BeaconInfo(beacon);

                        if (beaconInfo.getUuid().equalsIgnoreCase(beaconUdid) &&
                                beaconInfo.getMajor().equals(beaconMajor) &&
                                beaconInfo.getMinor().equals(beaconMinor) &&
                                brf.isAutoCheckInEnabled()) {

                            // The beacon is detected, check in!
                            new Thread(new BeaconBackgroundTask(0, brf, listBeacons)).start();

                        }

                    }

                }
            }
        }
    }

    /**
     * Refreshes the timestamp and RSSI of every row whose beacon equals the reported one, then
     * posts a mode 3 redraw at most once per 5 seconds. Example: if the last redraw was at t=10000
     * ms, calls at 12000 and 14000 only update the rows; a call at 15001 passes 10000+5000 <
     * 15001, posts a redraw and moves the mark to 15001.
     */
    static void updateBeaconRssi(BeaconRegisterFragment brf, Beacon beacon) {
        for (Object obj : brf.listItems) {
            RegisterEntry entry = (RegisterEntry) obj;

            if (beacon.equals(entry.getBeacon())) {
                entry.setTimestamp(System.currentTimeMillis());
                entry.setRssi(beacon.getRssi());
            }
        }

        // Update the view
        if (brf.lastBeaconUpdate + 5000 < System.currentTimeMillis()) {
            brf.handler.post(new BeaconRegisterTask(brf, 3));
            brf.lastBeaconUpdate = System.currentTimeMillis();
        }
    }

    /**
     * Assumes a current check-in record exists. It empties both lists, shows the next-class
     * reminder, and saves the current record as checked out before building the check-out record.
     */
    static void checkOutCurrent(BeaconRegisterFragment brf) {
        brf.detectedBeacons.clear();
        brf.listItems.clear();
        brf.beaconAdapter.notifyDataSetChanged();

        brf.loadNextClass();

        // Save cached check-out, then upload it if necessary
        AttendanceQueueItem checkin = brf.app.dh.getCurrentlyCheckedInQueueItem(brf.app.profileId);
        checkin.setCheckedIn(false);
        brf.app.dh.insertAttendanceQueueItem(checkin);

        // toUpload is the same object as checkin, not a copy, so the setters below rewrite the
        // record that was just saved: id -1, check type 2, the current time, and flags marked as
        // not uploaded and not queued.
        AttendanceQueueItem toUpload = checkin;
        toUpload.setId(-1);
        toUpload.setCheckType(2);
        toUpload.setCheckDate(System.currentTimeMillis());
        toUpload.setUploaded(false);
        toUpload.setWasQueued(false);

        // When the device is online, a mode 4 background task receives the record. When it is
        // offline, the record is flagged as queued and inserted, and the id returned by the insert
        // is narrowed to int and stored in a type 1 QueueItem.
        if (NetworkHelper.isNetworkConnected(brf.getActivity())) {
            new Thread(new BeaconBackgroundTask(4, brf, toUpload)).start();
        } else {
            toUpload.setWasQueued(true);
            long attendanceId = brf.app.dh.insertAttendanceQueueItem(toUpload);
            QueueItem item = new QueueItem(1, (int) attendanceId, System.currentTimeMillis());
            brf.app.dh.insertQueueItem(item);
        }

        // Reset so the next updateView runs the GPS pass again.
        brf.locationScanDone = false;

        brf.updateView();

    }

    /**
     * Posts a mode 1 task after 500 ms, the same delay onCreateView uses for its first refresh.
     */
    static void scheduleRefresh(BeaconRegisterFragment brf) {
        brf.handler.postDelayed(new BeaconRegisterTask(brf, 1), 500);
    }

    static void markResumed(BeaconRegisterFragment brf) {
        brf.resumed = true;
    }

    /**
     * Holds the beacon's three identifiers as strings; any identifier the beacon lacks stays null.
     */
    public class BeaconInfo {

        private String uuid;
        private String major;
        private String minor;

        public BeaconInfo(Beacon beacon) {
            if (beacon.getId1() != null)
                uuid = beacon.getId1().toString();
            if (beacon.getId2() != null)
                major = beacon.getId2().toString();
            if (beacon.getId3() != null)
                minor = beacon.getId3().toString();
        }

        public String getMajor() {
            return major;
        }

        public String getMinor() {
            return minor;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean isValidBeacon() {

            boolean valid = false;

            if ((uuid != null && major != null) || minor != null) {
                valid = true;
            }

            return valid;
        }
    }

    /**
     * Applies the same BeaconEntryComparator order that addOrUpdateListItem applies after each
     * insert.
     */
    static void sortBeacons(BeaconRegisterFragment brf) {
        Collections.sort(brf.listItems, new BeaconEntryComparator());
    }


    /**
     * Reads the string as epoch milliseconds; for a missing or non-numeric value the exception is
     * printed and null is returned.
     */
    static Date parseDate(BeaconRegisterFragment brf, String date) {
        Date val = null;

        try {
            val = new Date(Long.parseLong(date));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return val;
    }

    /**
     * Returns the colour at the index of the first calendar root whose type equals the calendar
     * name of the item found by reference. It returns -1, which as an ARGB int is opaque white,
     * when the item is missing or no root matches. Example: roots [A, B] and an item in calendar B
     * give calendarColours[1].
     */
    static int findCalendarColour(BeaconRegisterFragment brf, String locationRef) {
        ArrayList<CalendarRootPageData> calRoots = brf.app.getDataHelper().getCalendarRootData(brf.app.profileId);
        CalendarItem calItem = TTDataSelector.INSTANCE.getCalItemByRef(locationRef);
        int colour = -1;

        for (int i = 0; i < calRoots.size(); i++) {
            if (calItem != null && calRoots.get(i).getCalType().equals(calItem.getCalendarName())) {
                colour = brf.calendarColours[i];
                break;
            }
        }

        return colour;
    }

    /**
     * With no bounds of its own, the oval takes the size of the view it backs when set as a
     * background.
     */
    static ShapeDrawable createCircleDrawable(BeaconRegisterFragment brf, int colour) {
        ShapeDrawable bg = new ShapeDrawable();
        OvalShape shape = new OvalShape();
        bg.getPaint().setColor(colour);
        bg.setShape(shape);

        return bg;
    }

    /**
     * Sends the timetable item found by the entry's code, wrapped as serializable CalendarData,
     * together with the check-in method. The hosting activity must be a FragmentHolder, which is
     * asked to navigate to destination 39.
     */
    static void openCheckinDetails(BeaconRegisterFragment brf, RegisterEntry entry, int checkinMethod) {
        Bundle extras = new Bundle();

        HashMap<String, String> calItem = brf.app.dh.getTimetableItem(entry.getCode());

        BeaconRegisterDetailsFragment.CalendarData data = new BeaconRegisterDetailsFragment.CalendarData(calItem);

        extras.putSerializable("_calItem", data);
        extras.putInt("_checkInMethod", checkinMethod);

        ((FragmentHolder) brf.getActivity()).navigate(39, extras);
    }

    /**
     * A null beacon is ignored; any other beacon is handled by a scan task on a new thread, off
     * the calling thread.
     */
    static void processBeacon(BeaconRegisterFragment brf, Beacon beacon) {
        if (beacon != null)
            new Thread(new BeaconScanTask(brf, beacon)).start();
    }

    /**
     * Inserts or refreshes one row. It first removes the first reminder (priority 4) found. With
     * auto check-in on, it then drops the item when its note equals the locCode of any active
     * timetable item. With checkedIn false, the first matching row ends the method. With checkedIn
     * true, every match is removed and the new item replaces them. A new item is timestamped,
     * appended and sorted, and the adapter is notified.
     */
    final void addOrUpdateListItem(final RegisterEntry item, boolean checkedIn) {
        // Clear reminders if they exist
        RegisterEntry toRemove = null;
        for (Object obj : listItems) {
            RegisterEntry entry = (RegisterEntry) obj;

            // Priority 4 marks the next class reminder
            if (entry.getPriority() == 4) {
                toRemove = entry;
                break;
            }
        }

        // Remove the reminder entry
        if (toRemove != null)
            listItems.remove(toRemove);

        // Skip the item if its location belongs to an active timetable item
        if (isAutoCheckInEnabled()) {
            ArrayList<HashMap<String, String>> activeItems = app.dh.getActiveTimetableItems();

            if (activeItems.size() > 0) {
                // Determine if the beacon / location is there
                boolean isActive = false;

                // A null note never matches any locCode, so such an item is kept.
                String locationRef = item.getNote();

                // Check all active timetable items
                for (HashMap<String, String> itm : activeItems) {
                    String ref = itm.get("locCode");

                    if (locationRef != null && locationRef.equals(ref)) {
                        isActive = true;
                        break;
                    }
                }

                if (isActive) {
                    return;
                }
            }
        }


        // Update existing items
        for (Iterator it = listItems.iterator(); it.hasNext(); ) {
            // An explicit iterator lets it.remove delete rows during the scan without a
            // ConcurrentModificationException.
            RegisterEntry entry = (RegisterEntry) it.next();

            // When checkedIn is true, each matching old entry is removed and the loop keeps
            // going; otherwise the first match ends the method without adding a duplicate.
            if (entry.matches(item)) {
                if (checkedIn) {
                    it.remove();
                    continue;
                }

                return;
            }
        }

        // Save the time stamp so we know when we haven't seen it for a while
        item.setTimestamp(System.currentTimeMillis());

        // Save the new item
        listItems.add(item);

        // Sort and update the view
        Collections.sort(listItems, new BeaconEntryComparator());
        beaconAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing once the fragment is detached. Visibility calls run in sequence and later ones
     * win. For example, with Bluetooth off, configErrorLayout is shown first, but if beacons are
     * deployed and the access state is 0 or 1 it is hidden again further down.
     */
    final void updateView() {
        if (!isAdded()) {
            return;
        }

        AttendanceQueueItem currentQueue = app.dh.getCurrentlyCheckedInQueueItem(app.profileId);

        // A current check-in shows only the checked-in panel, filled from its record and location,
        // and skips every scanner path below.
        if (currentQueue != null) {

            scannerLayout.setVisibility(View.GONE);
            enableCheckinLayout.setVisibility(View.GONE);
            configErrorLayout.setVisibility(View.GONE);
            checkedInScrollView.setVisibility(View.VISIBLE);

            HashMap<String, Object> calendars = app.dh.getLocationFromLocRef(currentQueue.getProfileId(), currentQueue.getLocationRef());

            checkedInTitleView.setText((String) calendars.get("desc"));

            // Start and end are epoch milliseconds joined with " - ", e.g. "09:00 - 10:00" with
            // the default pattern.
            String dateText = timeFormatter.format(new Date(currentQueue.getCalendarStart())) + " - " + timeFormatter.format(new Date(currentQueue.getCalendarEnd()));

            checkedInDateView.setText(dateText);

            String teacher = currentQueue.getEventDescription();

            checkedInSubtitleView.setText(teacher);

            // Show a warning message if the queue hasn't been uploaded yet
            int warnVis = currentQueue.isUploaded() ? View.GONE : View.VISIBLE;

            checkedInWarningView.setVisibility(warnVis);

            // Create a circular drawable and fill it with the current calendar colour if possible
            try {
                // Calendar from the event reference
                CalendarItem calItem = app.dh.getCalendarItemFromEventRef(currentQueue.getEventId());
                int colour;

                // Uses the same root-to-colour lookup as findCalendarColour, but keyed by event
                // id. An item with no matching root keeps -1, and no item at all gives the light
                // grey resource colour.
                if (calItem != null) {
                    colour = -1;

                    ArrayList<CalendarRootPageData> calRoots = app.getDataHelper().getCalendarRootData(app.profileId);

                    for (int i = 0; i < calRoots.size(); i++) {
                        if (calRoots.get(i).getCalType().equals(calItem.getCalendarName())) {
                            colour = calendarColours[i];
                            break;
                        }
                    }
                } else {
                    colour = getActivity().getResources().getColor(R.color.attendance_light_grey_bg);
                }

                iconImageView.setBackground(createCircleDrawable(this, colour));
                iconImageView.setImageResource(R.drawable.ic_building_tag);

                // SRC_ATOP paints the colour only over the circle's non-transparent pixels, so its
                // shape is kept.
                Drawable circle = app.getResources().getDrawable(R.drawable.bg_checkin_circle);

                circle.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);

                checkinImageView.setBackground(circle);

            } catch (Exception ex) {
                // A failure is printed and leaves both icons as they were; the text fields above
                // are already set by then.
                ex.printStackTrace();
            }

        } else {

            // Start scanning or disable autocheckin etc...

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter, as on a device without Bluetooth, skips this block.
            if (adapter != null && !adapter.isEnabled()) {
                // Device compatible but bluetooth not enabled
                scannerLayout.setVisibility(View.GONE);
                checkedInScrollView.setVisibility(View.GONE);
                configErrorLayout.setVisibility(View.VISIBLE);
            }

            // Use auto check in setting (1 = enabled, 0 = not set)
            AttendanceAutoCheckInPreference pref = app.dh.getAttendanceAutoCheckInPreference(app.profileId);

            // With auto check-in on (preference 1) the scanner shows. Otherwise the enable switch
            // shows only when the stored preference is 0 and the attendance module setting
            // auto_visible is "Y" in any case; a missing preference hides it.
            if (pref != null && pref.isPreference(1)) {
                // Scanner
                scannerLayout.setVisibility(View.VISIBLE);
                checkedInScrollView.setVisibility(View.GONE);
                enableCheckinLayout.setVisibility(View.GONE);
            } else {
                AttendanceAutoCheckInPreference currentPref = app.dh.getAttendanceAutoCheckInPreference(app.profileId);
                boolean autoCheckinVisible = "Y".equalsIgnoreCase(ModuleSettingHelper.getModuleSetting(app, app.profileId, "attendance", "auto_visible"));

                // Can only show if no pref is set and the option is visible
                boolean showEnableCheckin = currentPref != null && currentPref.isPreference(0) && autoCheckinVisible;

                enableCheckinLayout.setVisibility(showEnableCheckin ? View.VISIBLE : View.GONE);
            }

            // Hidden here for every state, since this branch runs only when there is no current
            // check-in.
            checkedInScrollView.setVisibility(View.GONE);

            // Use the beacon scanner only if beacons are deployed, otherwise fall back to GPS
            String beaconsDeployed = app.defaults.getProperty("beaconsDeployed");

            // A missing beaconsDeployed property counts as "N", so the GPS fallback is the
            // default.
            if ((beaconsDeployed == null ? "N" : beaconsDeployed).equals("Y")) {
                // Check for bluetooth
                int accessState = app.getBeaconAccessState();

                // Access states 0 and 1 show the scanner and post one mode 2 task 10 seconds
                // later. State 2 shows the configuration error, and state 3 shows the
                // incompatible-device panel. Any other value leaves visibility as set above.
                switch (accessState) {
                    case 0:
                    case 1:
                        if (!beaconPollScheduled) {
                            handler.postDelayed(new BeaconRegisterTask(this, 2), 10000);
                            beaconPollScheduled = true;
                        }

                        scannerLayout.setVisibility(View.VISIBLE);
                        configErrorLayout.setVisibility(View.GONE);
                        bluetoothIncompatibleLayout.setVisibility(View.GONE);
                        break;

                    case 2:
                        scannerLayout.setVisibility(View.GONE);
                        configErrorLayout.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        scannerLayout.setVisibility(View.GONE);
                        configErrorLayout.setVisibility(View.GONE);
                        bluetoothIncompatibleLayout.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // Cancel blocker if it was disabled
                blockerLayout.setVisibility(View.GONE);
                scannerLayout.setVisibility(View.VISIBLE);

                // The scanning heading is hidden in the GPS fallback. The GPS pass below runs only
                // while locationScanDone is false; after that, calls here only adjust visibility.
                rootView.findViewById(R.id.llScanningHeading).setVisibility(View.GONE);

                // GPS Search
                if (!locationScanDone) {
                    // Only search when GPS is on
                    if (!LocationHelper.isProviderEnabled(getActivity(), LocationManager.GPS_PROVIDER)) {
                        // With the GPS provider off, this panel replaces the scanner and
                        // locationScanDone stays false, so the pass is tried again on the next
                        // updateView.
                        gpsDisabledScrollView.setVisibility(View.VISIBLE);
                        scannerLayout.setVisibility(View.GONE);
                    } else {
                        gpsDisabledScrollView.setVisibility(View.GONE);

                        emptyMessageView.setVisibility(View.GONE);

                        ArrayList<HashMap<String, String>> allCalendarData = app.dh.getActiveTimetableItems();

                        if (allCalendarData.size() > 0) {
                            for (HashMap<String, String> calItem : allCalendarData) {
                                HashMap<String, Object> tmp = app.dh.getLocationFromLocRef(app.profileId, calItem.get("locCode"));


                                // Only items whose location has a beacon id produce rows; a
                                // location without "desc" is labelled "Undetermined".
                                if (tmp.get("beaconUdid") != null && ((String) tmp.get("beaconUdid")).length() > 0) {


                                    String desc = tmp.containsKey("desc") ? (String) tmp.get("desc") : "Undetermined";

                                    // Rows are added only while auto check-in is off, and each one
                                    // goes through addOrUpdateListItem with checkedIn false.
                                    if (!isAutoCheckInEnabled()) {
                                        String timeStart = timeFormatter.format(parseDate(this, calItem.get("start")));
                                        String timeEnd = timeFormatter.format(parseDate(this, calItem.get("end")));

                                        // Get location
                                        double locX;
                                        double locY;

                                        locX = 0;
                                        locY = 0;

                                        // Coordinates are stored as strings. If parsing fails
                                        // after the latitude has been read, the latitude is kept
                                        // and the longitude stays 0.
                                        HashMap<String, Object> loc = app.dh.getLocationFromLocRef(app.profileId, calItem.get("locCode"));

                                        try {
                                            locX = Double.parseDouble((String) loc.get("latitude"));
                                            locY = Double.parseDouble((String) loc.get("longitude"));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        Dbg.i("LOC", calItem.get("desc1") + " - lat: " + locX + ", lng: " + locY);

                                        // A priority 3 row carrying the item id, the desc1 title,
                                        // the location description, the start-end text and the
                                        // event reference.
                                        RegisterEntry entry = new RegisterEntry(
                                                calItem.get("id"),
                                                calItem.get("desc1"),
                                                "",
                                                desc,
                                                timeStart + " - " + timeEnd,
                                                3,
                                                null,
                                                calItem.get("eventRef")
                                        );

                                        // Add the location to the entry
                                        entry.setLocationX(locX);
                                        entry.setLocationY(locY);

                                        entry.markChecked();

                                        addOrUpdateListItem(entry, false);
                                    }
                                }
                            }

                            // Set before the location check, so this block is not repeated while
                            // the app waits for a fix.
                            locationScanDone = true;

                            // Start location
                            long locDelay = app.defaults.containsKey("attendanceGPSTimeout")
                                    ? Long.parseLong((String) app.defaults.get("attendanceGPSTimeout")) : 30000;


                            // attendanceGPSTimeout is read as milliseconds, with 30000 as the
                            // default. Example: with the default, a fix taken 45000 ms ago is
                            // stale, so the blocker replaces the scanner, a GPS listener is added,
                            // and a mode 4 task is posted for 2 minutes (120000 ms) later.
                            if (cmApp.currentLocation == null ||
                                    (System.currentTimeMillis() - cmApp.currentLocation.getTime()) > locDelay) {

                                scannerLayout.setVisibility(View.GONE);
                                blockerLayout.setVisibility(View.VISIBLE);

                                LocationHelper.addcmGPSListener(new LocationUpdateListener(this));

                                handler.postDelayed(
                                        new BeaconRegisterTask(this, 4),
                                        2 * 60000);
                            }

                        } else {
                            // Nothing to check at present
                            configErrorLayout.setVisibility(View.GONE);
                            // With no active items, the empty message shows and the pass is marked
                            // done.
                            emptyMessageView.setVisibility(View.VISIBLE);

                            locationScanDone = true;
                        }
                    }
                }

            }
        }
    }

    /**
     * True only when a stored preference exists and isPreference(1) holds, so a missing preference
     * counts as off.
     */
    final boolean isAutoCheckInEnabled() {
        boolean isEnabled = false;

        AttendanceAutoCheckInPreference pref = app.dh.getAttendanceAutoCheckInPreference(app.profileId);

        if (pref != null) {
            isEnabled = pref.isPreference(1);
        }

        return isEnabled;
    }

    /**
     * Starts a count at 0, subtracts one for each reminder row and adds one for each other row. It
     * asks for a reminder only when a next calendar item exists and the count is at most 0.
     * Examples: an empty list gives 0 and true; a lone reminder gives -1 and true; a reminder with
     * two other rows gives 1 and false. attendanceStartPadding is read as seconds.
     */
    final boolean shouldShowReminder() {
        Date now = new Date();
        long offset = Long.parseLong((String) app.defaults.get("attendanceStartPadding")) * 1000;

        CalendarItem futureItem = app.dh.getNextCalendarItem(now.getTime() - offset);

        int enabled = 0;

        for (Object obj : listItems) {
            RegisterEntry entry = (RegisterEntry) obj;
            if (entry.priority == 4) {
                enabled--;
            } else {
                enabled++;
            }
        }

        return futureItem != null && enabled <= 0;
    }

    /**
     * Replaces the whole list with at most one priority-4 reminder for the next calendar item. The
     * search starts padding seconds before now, so a padding of 600 searches from 600000 ms
     * earlier. A null location or event reference becomes an empty string. The adapter is notified
     * in both branches.
     */
    final void loadNextClass() {

        listItems.clear();

        Date now = new Date();
        long offset = Long.parseLong((String) app.defaults.get("attendanceStartPadding")) * 1000;

        // Calendar lookup
        CalendarItem calItem = app.dh.getNextCalendarItem(now.getTime() - offset);

        if (calItem != null) {
            String loc = calItem.getLocAdd1() == null ? "" : calItem.getLocAdd1();
            String eventRef = calItem.getEventRef() == null ? "" : calItem.getEventRef();

            RegisterEntry item = new RegisterEntry("", calItem.getDesc1(), calItem.getTeacherName(), loc, null, 4, null, eventRef);

            item.setCalendarItem(calItem);

            listItems.add(item);
        } else {
            listItems.clear();
        }

        beaconAdapter.notifyDataSetChanged();

    }


    /**
     * Runs only because onCreateView calls setHasOptionsMenu(true); clicks on the batteryInfo item
     * go to a mode 1 RegisterMenuItemClickListener.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.beacon, menu);

        // Battery info
        menu.findItem(R.id.batteryInfo).setOnMenuItemClickListener(new RegisterMenuItemClickListener(1, this));

    }


    /**
     * Order matters here. app and handler must be set before refreshCalendarData and the posted
     * task use them, and the adapter must exist before anything notifies it. Displayed texts come
     * from DataHelper.getDatabaseString applied to string resources.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        cmApp ap = (cmApp) getActivity().getApplication();

        app = ap;

        calendarColours = CombiCalendarHelper.getCalendarColours(ap);

        handler = new Handler();

        rootView = inflater.inflate(R.layout.fragment_beacon_attendence, container, false);

        // First show scanner, then show checked in etc
        scannerLayout = rootView.findViewById(R.id.llScanner);
        blockerLayout = rootView.findViewById(R.id.llBlocker);

        configErrorLayout = rootView.findViewById(R.id.llConfigError);

        ((TextView) rootView.findViewById(R.id.tvWarningTitle)).setText(DataHelper.getDatabaseString(getString(R.string.lp_problemsWithAttendanceConfig)));
        ((TextView) rootView.findViewById(R.id.tvWarningHint)).setText(DataHelper.getDatabaseString(getString(R.string.lp_toViewiBeacons_enableBTandGPS)));

        ((LinearLayout) rootView.findViewById(R.id.llReportProblem)).setOnClickListener(new BeaconClickListener(this, 0));

        ((TextView) rootView.findViewById(R.id.tvCheckinHis)).setText(DataHelper.getDatabaseString(getString(R.string.lp_checkPrevCheckins)));

        // A history_visible setting of "Y", in any case, shows the history row; the same setting
        // gates authHistoryButton below.
        if ("Y".equalsIgnoreCase(ModuleSettingHelper.getModuleSetting(ap, ap.profileId, "attendance", "history_visible"))) {
            rootView.findViewById(R.id.llCheckinHis).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.llCheckinHis).setVisibility(View.GONE);
        }

        ((LinearLayout) rootView.findViewById(R.id.llCheckinHis)).setOnClickListener(new BeaconClickListener(this, 1));
        ((TextView) rootView.findViewById(R.id.tvSwithOnBlueTooth)).setText(DataHelper.getDatabaseString(getString(R.string.lp_switchOnBT)));

        ((LinearLayout) rootView.findViewById(R.id.llSwitchBluetooth)).setOnClickListener(new BeaconClickListener(this, 2));

        checkedInScrollView = rootView.findViewById(R.id.svCheckedIn);

        // Device incompatible with bluetooth
        bluetoothIncompatibleLayout = rootView.findViewById(R.id.llBluetoothIncompatible);
        ((TextView) rootView.findViewById(R.id.tvIncompatibleTitle)).setText(DataHelper.getDatabaseString(getString(R.string.lp_deviceIncompatible)));
        ((TextView) rootView.findViewById(R.id.tvNotHaveHardware)).setText(DataHelper.getDatabaseString(getString(R.string.lp_requiredHardwareMissing)));
        ((TextView) rootView.findViewById(R.id.tvHowBeaconWork)).setText(DataHelper.getDatabaseString(getString(R.string.lp_howiBeaconsWork)));
        ((TextView) rootView.findViewById(R.id.tvBeaconWorkDetail)).setText(DataHelper.getDatabaseString(getString(R.string.lp_beaconsPlaced_BTmustBeEnabled)));

        // GPS disabled
        gpsDisabledScrollView = rootView.findViewById(R.id.svGPSDisabled);
        gpsSettingsButton = rootView.findViewById(R.id.btnGPSSettings);

        beaconListView = rootView.findViewById(R.id.lvList);
        pulseImageView = rootView.findViewById(R.id.ivPulse);
        checkoutButton = rootView.findViewById(R.id.btnCheckout);

        Button authHistoryButton = rootView.findViewById(R.id.btnCheckHis);
        authHistoryButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_checkPrevCheckins)));

        authHistoryButton.setOnClickListener(new BeaconClickListener(this, 3));

        if ("Y".equalsIgnoreCase(ModuleSettingHelper.getModuleSetting(ap, ap.profileId, "attendance", "history_visible"))) {
            authHistoryButton.setVisibility(View.VISIBLE);
        } else {
            authHistoryButton.setVisibility(View.GONE);
        }

        // Checked in layout
        checkedInHeaderView = rootView.findViewById(R.id.tvCheckedInHeader);

        checkedInTitleView = rootView.findViewById(R.id.tvCheckedInTitle);
        checkedInSubtitleView = rootView.findViewById(R.id.tvCheckedInSubtitle);
        checkedInDateView = rootView.findViewById(R.id.tvCheckedInDate);
        checkedInWarningView = rootView.findViewById(R.id.tvCheckedInWarning);
        iconImageView = rootView.findViewById(R.id.ivIcon);
        checkinImageView = rootView.findViewById(R.id.ivCheckin);

        emptyMessageView = rootView.findViewById(R.id.tvEmptyMessage);

        checkedInHeaderView.setText(DataHelper.getDatabaseString(getString(R.string.lp_youAreCheckedIn)));
        checkedInWarningView.setText(DataHelper.getDatabaseString(getString(R.string.lp_noConnection_checkinToBeUploadedLater)));

        if (app.defaults.get("calendarTimeFormat") != null) {
            timeFormat = (String) app.defaults.get("calendarTimeFormat");
        }

        // The locale is fixed to UK, whatever the device locale.
        timeFormatter = new SimpleDateFormat(timeFormat, Locale.UK);

        // A value that fails to parse is printed and the default of 200 stays.
        if (app.defaults.containsKey("attendanceGPSWarnDistance")) {
            try {
                gpsWarnDistance = Long.parseLong((String) app.defaults.get("attendanceGPSWarnDistance"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        reminderTitleView = rootView.findViewById(R.id.tvReminderTitle);
        reminderTitleView.setText(DataHelper.getDatabaseString(getString(R.string.lp_nextClassRequiringCheckin)));

        // Start the pulse animation
        ((AnimationDrawable) pulseImageView.getDrawable()).start();

        enableCheckinLayout = rootView.findViewById(R.id.llEnableCheckin);
        ((TextView) rootView.findViewById(R.id.tvEnableAutoCheckin)).setText(DataHelper.getDatabaseString(getString(R.string.lp_enableAutoCheckin)));
        ((TextView) rootView.findViewById(R.id.tvAutocheckInfo)).setText(DataHelper.getDatabaseString(getString(R.string.lp_autoCheckinAutomates_AttendanceMonitoring)));
        ((Switch) rootView.findViewById(R.id.swAutoCheckin)).setOnCheckedChangeListener(new AutoCheckInToggleListener(this));

        // The adapter is created here, ahead of the first posted task and refreshCalendarData. The
        // beacon-range listener built below is registered in onResume and removed in onPause.
        beaconAdapter = new BeaconRegisterAdapter(this);
        beaconListView.setAdapter(beaconAdapter);
        beaconListView.setOnItemClickListener(new BeaconItemClickListener(this));

        // Set the listener for updating
        beaconRangeListener = new BeaconRangeHandler(this);

        gpsSettingsButton.setOnClickListener(new BeaconClickListener(this, 4));

        checkoutButton.setOnClickListener(new CheckoutClickListener(this));

        // Leave some time for the update, then show the checked in layout etc
        handler.postDelayed(new BeaconRegisterTask(this, 1), 500);

        setHasOptionsMenu(true);

        // Get the latest calendar data, as its required for this
        refreshCalendarData();

        // GPS is started when the view is created and stopped in onPause.
        LocationHelper.startGPS(getActivity(), null, cmApp.useBackgroundLocation(getContext()));

        return rootView;
    }

    /**
     * Reverses the registrations made in onResume: the beacon-range listener is removed, GPS
     * stops, and the upload completion listener is removed when the service exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((cmApp) getActivity().getApplication()).removeOnBeaconInRangeListener(beaconRangeListener);

        LocationHelper.stopGPS(getActivity());

        if (app.getUploadQueueService() != null) {
            app.getUploadQueueService().removeCompletionListener(uploadCompleteListener);
        }
    }

    /**
     * Rebuilds the rows by rescanning each non-null detected beacon on its own thread, so rows
     * reappear asynchronously. It then registers the listeners and refreshes the layout.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Cleared first, so rows from before the pause are not kept alongside the rescanned ones.
        listItems.clear();

        // Update with detected items
        for (Object obj : detectedBeacons) {
            Beacon beacon = (Beacon) obj;

            if (beacon == null)
                continue;

            new Thread(new BeaconScanTask(this, beacon)).start();
        }

        // When a reminder is due, loadNextClass clears the list again and adds only the reminder
        // row.
        if (shouldShowReminder()) {
            loadNextClass();
        }

        app.checkBluetoothStatus();
        app.addOnBeaconInRangeListener(beaconRangeListener);


        updateView();

        if (app.getUploadQueueService() != null) {
            // A new completion listener is created on each resume and removed in onPause; it is
            // registered only when the upload service exists.
            uploadCompleteListener = new UploadCompletionListener(this);
            app.getUploadQueueService().addCompletionListener(uploadCompleteListener);
        }

    }

}
