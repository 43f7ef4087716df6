package com.pelnobex.campusm.attendanceV2.jobServices;

import android.content.ContentValues;

import com.pelnobex.campusm.attendanceV2.AttendanceV2Fragment;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;
import com.pelnobex.campusm.attendanceV2.util.BeaconListParser;
import com.pelnobex.campusm.calendar.CalendarItemV2;
import com.pelnobex.campusm.util.NetworkHelper;

/**
 * The beacon (crowdsource) check-in, run once the screen has had time to range beacons: the
 * beacons seen so far become the check-in's evidence, the check-in is stored as pending and, when
 * online, sent on its own thread, which stops the service afterwards.
 */
final class UploadCheckinTask implements Runnable {
    final UploadEventsJobService service;
    final String eventRef;
    final String otc;

    UploadCheckinTask(UploadEventsJobService service, String eventRef, String otc) {
        this.service = service;
        this.eventRef = eventRef;
        this.otc = otc;
    }

    @Override
    public void run() {
        AttendanceV2DataHelper dataHelper = new AttendanceV2DataHelper(service.getApplicationContext());
        CalendarItemV2 calItem = dataHelper.getAttendanceV2CheckinEventByEventRef(eventRef);
        // An unknown event, or one already checked in to, is not checked in again.
        if (calItem == null || "validated".equals(calItem.getCheckinStatus()) || "unvalidated".equals(calItem.getCheckinStatus())) {
            service.stopSelf();
            return;
        }
        // The beacons ranged so far by the attendance screen are taken as they stand when this
        // task runs.
        BeaconListParser listParser = new BeaconListParser(service.getApplicationContext());
        listParser.setBeaconsList(AttendanceV2Fragment.getBeaconsList());

        ContentValues eventData = new ContentValues();
        eventData.put("checkinType", "0");
        eventData.put("otc", otc);
        eventData.put("checkin_time", calItem.getCheckinTime().getTime());
        eventData.put("scannedQr", calItem.getScannedQr());

        CheckinRequestDataModel newCheckin = service.buildCheckinRequestModel(calItem, null, eventData, null, true);
        // Connectivity is read once, so the flag sent with the check-in and the choice to upload
        // now always agree.
        boolean isOffline = !NetworkHelper.isNetworkConnected(service.getApplicationContext());
        newCheckin.setIsOffline(isOffline ? "true" : "false");
        newCheckin.setBeaconInfo(listParser.getBeaconData());
        // The check-in is stored as pending before any upload, so an offline one stays in the
        // store after the service stops.
        dataHelper.updateCheckinStatusForStudent(newCheckin, "pending");

        // Only the offline branch stops the service here; online, the upload thread stops it.
        if (isOffline) {
            service.stopSelf();
        } else {
            new UploadCheckinThread(this, newCheckin).start();
        }
    }
}
