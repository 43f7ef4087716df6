/*
 * Turns one detected beacon into register entries. It checks the beacon, looks up the room whose
 * location matches the beacon's UUID, major and minor, refreshes the timetable, and builds a
 * checked RegisterEntry for each timetable item tied to that beacon. The entries go back through
 * the fragment's handler as a mode 1 BeaconBackgroundTask. That task adds them, or starts a
 * location loader when the list is empty.
 */
package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.timetable.main.TTMain;
import com.pelnobex.campusm.util.timetable.util.TTCalendarUtilKt;

import helpers.BundleHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.altbeacon.beacon.Beacon;

final class BeaconScanTask implements Runnable {
    final BeaconRegisterFragment fragment;
    final Beacon beacon;

    BeaconScanTask(BeaconRegisterFragment fragment, Beacon beacon) {
        super();
        this.fragment = fragment;
        this.beacon = beacon;
    }

    @Override
    public final void run() {
        BeaconRegisterFragment fragment = this.fragment;
        BeaconRegisterFragment.BeaconInfo beaconInfo = fragment.new BeaconInfo(this.beacon);
        // An invalid beacon ends the task without posting anything, so the list stays as it was.
        if (!beaconInfo.isValidBeacon()) {
            return;
        }

        ArrayList<?> entries = new ArrayList<RegisterEntry>();

        HashMap<String, Object> data = null;
        // The room stays empty when no location matches, and only the first match's desc is used.
        String room = "";
        ArrayList<HashMap<String, Object>> locationQueryResult = fragment.app.dh.getLocationWithBeacon(
                fragment.app.profileId, beaconInfo.getUuid(), beaconInfo.getMajor(), beaconInfo.getMinor());

        if (locationQueryResult.size() > 0) {
            data = locationQueryResult.get(0);
            room = (String) data.get("desc");
        }

        fragment.app.dh.getCalendarRootData(fragment.app.profileId);
        TTCalendarUtilKt.getStartOfWeek(Calendar.getInstance()).getTime();
        TTCalendarUtilKt.getEndOfWeek(Calendar.getInstance()).getTime();

        TTMain.INSTANCE.timeTableStartupRefresh(fragment.app);
        String yourClass;
        ArrayList calendarItems = fragment.app.dh.getTimetableDataForBeacon(
                fragment.app.profileId, beaconInfo.getUuid(), beaconInfo.getMajor(), beaconInfo.getMinor(), true);

        Dbg.i("BEACON", "Calendar Items: " + calendarItems.size());

        for (Object obj : calendarItems) {

            RegisterEntry entry;
            String eventRef;

            HashMap<String, Object> item = (HashMap<String, Object>) obj;

            eventRef = (String) item.get("eventRef");

            Dbg.i("BEACON", "EventRef: " + eventRef);

            String title = (String) item.get("desc1");
            yourClass = DataHelper.getDatabaseString(fragment.getString(R.string.lp_yourClass));
            String start = (String) item.get("start");
            // Start and end are parsed by the fragment, reformatted with its timeFormatter and
            // joined with " - ". If the formatter yields 09:00 and 10:00, the text is "09:00 -
            // 10:00".
            start = fragment.timeFormatter.format(BeaconRegisterFragment.parseDate(fragment, start));
            String end = (String) item.get("end");
            end = fragment.timeFormatter.format(BeaconRegisterFragment.parseDate(fragment, end));
            // When auto check-in is enabled, every item is skipped, so an empty list is posted and
            // mode 1 falls through to the location loader.
            if (!fragment.isAutoCheckInEnabled()) {
                entry = new RegisterEntry(((String) (item.get("id"))), title, yourClass, room, BundleHelper.concat(start, " - ", end), 0, this.beacon, eventRef);
                entry.markChecked();
                ((java.util.List<? super RegisterEntry>) entries).add(entry);
            } else {
                continue;
            }
        }

        fragment.handler.post(new BeaconBackgroundTask(1, this, entries));
    }
}
