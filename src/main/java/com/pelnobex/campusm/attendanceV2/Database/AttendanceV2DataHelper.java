/*
 * Keeps the attendance V2 tables of the current person in step with the timetable, the server and
 * check-ins made on the device. copyCalendarItems fills the events and their types; the read
 * methods join each event to the person's own check-in row through EVENTS_WITH_STATUS; saveStatus
 * is the single writer of check-in rows, and the two server sync methods skip any row whose
 * check-in is still waiting to be sent. Every query reads app.profileId, app.personId or
 * app.password at call time, so the results follow whichever profile is current. Writers of
 * check-ins for the user call notifyATM2DataUpdated afterwards so that an open screen redraws.
 */
package com.pelnobex.campusm.attendanceV2.Database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.pelnobex.campusm.attendanceV2.AttendanceV2Fragment;
import com.pelnobex.campusm.attendanceV2.AttendanceV2Student;
import com.pelnobex.campusm.attendanceV2.notifications.NotificationJSONParser;
import com.pelnobex.campusm.attendanceV2.serviceRequests.CheckinRequestDataModel;
import com.pelnobex.campusm.attendanceV2.util.TimetableDataJSONParser;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.calendar.CalendarItemV2;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.timetable.data.TTDataRange;
import com.pelnobex.campusm.util.timetable.data.TTDataSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The attendance V2 store, in the app's database (tables made by CampusDataDbHelper):
 * global_config_data_table holds the attendance config per profile; attendancev2_calendarevents_table
 * the timetable events of the signed-in person that take check-ins, with attendancev2_eventtype_table
 * telling student events (0) from lecturer events (1); attendancev2_students_list_table a lecturer's
 * students per event; checkin_status_attendancev2_table one row per check-in (keyed by event, type,
 * and student e-mail, "" for the person's own).
 */
public class AttendanceV2DataHelper {

    /**
     * These numbers go into the eventType column of both the event type table and the check-in
     * table; the STUDENTS query writes the lecturer value as the literal 1, so the two must stay
     * equal.
     */
    public static final int EVENT_TYPE_STUDENT = 0;
    public static final int EVENT_TYPE_LECTURER = 1;

    /**
     * The order of these columns, event columns first and status columns after, is the column
     * order of the cursor that CalendarItem and CalendarItemV2 are built from, so reordering or
     * inserting a column changes what those constructors read.
     */
    private static final String EVENT_COLUMNS = "e.eventRef, e.desc1, e.desc2, e.start, e.end, e.teacherName, e.teacherEmail, "
            + "e.locAdd1, e.locCode, e.attendanceExclude";
    /**
     * Check-in columns, read through the alias s of the status table.
     */
    private static final String STATUS_COLUMNS = "s.checkin_status, s.checkin_time, s.scannedQr, s.oneTimeCode, s.deviceId, "
            + "s.ipAddress, s.password, s.personId, s.checkinType, s.stud_email, s.deviceTime, s.isOffline, s.latitude, "
            + "s.longitude, s.locationAccuracy, s.beaconInfo, s.absenceReason, s.hybridEventPayload, s.gpsRequired, s.beaconsRequired";
    /** The person's events of one type, each with the person's own check-in if any. */
    private static final String EVENTS_WITH_STATUS = "SELECT " + EVENT_COLUMNS + ", " + STATUS_COLUMNS
            + " FROM attendancev2_calendarevents_table e"
            + " JOIN attendancev2_eventtype_table t ON t.eventRef = e.eventRef AND t.personId = e.personId"
            + " LEFT JOIN checkin_status_attendancev2_table s ON s.eventRef = e.eventRef AND s.eventType = t.eventType AND s.stud_email = ''"
            + " WHERE e.personId = ? AND t.eventType = ?";

    /**
     * Read on every call for profileId, personId and password, so a profile switch changes what
     * later queries see.
     */
    cmApp app;
    SQLiteDatabase db;

    public AttendanceV2DataHelper(Context context) {
        // The application context must be a cmApp, or this cast throws.
        app = (cmApp) context.getApplicationContext();
        db = app.getDataHelper().getDb();
    }

    /**
     * Returns null when the profile has no stored config or the query fails; a failure is logged
     * and not thrown.
     */
    public String getConfigDataForATM2(String profileId) {
        String config = null;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT configData FROM global_config_data_table WHERE profileid = ?", new String[] { profileId });
            if (c.moveToFirst()) {
                config = c.getString(0);
            }
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceV2DataHelper : getConfigDataForATM2 : ");
        } finally {
            // c stays null when rawQuery itself throws, hence the check before closing.
            if (c != null) {
                c.close();
            }
        }
        return config;
    }

    /** Stores the config of the current profile, replacing any earlier one. */
    public void updateAttendanceV2ConfigData(String configData) {
        // Deleting first means this method leaves one row for the profile, whichever row was there
        // before.
        db.delete("global_config_data_table", "profileid = ?", new String[] { app.profileId });
        ContentValues cv = new ContentValues();
        cv.put("profileid", app.profileId);
        cv.put("configData", configData);
        db.insert("global_config_data_table", null, cv);
    }

    public boolean canStudentDisableATM2Notifications() {
        // Decided by the parser from the current profile's stored config, which may be null if
        // none was saved.
        return new NotificationJSONParser().getStudentDisableSettings(getConfigDataForATM2(app.profileId));
    }

    /**
     * Copies the timetable's events of the range into the attendance store when the range's calendar
     * is the config's student or staff timetable. The caller has deleted the range's earlier copies.
     */
    public void copyCalendarItems(TTDataRange range) {
        String config = getConfigDataForATM2(app.profileId);
        TimetableDataJSONParser parser = new TimetableDataJSONParser();
        int eventType;
        // The student name is tested first, so a calendar that matches both names is copied as
        // student events. Ranges of any other calendar add nothing.
        if (range.getCalType().equals(parser.getStudentTimetableName(config))) {
            eventType = EVENT_TYPE_STUDENT;
        } else if (range.getCalType().equals(parser.getStaffTimetableName(config))) {
            eventType = EVENT_TYPE_LECTURER;
        } else {
            return;
        }
        for (CalendarItem item : TTDataSelector.INSTANCE.getEventsInRangeForCalType(range)) {
            ContentValues cv = new ContentValues();
            cv.put("eventRef", item.getEventRef());
            cv.put("calendarName", item.getCalendarName());
            cv.put("desc1", item.getDesc1());
            cv.put("desc2", item.getDesc2());
            cv.put("desc3", item.getDesc3());
            // start and end are stored as epoch milliseconds; calDate is optional and stays null
            // in the row when the item has none.
            cv.put("start", item.getStart().getTime());
            cv.put("end", item.getEnd().getTime());
            if (item.getCalDate() != null) {
                cv.put("calDate", item.getCalDate().getTime());
            }
            cv.put("duration", item.getDuration());
            cv.put("durationUnit", item.getDurationUnit());
            cv.put("legendCol", item.getLegendCol());
            cv.put("itemorder", item.getItemOrder());
            cv.put("startOffset", item.getStartOffset());
            cv.put("teacherName", item.getTeacherName());
            cv.put("teacherEmail", item.getTeacherEmail());
            cv.put("locAdd1", item.getLocAdd1());
            cv.put("locAdd2", item.getLocAdd2());
            cv.put("locAddPostCode", item.getLocAddPostCode());
            cv.put("locCode", item.getLocCode());
            cv.put("locWorkTel", item.getLocWorkTel());
            cv.put("attendanceExclude", item.getAttendanceExclude());
            // Every query here filters on this personId, so events copied under another person are
            // not returned.
            cv.put("personId", app.personId);
            db.insert("attendancev2_calendarevents_table", null, cv);
            // OR IGNORE skips a row that would break a table constraint instead of failing, so
            // copying an event whose type row already exists does not stop the loop.
            db.execSQL("INSERT OR IGNORE INTO attendancev2_eventtype_table (eventType, eventRef, personId) VALUES (?, ?, ?)",
                    new Object[] { eventType, item.getEventRef(), app.personId });
        }
    }

    /** True when the person has events to take check-ins at as a lecturer. */
    public boolean hasLecturerEvents() {
        // Loads the whole lecturer list only to test whether it is empty.
        return !getEvents(EVENT_TYPE_LECTURER, null).isEmpty();
    }

    public CalendarItem getAttendanceV2EventForStudentByEventRef(String eventRef) {
        ArrayList<CalendarItem> events = getEvents(EVENT_TYPE_STUDENT, eventRef);
        // When an eventRef has several rows, the one with the earliest start is returned, since
        // getEvents orders by start.
        return events.isEmpty() ? null : events.get(0);
    }

    public CalendarItem getAttendanceV2EventForLecturerByEventRef(String eventRef) {
        ArrayList<CalendarItem> events = getEvents(EVENT_TYPE_LECTURER, eventRef);
        return events.isEmpty() ? null : events.get(0);
    }

    public ArrayList<CalendarItem> getAttendanceV2CheckinEventsListForLecturer() {
        return getEvents(EVENT_TYPE_LECTURER, null);
    }

    private ArrayList<CalendarItem> getEvents(int eventType, String eventRef) {
        ArrayList<CalendarItem> events = new ArrayList<>();
        // With eventRef "E1" the query ends in "AND e.eventRef = ? ORDER BY e.start" and the
        // arguments are personId, "1" (say, for a lecturer) and "E1", matching the placeholders in
        // order.
        String sql = EVENTS_WITH_STATUS + (eventRef == null ? "" : " AND e.eventRef = ?") + " ORDER BY e.start";
        String[] args = eventRef == null ? new String[] { app.personId, String.valueOf(eventType) }
                : new String[] { app.personId, String.valueOf(eventType), eventRef };
        // Unlike getConfigDataForATM2, a failing query throws to the caller here.
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                events.add(new CalendarItem(c, 0));
            }
        } finally {
            c.close();
        }
        return events;
    }

    /** The person's student events, each with its check-in status if any, by start. */
    public List<CalendarItemV2> getAttendanceV2CheckinEventsList() {
        List<CalendarItemV2> events = new ArrayList<>();
        Cursor c = db.rawQuery(EVENTS_WITH_STATUS + " ORDER BY e.start", new String[] { app.personId, String.valueOf(EVENT_TYPE_STUDENT) });
        try {
            while (c.moveToNext()) {
                events.add(new CalendarItemV2(c, 0));
            }
        } finally {
            c.close();
        }
        return events;
    }

    /** One of the person's student events with all of its check-in's details; null when unknown. */
    public CalendarItemV2 getAttendanceV2CheckinEventByEventRef(String eventRef) {
        CalendarItemV2 event = null;
        // No ORDER BY, so if the ref matches more than one row the first the database returns is
        // used.
        Cursor c = db.rawQuery(EVENTS_WITH_STATUS + " AND e.eventRef = ?", new String[] { app.personId, String.valueOf(EVENT_TYPE_STUDENT), eventRef });
        try {
            if (c.moveToFirst()) {
                event = new CalendarItemV2(c, 0, 0);
            }
        } finally {
            c.close();
        }
        return event;
    }

    /** The check-ins stored to be sent later, student and lecturer ones. */
    public List<CalendarItemV2> getAttendanceV2CheckinEventByPendingStatus() {
        List<CalendarItemV2> pending = new ArrayList<>();
        // Reads the check-in table alone, without the event join, so both student rows and
        // lecturer rows for students come back. Rows in the "waiting" state are not included,
        // although isWaitingToSend treats them as unsent.
        Cursor c = db.rawQuery("SELECT * FROM checkin_status_attendancev2_table WHERE personId = ? AND checkin_status IN ('pending', 'pendingAbsence')",
                new String[] { app.personId });
        try {
            while (c.moveToNext()) {
                pending.add(new CalendarItemV2(c, 0, 0));
            }
        } finally {
            c.close();
        }
        return pending;
    }

    /**
     * The only placeholder is eventRef; callers append an email filter or an ORDER BY. The LEFT
     * JOIN gives a student with no check-in a null status.
     */
    private static final String STUDENTS = "SELECT st.stud_email, st.firstName, st.lastName, st.personId, st.eventRef, s.checkin_status"
            + " FROM attendancev2_students_list_table st"
            + " LEFT JOIN checkin_status_attendancev2_table s ON s.eventRef = st.eventRef AND s.eventType = 1 AND s.stud_email = st.stud_email"
            + " WHERE st.eventRef = ?";

    public AttendanceV2Student getAttendeeDetailsByEventRefAndEmail(String eventRef, String email) {
        AttendanceV2Student student = null;
        // Null when the event has no student with this e-mail.
        Cursor c = db.rawQuery(STUDENTS + " AND st.stud_email = ?", new String[] { eventRef, email });
        try {
            if (c.moveToFirst()) {
                student = new AttendanceV2Student(c);
            }
        } finally {
            c.close();
        }
        return student;
    }

    public ArrayList<AttendanceV2Student> getAttendeesListByEvent(String eventRef) {
        ArrayList<AttendanceV2Student> students = new ArrayList<>();
        // Sorted by last name, then first name.
        Cursor c = db.rawQuery(STUDENTS + " ORDER BY st.lastName, st.firstName", new String[] { eventRef });
        try {
            while (c.moveToNext()) {
                students.add(new AttendanceV2Student(c));
            }
        } finally {
            c.close();
        }
        return students;
    }

    /**
     * Replaces an event's student list with the one the server sent (maps of firstName, lastName,
     * email, personId and checkinStatus); a student's check-in status from the server is kept unless
     * one made here is still waiting to be sent.
     */
    public void insertStudentsForAttendanceV2(ArrayList data, String eventRef) {
        // Only the student list is cleared; check-in rows stay, so statuses already stored survive
        // even for students who drop out of the new list.
        db.delete("attendancev2_students_list_table", "eventRef = ?", new String[] { eventRef });
        for (Object o : data) {
            if (!(o instanceof HashMap)) {
                continue;
            }
            HashMap student = (HashMap) o;
            String email = (String) student.get("email");
            ContentValues cv = new ContentValues();
            cv.put("stud_email", email);
            cv.put("firstName", (String) student.get("firstName"));
            cv.put("lastName", (String) student.get("lastName"));
            cv.put("personId", (String) student.get("personId"));
            cv.put("eventRef", eventRef);
            db.insert("attendancev2_students_list_table", null, cv);
            // A missing or non-text status becomes "" and writes nothing. Example: the server
            // sends "present" while the local row is "pending": the local row is kept; with no
            // local row, a row with status "present" is made.
            String status = student.get("checkinStatus") instanceof String ? (String) student.get("checkinStatus") : "";
            if (!status.equals("") && !isWaitingToSend(eventRef, EVENT_TYPE_LECTURER, email)) {
                // Empty values, so only checkin_status is written, plus checkin_time when the row
                // had none.
                saveStatus(eventRef, EVENT_TYPE_LECTURER, email, status, new ContentValues());
            }
        }
    }

    public void updateCheckinStatusForStudent(CheckinRequestDataModel model, String status) {
        // The person's own check-in is keyed by the empty e-mail, which is the row
        // EVENTS_WITH_STATUS joins.
        saveStatus(model.eventRef, EVENT_TYPE_STUDENT, "", status, valuesOf(model));
        notifyATM2DataUpdated(EVENT_TYPE_STUDENT);
    }

    public void updateCheckinStatusForLecturerCheckin(CheckinRequestDataModel model, String status) {
        // A lecturer's check-in of a student is keyed by the student's e-mail, the key the
        // STUDENTS query joins on.
        saveStatus(model.eventRef, EVENT_TYPE_LECTURER, model.userEmail, status, valuesOf(model));
        notifyATM2DataUpdated(EVENT_TYPE_LECTURER);
    }

    /**
     * Stores the person's check-ins the server knows of (maps of eventRef, checkinStatus, checkinTime
     * in epoch milliseconds, eventStart, eventEnd, eventDesc, locationRef), except over check-ins
     * made here that are still waiting to be sent.
     */
    public void updateCheckinHistoryData(ArrayList data) {
        for (Object o : data) {
            if (!(o instanceof HashMap)) {
                continue;
            }
            HashMap entry = (HashMap) o;
            String eventRef = (String) entry.get("eventRef");
            // Entries without an eventRef cannot be keyed and are skipped.
            if (eventRef == null || isWaitingToSend(eventRef, EVENT_TYPE_STUDENT, "")) {
                continue;
            }
            ContentValues cv = new ContentValues();
            // putLong takes only numeric text, so times that arrive as numbers rather than strings
            // are dropped; saveStatus then stamps the current time if the row has none.
            putLong(cv, "checkin_time", entry.get("checkinTime"));
            putLong(cv, "start", entry.get("eventStart"));
            putLong(cv, "end", entry.get("eventEnd"));
            cv.put("desc1", (String) entry.get("eventDesc"));
            cv.put("locAdd1", (String) entry.get("locationRef"));
            cv.put("checkinType", (String) entry.get("checkInType"));
            saveStatus(eventRef, EVENT_TYPE_STUDENT, "", (String) entry.get("checkinStatus"), cv);
        }
    }

    /**
     * Tells the open attendance screen that its data changed: type 0 for the student screen, 1 for
     * the lecturer's (the student list broadcast, which redraws it).
     */
    public void notifyATM2DataUpdated(int type) {
        // Any type other than 1 sends the student broadcast.
        Intent intent = new Intent(type == EVENT_TYPE_LECTURER ? AttendanceV2Fragment.ACTION_STUDENT_LIST_DOWNLOAD_COMPLETE
                : AttendanceV2Fragment.ACTION_ATTENDANCEV2_DATA_CHANGED);
        // Setting the package keeps the broadcast within this app.
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
    }

    /**
     * The check-in's signature: HMAC-SHA256, keyed with the person's password, of personId, eventRef,
     * locCode, checkinType and timeStamp joined with "|".
     */
    public String getHMACValue(ContentValues values) {
        StringBuilder data = new StringBuilder();
        // The key order fixes the signed text: with personId "p1", eventRef "e9", locCode "L2",
        // checkinType "QR" and timeStamp "123" it is "p1|e9|L2|QR|123".
        for (String key : new String[] { "personId", "eventRef", "locCode", "checkinType", "timeStamp" }) {
            if (data.length() > 0) {
                data.append('|');
            }
            Object value = values.get(key);
            // A missing value adds empty text, keeping the separators around it once something has
            // been written.
            data.append(value == null ? "" : value.toString());
        }
        return HttpClientGenerator.encode(app.password == null ? "" : app.password, data.toString());
    }

    private boolean isWaitingToSend(String eventRef, int eventType, String email) {
        String status = getStatus(eventRef, eventType, email);
        // Any of these three statuses marks a check-in made on the device that the server may not
        // have yet.
        return "pending".equals(status) || "pendingAbsence".equals(status) || "waiting".equals(status);
    }

    private String getStatus(String eventRef, int eventType, String email) {
        Cursor c = db.rawQuery("SELECT checkin_status FROM checkin_status_attendancev2_table WHERE eventRef = ? AND eventType = ? AND stud_email = ?",
                new String[] { eventRef, String.valueOf(eventType), email == null ? "" : email });
        try {
            // Null when there is no row for the key.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Sets the status of one check-in row, adding the row when missing. The check-in time is the
     * time the row is made or its status is first set, unless values carries one.
     */
    private void saveStatus(String eventRef, int eventType, String email, String status, ContentValues values) {
        // A null e-mail is stored as "", the key used for the person's own check-ins.
        String studEmail = email == null ? "" : email;
        String[] key = new String[] { eventRef, String.valueOf(eventType), studEmail };
        Cursor c = db.rawQuery("SELECT checkin_status, checkin_time FROM checkin_status_attendancev2_table WHERE eventRef = ? AND eventType = ? AND stud_email = ?", key);
        boolean exists;
        boolean timed;
        try {
            exists = c.moveToFirst();
            // A row counts as timed only when both its status and its time are set; otherwise the
            // time is set again below.
            timed = exists && !c.isNull(0) && !c.isNull(1);
        } finally {
            c.close();
        }
        // Works on a copy, so the caller's values are not changed by the fields added here.
        ContentValues cv = new ContentValues(values);
        cv.put("checkin_status", status);
        // Example: a new row with no time in values gets the current time; a later update of a row
        // holding "pending" and a time keeps that time unless values brings one.
        if (!timed && !cv.containsKey("checkin_time")) {
            cv.put("checkin_time", System.currentTimeMillis());
        }
        if (exists) {
            db.update("checkin_status_attendancev2_table", cv, "eventRef = ? AND eventType = ? AND stud_email = ?", key);
        } else {
            cv.put("eventRef", eventRef);
            cv.put("eventType", eventType);
            cv.put("stud_email", studEmail);
            // A personId from the values wins over the current person's.
            if (!cv.containsKey("personId")) {
                cv.put("personId", app.personId);
            }
            db.insert("checkin_status_attendancev2_table", null, cv);
        }
    }

    /** The columns of a check-in row that a request model fills. */
    private static ContentValues valuesOf(CheckinRequestDataModel model) {
        ContentValues cv = new ContentValues();
        // desc1 falls back to eventDesc when the model has no desc1.
        cv.put("desc1", model.desc1 != null ? model.desc1 : model.eventDesc);
        cv.put("desc2", model.desc2);
        putLong(cv, "start", model.eventStart);
        putLong(cv, "end", model.eventEnd);
        cv.put("teacherName", model.teacherName);
        cv.put("teacherEmail", model.teacherEmail);
        cv.put("locAdd1", model.locationRef);
        cv.put("locCode", model.locCode);
        // Null stays null; any other value is stored as its text.
        cv.put("attendanceExclude", model.attendanceExclude == null ? null : String.valueOf(model.attendanceExclude));
        cv.put("personId", model.orgPerson);
        cv.put("oneTimeCode", model.otc);
        cv.put("ipAddress", model.ipAddress);
        cv.put("isOffline", model.isOffline);
        cv.put("latitude", model.deviceLat);
        cv.put("longitude", model.deviceLong);
        cv.put("locationAccuracy", model.devicePrecision);
        cv.put("checkinType", model.checkInType);
        cv.put("deviceId", model.deviceId);
        cv.put("deviceTime", model.deviceTime);
        cv.put("beaconInfo", model.beaconsJson);
        cv.put("absenceReason", model.absenceReason);
        cv.put("scannedQr", model.scannedQr);
        cv.put("hybridEventPayload", model.hybridEventPayload);
        // Both flags are stored as text.
        cv.put("beaconsRequired", String.valueOf(model.beaconsRequired));
        cv.put("gpsRequired", String.valueOf(model.gpsRequired));
        return cv;
    }

    private static void putLong(ContentValues cv, String key, Object value) {
        // The pattern accepts whole numbers such as "123" or "-5"; "12.5", "" or non-string values
        // leave the column unset. Digit strings too long for a long make parseLong throw.
        if (value instanceof String && ((String) value).matches("-?\\d+")) {
            cv.put(key, Long.parseLong((String) value));
        }
    }
}
