package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.util.beacon.BeaconServiceHelper;

/**
 * Posts an attendance check-in or check-out; the mode picks between sending it directly and
 * recording it through the fragment.
 */
final class CheckInRunnable implements Runnable {
    public final int mode;
    final BeaconRegisterRoomFragment fragment;
    final AttendanceQueueItem item;

    public CheckInRunnable(int mode, BeaconRegisterRoomFragment fragment, AttendanceQueueItem item) {
        super();
        this.mode = mode;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        AttendanceQueueItem item = this.item;
        BeaconRegisterRoomFragment fragment = this.fragment;

        // Mode 0 sends the payload on the current thread and records the returned status there
        // too, as recording may wait for a battery scan; it posts its own end to the handler.
        switch (mode) {
            case 0:
                byte mServiceStatus = BeaconServiceHelper.sendCheckInOutServicePayload(fragment.getActivity(), item);
                new PostedActionRunnable(this, mServiceStatus, 1).run();
                break;
            default:
                // Any mode other than 0 delegates to recordAttendance with a fixed action code of
                // 2.
                BeaconRegisterRoomFragment.recordAttendance(2, fragment, item);
        }
    }
}
