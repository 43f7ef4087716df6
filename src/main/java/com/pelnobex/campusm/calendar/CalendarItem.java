/*
 * Holds one calendar event and moves it between three forms: the field map from the calendar
 * service, a database row read through a Cursor and written as ContentValues, and a serialized
 * object, as when EventClickListener puts it in a Bundle. The setters store values as given; many
 * getters turn a null into an empty string, but the fields, and so the ContentValues, keep the
 * null. The Cursor constructors read different subsets of columns and are told apart only by how
 * many int parameters they take, none of which is read. Natural ordering is by start time.
 */
package com.pelnobex.campusm.calendar;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.pelnobex.campusm.blendedcalendar.CombiCalendarHelper;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.timetable.util.TTCalendarUtilKt;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class CalendarItem implements Serializable, Comparable<CalendarItem> {

    //region class instance variables

    private int itemOrder;

    /**
     * itemOrder is not set by setCalendarItemDetails; it comes only from the "itemorder" column or
     * from setItemOrder, and is written back under that same lowercase key.
     */
    public int getItemOrder() {
        return itemOrder;
    }

    public void setItemOrder(int itemOrder) {
        this.itemOrder = itemOrder;
    }

    /**
     * courseName and courseCode are set from the service map, but neither toContentValues nor any
     * Cursor constructor handles them, so they survive serialization but not a save and reload
     * through the database.
     */
    private String courseName;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * getDesc1 returns "" when the field is null, yet the field itself stays null and
     * toContentValues writes that null. The same holds for desc2, desc3, duration, durationUnit,
     * locAdd1, locAddPostCode, locCode, locWorkTel, teacherName and teacherEmail.
     */
    private String desc1;

    public String getDesc1() {
        if (desc1 == null) {
            return "";
        }

        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    private String desc2;

    public String getDesc2() {
        if (desc2 == null) {
            return "";
        }

        return desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    private String desc3;

    public String getDesc3() {
        if (desc3 == null) {
            return "";
        }

        return desc3;
    }

    public void setDesc3(String desc3) {
        this.desc3 = desc3;
    }

    private String duration;

    public String getDuration() {
        if (duration == null) {
            return "";
        }

        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    private String durationUnit;

    public String getDurationUnit() {
        if (durationUnit == null) {
            return "";
        }

        return durationUnit;
    }


    public void setDurationUnit(String durationUnit) {
        this.durationUnit = durationUnit;
    }

    private Date end;

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    private String legendCol;

    public String getLegendCol() {
        return legendCol;
    }

    public void setLegendCol(String legendCol) {
        this.legendCol = legendCol;
    }

    private String locAdd1;

    public String getLocAdd1() {
        if (locAdd1 == null) {
            return "";
        }

        return locAdd1;
    }

    public void setLocAdd1(String locAdd1) {
        this.locAdd1 = locAdd1;
    }

    /**
     * Unlike getLocAdd1, the getters for locAdd2 to locAdd4 return the stored value unchanged,
     * null included.
     */
    private String locAdd2;

    public String getLocAdd2() {
        return locAdd2;
    }

    public void setLocAdd2(String locAdd2) {
        this.locAdd2 = locAdd2;
    }

    private String locAdd3;

    public String getLocAdd3() {
        return locAdd3;
    }

    public void setLocAdd3(String locAdd3) {
        this.locAdd3 = locAdd3;
    }

    private String locAdd4;

    public String getLocAdd4() {
        return locAdd4;
    }

    public void setLocAdd4(String locAdd4) {
        this.locAdd4 = locAdd4;
    }

    private String locAddPostCode;

    public String getLocAddPostCode() {
        if (locAddPostCode == null) {
            return "";
        }

        return locAddPostCode;
    }


    public void setLocAddPostCode(String locAddPostCode) {
        this.locAddPostCode = locAddPostCode;
    }


    private String locCode;

    public String getLocCode() {
        if (locCode == null) {
            return "";
        }

        return locCode;
    }

    public void setLocCode(String locCode) {
        this.locCode = locCode;
    }

    private String locRef;

    public String getLocRef() {
        return locRef;
    }

    public void setLocRef(String locRef) {
        this.locRef = locRef;
    }

    private String locWorkTel;

    public String getLocWorkTel() {
        if (locWorkTel == null) {
            return "";
        }

        return locWorkTel;
    }

    public void setLocWorkTel(String locWorkTel) {
        this.locWorkTel = locWorkTel;
    }

    private Date start;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    /**
     * calDate comes from the service "calDate" string or from a millisecond column, and
     * toContentValues calls getTime() on it.
     */
    public Date getCalDate() {
        return calDate;
    }

    public void setCalDate(Date calDate) {
        this.calDate = calDate;
    }

    private Date calDate;

    private String teacherName;
    public String getTeacherName() {
        if (teacherName == null) {
            return "";
        }

        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    private String teacherEmail;
    public String getTeacherEmail() {
        if (teacherEmail == null) {
            return "";
        }

        return teacherEmail;
    }

    public void setTeacherEmail(String teacherEmail) {
        this.teacherEmail = teacherEmail;
    }

    private String eventRef;
    public String getEventRef() {
        return eventRef;
    }

    public void setEventRef(String eventRef) {
        this.eventRef = eventRef;
    }

    private String attendanceExclude;
    public String getAttendanceExclude() {
        return attendanceExclude;
    }

    public void setAttendanceExclude(String attendanceExclude) {
        this.attendanceExclude = attendanceExclude;
    }

    /**
     * startOffset is derived by CombiCalendarHelper.getOffsetFromString from the same raw "start"
     * string that gives start, and is saved and read back as a long column.
     */
    private long startOffset;


    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    private String locUrl;

    public String getLocUrl() {
        return locUrl;
    }

    public void setLocUrl(String locUrl) {
        this.locUrl = locUrl;
    }

    /**
     * meeting is kept as the raw string; isMeeting is true only for "true" in any letter case, so
     * "TRUE" gives true while "Y", "1" or null give false.
     */
    private String meeting;

    public boolean isMeeting() {
        return Boolean.parseBoolean(meeting);
    }

    public void setMeeting(String meeting) {
        this.meeting = meeting;
    }

    /**
     * This field is read from and written to the key "meetingURLDesc", not "meetingDescription",
     * in both the service map and the database.
     */
    private String meetingDescription;

    @Nullable
    public String getMeetingDescription() {
        return meetingDescription;
    }

    public void setMeetingDescription(@Nullable String meetingDescription) {
        this.meetingDescription = meetingDescription;
    }

    private String meetingURL;

    @Nullable
    public String getMeetingURL() {
        return meetingURL;
    }

    public void setMeetingURL(@Nullable String meetingURL) {
        this.meetingURL = meetingURL;
    }

    /**
     * In setCalendarItemDetails, calendarName comes from the netnetId argument, not from the map.
     */
    private String calendarName;

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }
    //endregion

    /**
     * set calendar details via a hashmap of the service response
     *
     * @param nodeHM   - map of the fields of a single calendar item
     * @param netnetId - name of the calendar the item belongs to
     */
    public void setCalendarItemDetails(HashMap<String, String> nodeHM, String netnetId) {

        // Every field is set inside one try, in order: if a step throws, for example a date
        // conversion, the error is logged and not rethrown, and every field after that step keeps
        // its earlier value. Because calDate is converted first, a bad calDate string leaves the
        // whole item as it was.
        try {
            this.setCalDate(TTCalendarUtilKt.convertDateString(nodeHM.get("calDate")));
            this.setCalendarName(netnetId);
            this.setDesc1(nodeHM.get("desc1"));
            this.setDesc2(nodeHM.get("desc2"));
            this.setDesc3(nodeHM.get("desc3"));
            this.setDuration(nodeHM.get("duration"));
            this.setDurationUnit(nodeHM.get("durationUnit"));
            this.setEnd(TTCalendarUtilKt.convertDateString(nodeHM.get("end")));
            this.setLegendCol(nodeHM.get("legendCol"));
            this.setLocAdd1(nodeHM.get("locAdd1"));
            this.setLocAdd2(nodeHM.get("locAdd2"));
            this.setLocAdd3(nodeHM.get("locAdd3"));
            this.setLocAdd4(nodeHM.get("locAdd4"));
            this.setLocAddPostCode(nodeHM.get("locAddPostCode"));
            this.setLocCode(nodeHM.get("locCode"));
            this.setLocWorkTel(nodeHM.get("locWorkTel"));
            this.setStart(TTCalendarUtilKt.convertDateString(nodeHM.get("start")));
            this.setTeacherEmail(nodeHM.get("teacherEmail"));
            this.setTeacherName(nodeHM.get("teacherName"));
            this.setEventRef(nodeHM.get("eventRef"));
            this.setAttendanceExclude(nodeHM.get("attendanceExclude"));
            this.setStartOffset(CombiCalendarHelper.getOffsetFromString(nodeHM.get("start")));

            this.setLocUrl(nodeHM.get("locUrl"));

            this.setMeeting(nodeHM.get("meeting"));
            this.setMeetingDescription(nodeHM.get("meetingURLDesc"));
            this.setMeetingURL(nodeHM.get("meetingURL"));

            this.setCourseName(nodeHM.get("courseName"));

            this.setCourseCode(nodeHM.get("courseCode"));

        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "CalendarItem : setItemDetails : ");
        }
    }

    /**
     * An item built here has null dates, so compareTo and toContentValues throw until start, end
     * and calDate are set.
     */
    public CalendarItem() {
    }

    // Only the description and event reference are read from the cursor
    public CalendarItem(Cursor cursor, int a, int b) {

        // The int parameters are not read; they only tell the overloads apart. If reading desc1
        // throws, eventRef is not read either, and the error is only logged.
        try {
            this.setDesc1(cursor.getString(cursor.getColumnIndex("desc1")));
            this.setEventRef(cursor.getString(cursor.getColumnIndex("eventRef")));

        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "CalendarItem : CalendarItem(super, int)");
        }
    }

    // Assemble a partial Calendar Item from the supplied Cursor
    public CalendarItem(Cursor cursor, int a, int b, int c) {
        // Each date column has its own try, so a failed date read leaves that date null and the
        // rest still run; the string reads below are outside any try, so their exceptions reach
        // the caller.
        try {
            end           = new Date(cursor.getLong(cursor.getColumnIndex("end")));
        } catch(Exception ex) { ex.printStackTrace(); }

        try {
            start         = new Date(cursor.getLong(cursor.getColumnIndex("start")));
        } catch(Exception ex) { ex.printStackTrace(); }

        desc1           = cursor.getString(cursor.getColumnIndex("desc1"));
        locAdd1         = cursor.getString(cursor.getColumnIndex("locAdd1"));
        locCode         = cursor.getString(cursor.getColumnIndex("locCode"));
        teacherName     = cursor.getString(cursor.getColumnIndex("teacherName"));
        teacherEmail    = cursor.getString(cursor.getColumnIndex("teacherEmail"));
        eventRef        = cursor.getString(cursor.getColumnIndex("eventRef"));
        this.attendanceExclude = cursor.getString(cursor.getColumnIndex("attendanceExclude"));
    }

    /**
     * Reads the same columns as the four-argument constructor plus desc2, but the outer try logs a
     * failed string read instead of throwing, which leaves the fields after it null.
     */
    public CalendarItem(Cursor cursor, int a) {
        try {
            try {
                end           = new Date(cursor.getLong(cursor.getColumnIndex("end")));
            } catch(Exception ex) { ex.printStackTrace(); }

            try {
                start         = new Date(cursor.getLong(cursor.getColumnIndex("start")));
            } catch(Exception ex) { ex.printStackTrace(); }

            desc1           = cursor.getString(cursor.getColumnIndex("desc1"));
            this.desc2           = cursor.getString(cursor.getColumnIndex("desc2"));
            locAdd1         = cursor.getString(cursor.getColumnIndex("locAdd1"));
            locCode         = cursor.getString(cursor.getColumnIndex("locCode"));
            teacherName    = cursor.getString(cursor.getColumnIndex("teacherName"));
            teacherEmail   = cursor.getString(cursor.getColumnIndex("teacherEmail"));
            eventRef        = cursor.getString(cursor.getColumnIndex("eventRef"));
            attendanceExclude = cursor.getString(cursor.getColumnIndex("attendanceExclude"));
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "CalendarItem : CalendarItem(super, int)");
        }
    }

    /**
     * create an instance of a calendar item from the cursor
     * @param cursor
     */
    public CalendarItem(Cursor cursor) {
        cursor.getInt(cursor.getColumnIndex("id"));

        // calendarName and itemorder are read outside any try, so a failure there reaches the
        // caller; the three dates below are each guarded on their own, as in the partial
        // constructors.
        this.setCalendarName(cursor.getString(cursor.getColumnIndex("calendarName")));

        this.setItemOrder(cursor.getInt(cursor.getColumnIndex("itemorder")));

        try {
            this.setCalDate(new Date(cursor.getLong(cursor.getColumnIndex("calDate"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.setEnd(new Date(cursor.getLong(cursor.getColumnIndex("end"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.setStart(new Date(cursor.getLong(cursor.getColumnIndex("start"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Values pass through the plain setters, so a null column stays null and is masked as ""
        // only by the null-safe getters.
        this.setDesc1(cursor.getString(cursor.getColumnIndex("desc1")));
        this.setDesc2(cursor.getString(cursor.getColumnIndex("desc2")));
        this.setDesc3(cursor.getString(cursor.getColumnIndex("desc3")));
        this.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        this.setDurationUnit(cursor.getString(cursor.getColumnIndex("durationUnit")));
        this.setLegendCol(cursor.getString(cursor.getColumnIndex("legendCol")));
        this.setLocAdd1(cursor.getString(cursor.getColumnIndex("locAdd1")));
        this.setLocAdd2(cursor.getString(cursor.getColumnIndex("locAdd2")));
        this.setLocAdd3(cursor.getString(cursor.getColumnIndex("locAdd3")));
        this.setLocAdd4(cursor.getString(cursor.getColumnIndex("locAdd4")));
        this.setLocAddPostCode(cursor.getString(cursor.getColumnIndex("locAddPostCode")));
        this.setLocCode(cursor.getString(cursor.getColumnIndex("locCode")));
        this.setLocWorkTel(cursor.getString(cursor.getColumnIndex("locWorkTel")));


        this.setTeacherName(cursor.getString(cursor.getColumnIndex("teacherName")));
        this.setTeacherEmail(cursor.getString(cursor.getColumnIndex("teacherEmail")));
        this.setEventRef(cursor.getString(cursor.getColumnIndex("eventRef")));
        this.setAttendanceExclude(cursor.getString(cursor.getColumnIndex("attendanceExclude")));
        this.setStartOffset(cursor.getLong(cursor.getColumnIndex("startOffset")));


        this.setLocUrl(cursor.getString(cursor.getColumnIndex("locUrl")));
        this.setMeeting(cursor.getString(cursor.getColumnIndex("meeting")));
        // The "meetingURLDesc" column fills meetingDescription, matching the key toContentValues
        // writes.
        this.setMeetingDescription(cursor.getString(cursor.getColumnIndex("meetingURLDesc")));
        this.setMeetingURL(cursor.getString(cursor.getColumnIndex("meetingURL")));
    }

    /**
     * convert object to contentvalues
     * @return
     */
    public ContentValues toContentValues() {
        // The keys match the columns the full Cursor constructor reads, so a save and reload
        // restores each of these fields. Dates are stored as epoch milliseconds through getTime(),
        // so calDate, start and end must be non-null or this throws; strings are put as stored,
        // nulls included.
        ContentValues cv = new ContentValues();

        cv.put("itemorder", itemOrder);
        cv.put("calendarName", calendarName);
        cv.put("calDate", calDate.getTime());
        cv.put("desc1", desc1);
        cv.put("desc2", desc2);
        cv.put("desc3", desc3);
        cv.put("duration", duration);
        cv.put("durationUnit", durationUnit);
        cv.put("end", end.getTime());
        cv.put("legendCol", legendCol);
        cv.put("locAdd1", locAdd1);
        cv.put("locAdd2", locAdd2);
        cv.put("locAdd3", locAdd3);
        cv.put("locAdd4", locAdd4);
        cv.put("locAddPostCode", locAddPostCode);
        cv.put("locCode", locCode);
        cv.put("locWorkTel", locWorkTel);
        cv.put("start", start.getTime());
        cv.put("teacherName", teacherName);
        cv.put("teacherEmail", teacherEmail);
        cv.put("eventRef", eventRef);
        cv.put("attendanceExclude", attendanceExclude);
        cv.put("startOffset", startOffset);
        cv.put("locUrl", locUrl);
        cv.put("meeting", meeting);
        cv.put("meetingURLDesc", meetingDescription);
        cv.put("meetingURL", meetingURL);

        return cv;
    }

    /**
     * this compares calendar items based on their start time.
     *
     * @param ci = calendar item to be compared against
     * @return
     */
    @Override
    public int compareTo(CalendarItem ci) {
        // Start times are compared as millisecond longs with explicit comparisons rather than
        // subtraction, so a gap beyond int range cannot flip the sign; starts of 1000 and 2000 ms
        // give -1. Items with equal starts compare as 0 whatever else differs, and both starts
        // must be non-null.
        if (this.getStart().getTime() > ci.getStart().getTime()) {
            return 1;
        } else if (this.getStart().getTime() < ci.getStart().getTime()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Puts exactly the same keys and values as toContentValues, eventRef included, so the two
     * methods return equal content.
     */
    public ContentValues toContentValuesWithoutRef() {
        ContentValues cv = new ContentValues();

        cv.put("itemorder", itemOrder);
        cv.put("calendarName", calendarName);
        cv.put("calDate", calDate.getTime());
        cv.put("desc1", desc1);
        cv.put("desc2", desc2);
        cv.put("desc3", desc3);
        cv.put("duration", duration);
        cv.put("durationUnit", durationUnit);
        cv.put("end", end.getTime());
        cv.put("legendCol", legendCol);
        cv.put("locAdd1", locAdd1);
        cv.put("locAdd2", locAdd2);
        cv.put("locAdd3", locAdd3);
        cv.put("locAdd4", locAdd4);
        cv.put("locAddPostCode", locAddPostCode);
        cv.put("locCode", locCode);
        cv.put("locWorkTel", locWorkTel);
        cv.put("start", start.getTime());
        cv.put("teacherName", teacherName);
        cv.put("teacherEmail", teacherEmail);
        cv.put("eventRef", eventRef);
        cv.put("attendanceExclude", attendanceExclude);
        cv.put("startOffset", startOffset);
        cv.put("locUrl", locUrl);
        cv.put("meeting", meeting);
        cv.put("meetingURLDesc", meetingDescription);
        cv.put("meetingURL", meetingURL);

        return cv;
    }

    private String courseCode;

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }
}
