/*
 * Fetches attendance check-ins for the app's personId between two dates from a remote service and
 * replaces the locally stored set for the current profile. run() builds a dom4j XML request, sends
 * it through ServiceConnect to the addonURL property plus the request name, and walks the map it
 * gets back, turning each record into an AttendanceCheckin. The records are wrapped in one
 * AttendanceCheckinRef stamped with the current time. The old ref for the profile is removed, the
 * new one is inserted, and then a ViewUpdateRunnable is posted to the handler. The network and
 * database work runs on whatever thread calls run(), while view updates go through the handler.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.os.Handler;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.AttendanceCheckin;
import com.pelnobex.campusm.object.AttendanceCheckinRef;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.timetable.util.TTCalendarUtilKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

final class AttendanceCheckinTask implements Runnable {

    /**
     * The listener may be null and is used only for the error when the service returns nothing;
     * the handler is used without a null check, so it must be set.
     */
    final cmApp app;
    final OnUpdateListener listener;
    final Date startDate;
    final Date endDate;
    final Handler handler;

    AttendanceCheckinTask(cmApp app, Date startDate, Date endDate, OnUpdateListener listener, Handler handler) {
        this.app = app;
        this.startDate = startDate;
        this.endDate = endDate;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public final void run() {
        ServiceConnect sc = new ServiceConnect();
        org.dom4j.Document document = DocumentHelper.createDocument();

        // The root element carries the service namespace as its default namespace, with an empty
        // prefix.
        Namespace namespace = new Namespace("", "http://campusm.gw.com/campusm");
        Element element = document.addElement(new QName("getMyAttendanceCheckInsRequest", namespace));

        NetworkHelper.createdom4jElementWithContent(element, "personId", app.personId);
        NetworkHelper.createdom4jElementWithContent(element, "password", app.password);

        String startD = TTCalendarUtilKt.toServiceString(startDate);
        NetworkHelper.createdom4jElementWithContent(element, "startDate", startD);

        String endD = TTCalendarUtilKt.toServiceString(endDate);
        NetworkHelper.createdom4jElementWithContent(element, "endDate", endD);

        sc.app = app;
        sc.dom4jpayload = document;
        sc.uniProxy = false;

        String addonUrl = app.defaults.getProperty("addonURL");
        String url = addonUrl + "/getMyAttendanceCheckInsRequest";
        sc.url = url;

        // The result is used as a map keyed by response element names; a null result is treated as
        // a failed call.
        Object result = sc.callService();

        // On a null result the listener, if any, gets an unknown-error message built from
        // R.string.lp_unknownerror, called directly on this thread; stored data is not touched and
        // nothing is posted.
        if (result == null) {
            if (listener != null) {
                listener.onError(DataHelper.getDatabaseString(app.getString(R.string.lp_unknownerror)));
            }
            return;
        }

        HashMap<String, Object> resultHashMap = (HashMap<String, Object>) result;
        Object root = resultHashMap.get("getAttendanceCheckInsResponse");

        // If the expected response root is missing, the task stops without touching storage,
        // posting an update or calling the listener.
        if (root == null) {
            return;
        }

        HashMap<String, Object> rootHM = (HashMap<String, Object>) root;
        Object event = rootHM.get("attendanceCheckIns");
        ArrayList<AttendanceCheckin> attendanceCheckins = new ArrayList<>();

        // attendanceCheckIns may come back as a list of records or as a single map; a single map
        // is unwrapped one more level by its own "attendanceCheckIns" key and put in a one-item
        // list, so the loop handles both shapes the same way. Any other shape, including an absent
        // value, posts a ViewUpdateRunnable with 0 and leaves storage unchanged.
        ArrayList<HashMap> list;
        if (event instanceof ArrayList) {
            list = (ArrayList) event;
        } else if (event instanceof HashMap) {
            list = new ArrayList<>();

            HashMap eventHM = (HashMap) ((HashMap) event).get("attendanceCheckIns");
            list.add(eventHM);
        } else {
            handler.post(new ViewUpdateRunnable(this, 0));
            return;
        }

        AttendanceCheckinRef attendanceCheckinRef = new AttendanceCheckinRef();
        attendanceCheckinRef.setProfileID(app.profileId);
        attendanceCheckinRef.setLastUpdate(System.currentTimeMillis());

        // Each record is built inside its own try: if a cast or date parse throws, that record is
        // logged and skipped while the rest still go in, so three records with one bad date store
        // two.
        for (int i = 0; i < list.size(); i++) {
            try {
                HashMap map = list.get(i);

                AttendanceCheckin attendanceCheckin = new AttendanceCheckin();
                attendanceCheckin.setCheckInId((String) map.get("checkInId"));
                attendanceCheckin.setPersonId((String) map.get("personId"));
                // "Y" in either case maps to 1; anything else, including a missing value, maps to
                // 0.
                attendanceCheckin.setIsCheckOut("Y".equalsIgnoreCase((String) map.get("isCheckOut")) ? 1 : 0);
                attendanceCheckin.setDateRecorded(DateHelper.getCalFromString((String) map.get("dateRecorded")).getTimeInMillis());
                attendanceCheckin.setPositionId((String) map.get("positionId"));
                attendanceCheckin.setPositionDescription((String) map.get("positionDescription"));
                attendanceCheckin.setEventReference((String) map.get("eventReference"));
                attendanceCheckin.setEventStartDate(DateHelper.getCalFromString((String) map.get("eventStartDate")).getTimeInMillis());
                attendanceCheckin.setEventEndDate(DateHelper.getCalFromString((String) map.get("eventEndDate")).getTimeInMillis());
                attendanceCheckin.setEventDescription((String) map.get("eventDescription"));
                attendanceCheckin.setDeviceTime(DateHelper.getCalFromString((String) map.get("deviceTime")).getTimeInMillis());
                attendanceCheckin.setCustomerLocationReference((String) map.get("customerLocationReference"));
                attendanceCheckin.setTypeOfCheckIn((String) map.get("typeOfCheckIn"));
                attendanceCheckin.setTypeOfCheckInDescription((String) map.get("typeOfCheckInDescription"));
                attendanceCheckin.setOrgCode((String) map.get("orgCode"));

                attendanceCheckins.add(attendanceCheckin);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Even an empty list is stored, which replaces any earlier check-ins for the profile with
        // none.
        attendanceCheckinRef.setCheckins(attendanceCheckins);

        // Removing before inserting keeps one ref per profile; the update with 1 is posted only
        // after the insert.
        app.dh.removeAttendanceCheckInRef(app.profileId);
        app.dh.insertAttendanceRef(attendanceCheckinRef);
        handler.post(new ViewUpdateRunnable(this, 1));
    }
}
