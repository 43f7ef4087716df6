/*
 * Routes the attendance broadcasts that AttendanceV2Fragment registers for to that fragment. Data
 * changes refresh the student screen, student-list results refresh the lecturer screen, and a stop
 * request ends beacon ranging. Any exception in a handler is caught and logged, so a broadcast
 * never escapes this receiver.
 */
package com.pelnobex.campusm.attendanceV2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;

final class AttendanceReceiver extends BroadcastReceiver {
    final AttendanceV2Fragment fragment;
    AttendanceReceiver(AttendanceV2Fragment attendanceV2Fragment) {
        super();
        this.fragment = attendanceV2Fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Dbg.i("attendanceReceiverV2 : onReceive :", " Inside onReceive()");
            // A null intent is ignored. A null action throws at the first equals and is caught
            // below.
            if (intent != null) {
                cmApp app = (cmApp) context.getApplicationContext();
                String action = intent.getAction();
                if (action.equals(AttendanceV2Fragment.ACTION_ATTENDANCEV2_DATA_CHANGED)) {
                    // Only the "student" user type is refreshed here. For any other type, a data
                    // change is dropped.
                    if (this.fragment.webViewClient.userType.equals("student")) {
                        this.fragment.webViewClient.updateStudentScreen();
                    }
                }
                if (action.equals(AttendanceV2Fragment.ACTION_STUDENT_LIST_DOWNLOAD_COMPLETE)) {
                    // The flag is cleared before the refresh so the lecturer screen reads the
                    // fetch as finished when it redraws.
                    AttendanceV2Fragment.studentsFetching = false;
                    this.fragment.webViewClient.updateLecturerScreen();
                }
                if (action.equals(AttendanceV2Fragment.ACTION_STUDENT_DOWNLOAD_LIST_SERVICE_ERROR)) {
                    // The error marker is set before the refresh for the same reason. onCreateView
                    // resets it to "".
                    AttendanceV2Fragment.studentsFetchError = "SERVERERROR";
                    this.fragment.webViewClient.updateLecturerScreen();
                }
                if (action.equals(AttendanceV2Fragment.ACTION_STOP_RANGING_BEACONS)) {
                    this.fragment.stopRangingBeacons();
                }
            }
        } catch (Exception e) {
            // This also catches the dereference failure when a broadcast arrives before onResume
            // has created webViewClient.
            Dbg.e("attendanceReceiverV2 : onReceive : ", e.getMessage());
        }
    }
}
