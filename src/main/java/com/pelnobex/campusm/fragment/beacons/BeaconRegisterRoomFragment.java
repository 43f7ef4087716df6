/*
 * Lists the timetable events the data layer reports as active as single-choice rows, so the user
 * can pick the class being attended at one location and check in to it. onCreateView builds each
 * row from a string map and keeps it as a BeaconEntry holding its list position and event
 * reference. selectRoom keeps at most one entry checked and enables the check-in button only while
 * one is. startCheckIn resolves the chosen entry to a CalendarItem, builds a record tied to this
 * fragment's location code and title, and starts a background task. recordAttendance then stores
 * the result and notifies in the same way as the details fragment, returning to the UI through the
 * handler.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.campusm.util.BeaconBatteryData;
import com.pelnobex.campusm.util.BeaconBatteryManager;
import com.pelnobex.campusm.util.BeaconHelper;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.timetable.data.TTDataSelector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class BeaconRegisterRoomFragment extends Fragment {

    public static final String ARG_TITLE = "_title";
    public static final String ARG_LOC_CODE = "_locCode";

    Handler handler;

    /**
     * Shown after the heading text and also stored as the location name of each check-in record.
     */
    private String title = "";
    private cmApp app;
    private TextView titleView;
    private TextView emptyMessageView;
    private Button checkInButton;
    private LinearLayout checkBoxContainer;
    ProgressDialog progressDialog;
    private ScrollView scrollView;
    /**
     * Holds one entry per displayed row, in row order, so each entry's position equals its index
     * here.
     */
    private ArrayList<BeaconEntry> items = new ArrayList<>();
    /**
     * null means nothing is chosen; the check-in button is enabled only while this is set.
     */
    BeaconEntry selectedItem = null;
    /**
     * Used as the location reference of every record created here and stays empty when no argument
     * supplied it.
     */
    private String locCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_beacon_room, container, false);

        handler = new Handler();

        app = (cmApp) getActivity().getApplication();

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        emptyMessageView = (TextView) view.findViewById(R.id.tvEmptyMessage);
        checkBoxContainer = (LinearLayout) view.findViewById(R.id.llChecks);
        checkInButton = (Button) view.findViewById(R.id.btnCheckIn);
        scrollView = (ScrollView) view.findViewById(R.id.svContent);

        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_TITLE))
                title = getArguments().getString(ARG_TITLE);

            if (getArguments().containsKey(ARG_LOC_CODE))
                locCode = getArguments().getString(ARG_LOC_CODE);
        }

        titleView.setText(DataHelper.getDatabaseString(getString(R.string.lp_selectClassPlace)) + " " + title);

        String timeFormat = "HH:mm";

        // Only a configured calendarTimeFormat replaces HH:mm. Times are always formatted with
        // Locale.UK, whatever the device locale.
        if (app.defaults.get("calendarTimeFormat") != null)
            timeFormat = app.defaults.getProperty("calendarTimeFormat");

        DateFormat format = new SimpleDateFormat(timeFormat, Locale.UK);
        ArrayList<HashMap<String, String>> timetableItems = ((cmApp) getActivity().getApplication()).dh.getActiveTimetableItems();

        // With no active items, the list is hidden and an explanatory message is shown instead.
        if(timetableItems.size() > 0){
            for (int i = 0; i < timetableItems.size(); i++) {
                HashMap<String, String> item = timetableItems.get(i);
                String ldesc1 = item.get("locCode");
                String desc1 = item.get("desc1");
                String dateTimeDelimited = "";

                // Times are appended only when both keys exist and parse. For example, desc1
                // "Maths" with times formatting as 09:00 and 10:00 gives "Maths 09:00 - 10:00";
                // otherwise the row shows desc1 alone.
                if (item.containsKey("start") && item.containsKey("end")) {
                    try {
                        long start = Long.parseLong(item.get("start"));
                        long end = Long.parseLong(item.get("end"));

                        Date dStart = new Date(start);
                        Date dEnd = new Date(end);

                        dateTimeDelimited = " " + format.format(dStart) + " - " + format.format(dEnd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Integer.parseInt(item.get("id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Position i is what selectRoom compares to find the current selection. The event
                // reference stored here is what startCheckIn later resolves to a CalendarItem.
                BeaconEntry entry = new BeaconEntry(i, desc1 + dateTimeDelimited, item.get("eventRef"));
                LayoutInflater inf = (LayoutInflater) getActivity().getLayoutInflater();

                LinearLayout itemLayout = (LinearLayout) inf.inflate(R.layout.listitem_beacon_room, checkBoxContainer, false);
                TextView itemTitle;

                itemTitle = (TextView) itemLayout.findViewById(R.id.tvTitle);
                itemTitle.setText(entry.getTitle());

                // The row and its checkbox each get a listener for the same entry, told apart by
                // mode 0 and mode 1.
                itemLayout.setOnClickListener(new RoomRegisterClickListener(this, entry, 0));
                CheckBox chk = (CheckBox) itemLayout.findViewById(R.id.chkCheck);
                chk.setOnClickListener(new RoomRegisterClickListener(this, entry, 1));

                checkBoxContainer.addView(itemLayout);

                // Kept on the entry so selectRoom can reach the row's checkbox later.
                entry.setView(itemLayout);

                items.add(entry);
            }

            // Stays disabled until selectRoom records a selection.
            checkInButton.setEnabled(false);
        }else{
            emptyMessageView.setText(DataHelper.getDatabaseString(getString(R.string.lp_classNotRunning_cannotCheckin)));
            emptyMessageView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        checkInButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_checkIn)));
        // The listener is built with mode 3 and this fragment.
        checkInButton.setOnClickListener(new FragmentActionClickListener(this, 3));
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.beacon, menu);

        // Mode 2 marks this fragment's battery menu; the details fragment uses mode 0.
        menu.findItem(R.id.batteryInfo).setOnMenuItemClickListener(new RegisterMenuItemClickListener(2, this));
    }

    /**
     * Works as a single-choice toggle: every flag is cleared, then the tapped entry is checked
     * unless it was already the selection, in which case nothing stays selected. Example: with row
     * 1 selected, tapping row 3 selects row 3, and tapping row 3 again clears the selection and
     * disables the button.
     */
    static void selectRoom(BeaconRegisterRoomFragment fragment, BeaconEntry item) {
        for (BeaconEntry i : fragment.items)
            i.setChecked(false);

        if (fragment.selectedItem == null) {
            item.setChecked(true);
            fragment.selectedItem = item;
        } else {
            if (fragment.selectedItem.getPosition() == item.getPosition()) {
                item.setChecked(false);
                fragment.selectedItem = null;
            } else {
                item.setChecked(true);
                fragment.selectedItem = item;
            }
        }

        // Every checkbox is rewritten from the flags, which also overrides the automatic toggle a
        // checkbox applies to itself when tapped.
        for (BeaconEntry i : fragment.items) {
            CheckBox cb = (CheckBox) i.getView().findViewById(R.id.chkCheck);
            cb.setChecked(i.isChecked());
        }

        if (fragment.selectedItem == null)
            fragment.checkInButton.setEnabled(false);
        else
            fragment.checkInButton.setEnabled(true);
    }

    /**
     * Requires a selection whose event reference resolves to a calendar item, because both
     * selectedItem and the returned item are dereferenced without checks. The button is enabled
     * only while a selection exists.
     */
    static void startCheckIn(BeaconRegisterRoomFragment fragment) {
        CalendarItem item = TTDataSelector.INSTANCE.getCalItemByRef(fragment.selectedItem.subtitle);
        fragment.app.dh.getLocFromPosCode(item.getLocCode(), fragment.app.profileId);
        int accuracy = -1;
        double latitude = 0;
        double longitude = 0;

        // Get the current position.
        if(cmApp.currentLocation != null){
            latitude = cmApp.currentLocation.getLatitude();
            longitude = cmApp.currentLocation.getLongitude();
            accuracy = (int) Math.floor(cmApp.currentLocation.getAccuracy());
        }

        // Unlike the details fragment, the location reference comes from locCode and the location
        // name from this fragment's title, and fixed values fill the slots where the details
        // fragment passes 1 and its check-in method. Start, end and desc1 fill several positional
        // slots, so order matters.
        AttendanceQueueItem queueItem = new AttendanceQueueItem(fragment.app.profileId, fragment.app.personId, cmApp.getOrgCode(fragment.app),
                3, System.currentTimeMillis(), 7,
                fragment.locCode,
                fragment.app.deviceToken, latitude, longitude, item.getEventRef(),
                item.getStart().getTime(),
                item.getEnd().getTime(),
                item.getDesc1(),
                false, true, item.getEnd().getTime(), accuracy, item.getDesc1(), fragment.title, item.getStart().getTime(),
                item.getEnd().getTime(), false, 0, "");

        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setTitle("Checking in");
        fragment.progressDialog.setMessage(DataHelper.getDatabaseString(fragment.getString(R.string.lp_pleaseWait)));
        fragment.progressDialog.setCancelable(false);
        // Not cancelable, so it stays on screen until dismissed in code.
        fragment.progressDialog.show();

        // Task 0 is used when a network is connected and task 1 otherwise.
        if (NetworkHelper.isNetworkConnected(fragment.getActivity()))
            new Thread(new CheckInRunnable(0, fragment, queueItem)).start();
        else
            new Thread(new CheckInRunnable(1, fragment, queueItem)).start();
    }

    /**
     * Only task 1 counts as uploaded. Any other value runs a three-second beacon scan on the
     * calling thread, so the call must stay off the main thread, and task 2 also queues the stored
     * row.
     */
    static void recordAttendance(int task, BeaconRegisterRoomFragment fragment, AttendanceQueueItem item) {
        boolean uploaded = task == 1;

        item.setUploaded(uploaded);
        item.setWasQueued(!uploaded);

        if (!uploaded) {
            BeaconBatteryManager beaconBatteryManager = new BeaconBatteryManager(fragment.getActivity());
            beaconBatteryManager.startScan();

            try {
                // wait for the beacon scan to return results.
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            beaconBatteryManager.stopScan();

            HashMap<String, Object> result = fragment.app.dh.getLocationFromLocRef(item.getProfileId(), item.getLocationRef());
            String udid = (String) result.get("beaconUdid");
            String major = (String) result.get("beaconMajor");
            String minor = (String) result.get("beaconMinor");
            // 110 acts as a ceiling: the lowest parseable reading below it wins, with ties kept by
            // the earlier beacon. With no usable reading, 110 and an empty id are stored.
            int batteryLevel = 110;
            String beaconUUId = "";
            ArrayList<String> beaconIds = fragment.app.dh.getBeaconID(item.getProfileId(), udid, major, minor);

            // Report the beacon with the lowest battery level.
            for (String id : beaconIds) {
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

        // The returned row id is what the task 2 queue entry points at.
        long id = fragment.app.dh.insertAttendanceQueueItem(item);

        if (task == 2) {
            QueueItem post = new QueueItem(1, (int) id, System.currentTimeMillis());
            fragment.app.dh.insertQueueItem(post);
        }

        Intent notificationIntent = BeaconHelper.getBeaconIntent(fragment.getActivity());

        // The shared id 9920 means each check-in notification replaces the last, whichever
        // fragment posted it.
        PendingIntent pendingIntent = PendingIntent.getActivity(fragment.getActivity(), 9920,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = item.getCalendarDescription() + " - " + item.getCalendarTitle();
        String message = task == 1 ?
                DataHelper.getATMString("Your attendance has been registered for {startTime} - {endTime} {place}", item, fragment.app) :
                DataHelper.getATMString("No internet connection, but attendance has been recorded and will be updated automatically when internet connection becomes available", item, fragment.app);

        Notification notification = BeaconHelper.createBasicNotification(fragment.app, pendingIntent, title, message, null);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(fragment.getActivity());
        notificationManager.notify(9920, notification);

        // ActionRunnable runs with mode 4 on the handler's thread, where the UI may be updated.
        fragment.handler.post(new ActionRunnable(fragment, 4));
    }
}
