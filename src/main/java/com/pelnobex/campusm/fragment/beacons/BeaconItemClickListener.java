/*
 * Opens a screen for a tapped register entry, choosing the destination and arguments by the
 * entry's priority. Timetable (0), room-calendar (1) and next-class (4) entries navigate to screen
 * 39 with calendar data. Location entries (2) navigate to screen 40. Class entries (3) first
 * compare the device position with the class position and show a warning dialog when the distance
 * is too great or unknown. Any other priority does nothing.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.Date;
import java.util.HashMap;

final class BeaconItemClickListener implements AdapterView.OnItemClickListener {
    final BeaconRegisterFragment fragment;


    BeaconItemClickListener(BeaconRegisterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Guards against a position past the current list, which can happen when background tasks
        // shrink the list before the tap is handled.
        if (this.fragment.listItems.size() <= pos) {
            return;
        }

        RegisterEntry entry = (RegisterEntry) this.fragment.listItems.get(pos);
        if (entry.getPriority() == 0) {
            Bundle args = new Bundle();
            HashMap timetableItem = this.fragment.app.dh.getTimetableItem(entry.getCode());
            // Timetable entries are looked up again by code from local data rather than carried on
            // the entry.
            args.putSerializable("_calItem", new BeaconRegisterDetailsFragment.CalendarData(timetableItem));

            ((FragmentHolder) this.fragment.getActivity()).navigate(39, args);
        } else if (entry.getPriority() == 1) {
            Bundle args = new Bundle();
            args.putSerializable("_calData", entry.getCalendarItem());
            args.putInt("_checkInMethod", 8);

            ((FragmentHolder) this.fragment.getActivity()).navigate(39, args);
        } else if (entry.getPriority() == 2) {
            Bundle args = new Bundle();
            args.putString("_title", entry.getName());
            args.putString("_locCode", entry.getNote());

            ((FragmentHolder) this.fragment.getActivity()).navigate(40, args);
        } else if (entry.getPriority() == 3) {
            // -1 when the device location is unknown, which also triggers the warning
            double dist = -1.0;
            if (cmApp.currentLocation != null) {
                // The provider string is only a label; only the latitude and longitude set below
                // feed the distance.
                Location classLocation = new Location("SATELLITE MANNED BY CATS");
                // locationX is used as latitude and locationY as longitude.
                classLocation.setLatitude(entry.getLocationX());
                classLocation.setLongitude(entry.getLocationY());

                dist = cmApp.currentLocation.distanceTo(classLocation);
            }
            // distanceTo returns metres. For example, with gpsWarnDistance 200, a 350 m distance
            // or an unknown position (-1) shows the dialog, while 150 m goes straight to check-in.
            if ((dist > this.fragment.gpsWarnDistance) || (dist < 0)) {
                // Continue opens check-in with method 5, and Cancel only dismisses through action
                // 2.
                new AlertDialog.Builder(this.fragment.getActivity()).setTitle(DataHelper.getDatabaseString(this.fragment.getString(R.string.lp_attention))).setMessage(DataHelper.getDatabaseString(this.fragment.getString(R.string.lp_classCannotBeFound_continueCheckin))).setPositiveButton(DataHelper.getDatabaseString(this.fragment.getString(R.string.lp_continue)), new ContinueCheckInListener(this, entry)).setNegativeButton(DataHelper.getDatabaseString(this.fragment.getString(R.string.lp_Cancel)), new DialogActionListener(this, 2)).create().show();
                return;
            }

            // Method 4 marks a check-in made without the distance warning; the warned path uses 5.
            BeaconRegisterFragment.openCheckinDetails(this.fragment, entry, 4);
        } else if (entry.getPriority() == 4) {
            Bundle args = new Bundle();
            Date now = new Date();
            // The padding is in seconds. For example, 600 gives a cutoff 600000 ms before now, so
            // a class that began within the last ten minutes can still be returned as the next
            // item.
            long dura = Long.parseLong((String) this.fragment.app.defaults.get("attendanceStartPadding")) * 1000L;
            long dura2 = now.getTime() - dura;
            CalendarItem nextItem = this.fragment.app.dh.getNextCalendarItem(dura2);
            args.putSerializable("_calData", nextItem);
            args.putBoolean("_hideCheckIn", true);

            ((FragmentHolder) this.fragment.getActivity()).navigate(39, args);
        }
    }
}
