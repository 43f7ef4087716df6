/*
 * Holds one attendance record as it moves between three forms: the long constructor used when a
 * check happens, the ContentValues row written to uploadAttendance, and the cursor constructor
 * that reads that row back. For upload it follows Queueable. getServiceEndPoint and compileRequest
 * build an XML request for the add-on server's attendanceCheckIn operation. wasResultSuccessful
 * judges the parsed reply map, and onPostUpload writes the outcome back to the row and broadcasts
 * _checkinChange. The flags uploaded, checkedIn and wasQueued are stored as 1 or 0 and read back
 * by comparing with 1.
 */
package com.pelnobex.campusm.object.queue;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.NetworkHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

import java.util.HashMap;

/**
 * One attendance check-in (checkType 1) or check-out (checkType 2), a row of table uploadAttendance.
 * An id below zero marks an item not stored yet. When it could not be sent at once, a QueueItem of
 * type 1 points at its row and UploadQueueService sends it later through the Queueable methods.
 */
public class AttendanceQueueItem implements Queueable {
    /**
     * Neither constructor argument list includes the id, so a new item starts at -1 until setId or
     * a cursor read gives it a row id.
     */
    private int id = -1;
    private String profileId;
    private String personId;
    private String orgCode;
    /**
     * Only 2 makes the request say isCheckOut "Y". Any other value, 1 included, sends "N".
     */
    private int checkType;
    /**
     * Sent twice: formatted by DateHelper.getTimeStamp as deviceTime, and raw as the number in
     * timeStamp.
     */
    private long checkDate;
    /**
     * Sent as typeOfCheckIn, while the request's checkInType is fixed at "0".
     */
    private int checkMethod;
    private String locationRef;
    private String deviceId;
    private double locationLatitude;
    private double locationLongitude;
    private int locationPrecision;
    private String eventId;
    private long eventStart;
    private long eventEnd;
    private String eventDescription;
    private boolean uploaded;
    private boolean checkedIn;
    private long endTime;
    private String calendarTitle;
    private String calendarDescription;
    private long calendarStart;
    private long calendarEnd;
    /**
     * Sent as isOffline: true gives "true", anything else "false".
     */
    private boolean wasQueued;
    /**
     * Sent only together with a non-empty beaconID.
     */
    private int batteryLevel;
    private String beaconID;

    /**
     * The parameters do not follow the field order. locationPrecision comes after endTime, and the
     * calendar fields come before wasQueued, so a call must match this order, or values of the
     * same type land in the wrong field without any error.
     */
    public AttendanceQueueItem(String profileId, String personId, String orgCode, int checkType, long checkDate,
                               int checkMethod, String locationRef, String deviceId, double locationLatitude,
                               double locationLongitude, String eventId, long eventStart, long eventEnd,
                               String eventDescription, boolean uploaded, boolean checkedIn, long endTime,
                               int locationPrecision, String calendarTitle, String calendarDescription,
                               long calendarStart, long calendarEnd, boolean wasQueued, int batteryLevel,
                               String beaconID) {
        this.profileId = profileId;
        this.personId = personId;
        this.orgCode = orgCode;
        this.checkType = checkType;
        this.checkDate = checkDate;
        this.checkMethod = checkMethod;
        this.locationRef = locationRef;
        this.deviceId = deviceId;
        this.locationLatitude = locationLatitude;
        this.locationLongitude = locationLongitude;
        this.eventId = eventId;
        this.eventStart = eventStart;
        this.eventEnd = eventEnd;
        this.eventDescription = eventDescription;
        this.uploaded = uploaded;
        this.checkedIn = checkedIn;
        this.endTime = endTime;
        this.locationPrecision = locationPrecision;
        this.calendarTitle = calendarTitle;
        this.calendarDescription = calendarDescription;
        this.calendarStart = calendarStart;
        this.calendarEnd = calendarEnd;
        this.wasQueued = wasQueued;
        this.batteryLevel = batteryLevel;
        this.beaconID = beaconID;
    }

    /**
     * Reads the cursor's current row of uploadAttendance by column name.
     */
    public AttendanceQueueItem(Cursor c) {
        // Column names differ from the field names, mostly by a leading underscore. A few differ
        // more: _uploadedStatus, _isCheckedIn, _eventTitle for calendarTitle, _calDescription,
        // _calStart and _calEnd.
        id = c.getInt(c.getColumnIndex("_id"));
        profileId = c.getString(c.getColumnIndex("_profileId"));
        personId = c.getString(c.getColumnIndex("_personId"));
        orgCode = c.getString(c.getColumnIndex("_orgCode"));
        checkType = c.getInt(c.getColumnIndex("_checkType"));
        checkDate = c.getLong(c.getColumnIndex("_checkDate"));
        checkMethod = c.getInt(c.getColumnIndex("_checkMethod"));
        locationRef = c.getString(c.getColumnIndex("_locationRef"));
        deviceId = c.getString(c.getColumnIndex("_deviceId"));
        locationLatitude = c.getDouble(c.getColumnIndex("_locationLatitude"));
        locationLongitude = c.getDouble(c.getColumnIndex("_locationLongitude"));
        locationPrecision = c.getInt(c.getColumnIndex("_locationPrecision"));
        eventId = c.getString(c.getColumnIndex("_eventId"));
        eventStart = c.getLong(c.getColumnIndex("_eventStart"));
        eventEnd = c.getLong(c.getColumnIndex("_eventEnd"));
        eventDescription = c.getString(c.getColumnIndex("_eventDescription"));
        // Only a stored 1 reads as true; 0, 2 or any other value gives false.
        uploaded = c.getInt(c.getColumnIndex("_uploadedStatus")) == 1;
        checkedIn = c.getInt(c.getColumnIndex("_isCheckedIn")) == 1;
        endTime = c.getLong(c.getColumnIndex("_endTime"));
        calendarTitle = c.getString(c.getColumnIndex("_eventTitle"));
        calendarDescription = c.getString(c.getColumnIndex("_calDescription"));
        calendarStart = c.getLong(c.getColumnIndex("_calStart"));
        calendarEnd = c.getLong(c.getColumnIndex("_calEnd"));
        wasQueued = c.getInt(c.getColumnIndex("_wasQueued")) == 1;
        batteryLevel = c.getInt(c.getColumnIndex("_batteryLevel"));
        beaconID = c.getString(c.getColumnIndex("_beaconID"));
    }

    public ContentValues toContentValues() {
        ContentValues vals = new ContentValues();
        // A stored item (id 0 or more) carries its _id in the values, while a new item leaves _id
        // out.
        if (id >= 0) {
            vals.put("_id", id);
        }
        vals.put("_profileId", profileId);
        vals.put("_personId", personId);
        vals.put("_orgCode", orgCode);
        vals.put("_checkType", checkType);
        vals.put("_checkDate", checkDate);
        vals.put("_checkMethod", checkMethod);
        vals.put("_locationRef", locationRef);
        // the column takes no null, and a device without a push token has none
        vals.put("_deviceId", deviceId == null ? "" : deviceId);
        vals.put("_locationLatitude", locationLatitude);
        vals.put("_locationLongitude", locationLongitude);
        vals.put("_locationPrecision", locationPrecision);
        vals.put("_eventId", eventId);
        vals.put("_eventStart", eventStart);
        vals.put("_eventEnd", eventEnd);
        vals.put("_eventDescription", eventDescription);
        vals.put("_uploadedStatus", uploaded ? 1 : 0);
        vals.put("_isCheckedIn", checkedIn ? 1 : 0);
        vals.put("_endTime", endTime);
        vals.put("_eventTitle", calendarTitle);
        vals.put("_calDescription", calendarDescription);
        vals.put("_calStart", calendarStart);
        vals.put("_calEnd", calendarEnd);
        vals.put("_wasQueued", wasQueued ? 1 : 0);
        vals.put("_batteryLevel", batteryLevel);
        // beaconID goes in as given, null included, unlike deviceId above.
        vals.put("_beaconID", beaconID);
        return vals;
    }

    /**
     * The check-in operation of the add-on server, the one attendance V2 posts to as well.
     */
    @Override
    public String getServiceEndPoint(Context context) {
        // Properties.getProperty returns null for a missing key, and the concatenation would then
        // give "null/attendanceCheckIn".
        return ((cmApp) context.getApplicationContext()).defaults.getProperty("addonURL") + "/attendanceCheckIn";
    }

    /**
     * The request carries the fields of the attendance V2 check-in that this item holds, plus
     * isCheckOut and typeOfCheckIn, the names under which the check-in history returns them.
     */
    @Override
    public String compileRequest(Context context) {
        cmApp app = (cmApp) context.getApplicationContext();
        Document doc = DocumentHelper.createDocument();
        // The root sits in a namespace with an empty prefix, so it is written as the default
        // namespace of the document.
        Element e = doc.addElement(new QName("attendanceCheckInRequest", new Namespace("", "http://vendor.example/ns")));
        NetworkHelper.createdom4jElementWithContent(e, "personId", personId);
        // The password is read from the app when the request is built, so an item sent later from
        // the queue carries the password current at send time, not the one at check time.
        NetworkHelper.createdom4jElementWithContent(e, "password", app.password);
        NetworkHelper.createdom4jElementWithContent(e, "eventRef", eventId);
        NetworkHelper.createdom4jElementWithContent(e, "eventStart", DateHelper.getTimeStamp(eventStart));
        NetworkHelper.createdom4jElementWithContent(e, "eventEnd", DateHelper.getTimeStamp(eventEnd));
        NetworkHelper.createdom4jElementWithContent(e, "eventDesc", eventDescription);
        // The empty-string substitution for deviceId happens only in toContentValues, so an item
        // built with a null deviceId and never read back from its row passes null here.
        NetworkHelper.createdom4jElementWithContent(e, "deviceId", deviceId);
        NetworkHelper.createdom4jElementWithContent(e, "deviceTime", DateHelper.getTimeStamp(checkDate));
        NetworkHelper.createdom4jElementWithContent(e, "deviceLat", String.valueOf(locationLatitude));
        NetworkHelper.createdom4jElementWithContent(e, "deviceLong", String.valueOf(locationLongitude));
        NetworkHelper.createdom4jElementWithContent(e, "devicePrecision", String.valueOf(locationPrecision));
        NetworkHelper.createdom4jElementWithContent(e, "devicePlatform", "android");
        NetworkHelper.createdom4jElementWithContent(e, "locationRef", locationRef);
        NetworkHelper.createdom4jElementWithContent(e, "isOffline", wasQueued ? "true" : "false");
        NetworkHelper.createdom4jElementWithContent(e, "checkInType", "0");
        // For example, checkType 2 sends "Y" and checkType 1 sends "N".
        NetworkHelper.createdom4jElementWithContent(e, "isCheckOut", checkType == 2 ? "Y" : "N");
        NetworkHelper.createdom4jElementWithContent(e, "typeOfCheckIn", String.valueOf(checkMethod));
        NetworkHelper.createdom4jElementWithContent(e, "timeStamp", String.valueOf(checkDate));
        // A null or empty beaconID sends neither beaconID nor batteryLevel. A non-empty one sends
        // both.
        if (beaconID != null && !beaconID.equals("")) {
            NetworkHelper.createdom4jElementWithContent(e, "beaconID", beaconID);
            NetworkHelper.createdom4jElementWithContent(e, "batteryLevel", String.valueOf(batteryLevel));
        }
        return doc.asXML();
    }

    /**
     * No signature is made for these check-ins.
     */
    @Override
    public String getHMac() {
        return null;
    }

    /**
     * The reply is read as the attendance V2 check-in reply: CheckinReturnStatus with type "S".
     */
    @Override
    public boolean wasResultSuccessful(HashMap result) {
        // A null reply, a missing CheckinReturnStatus, or one that is not a map gives false before
        // anything is cast.
        if (result == null || !(result.get("CheckinReturnStatus") instanceof HashMap)) {
            return false;
        }
        // For example, {CheckinReturnStatus: {type: "S"}} gives true. Type "E" or no type gives
        // false, and "S".equals tolerates the null.
        return "S".equals(((HashMap) result.get("CheckinReturnStatus")).get("type"));
    }

    /**
     * Stores the item as uploaded and tells open screens that check-in state changed.
     */
    @Override
    public void onPostUpload(Context context, boolean success, HashMap result) {
        // A failed attempt stores false, so the row records the latest outcome. The row is written
        // before the broadcast, so receivers that read the table see the new state.
        uploaded = success;
        ((cmApp) context.getApplicationContext()).dh.insertAttendanceQueueItem(this);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("_checkinChange"));
    }

    @Override
    public QueueNotification getNotification(Context context) {
        cmApp app = (cmApp) context.getApplicationContext();
        // The template's placeholders are filled by DataHelper.getATMString using this item's
        // values.
        String message = DataHelper.getATMString("Your attendance has been registered for {startTime} - {endTime} {place}", this, app);
        // Every item uses request code 4849 with the same launch intent, so the platform hands
        // them all one shared PendingIntent that opens the app's launch screen.
        PendingIntent pi = PendingIntent.getActivity(context, 4849,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        // The title joins calendarDescription and calendarTitle with " - ", and Java string
        // concatenation writes a null field as "null".
        Notification standAlone = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                .setContentTitle(calendarDescription + " - " + calendarTitle)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_noti_calendar)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        // The standalone notification is wrapped with a short localized title from
        // getDatabaseString, the event description and the same calendar icon.
        return new QueueNotification(1, DataHelper.getDatabaseString("Your attendance has been registered"),
                eventDescription, R.drawable.ic_noti_calendar, standAlone);
    }

    public int getId() {
        return id;
    }

    /**
     * Once an id of 0 or more is set, toContentValues includes it as _id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getProfileId() {
        return profileId;
    }

    /**
     * Changing the type to 2 turns the next request's isCheckOut into "Y".
     */
    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public long getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(long checkDate) {
        this.checkDate = checkDate;
    }

    public String getLocationRef() {
        return locationRef;
    }

    public String getEventId() {
        return eventId;
    }

    public long getEventStart() {
        return eventStart;
    }

    public long getEventEnd() {
        return eventEnd;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    /**
     * Changes only this object; the row keeps its old _uploadedStatus until the item is written
     * again.
     */
    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    public String getCalendarTitle() {
        return calendarTitle;
    }

    public String getCalendarDescription() {
        return calendarDescription;
    }

    public long getCalendarStart() {
        return calendarStart;
    }

    public long getCalendarEnd() {
        return calendarEnd;
    }

    /**
     * Changes the isOffline value of the next request and the _wasQueued column of the next write.
     */
    public void setWasQueued(boolean wasQueued) {
        this.wasQueued = wasQueued;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Setting an empty or null id drops both beaconID and batteryLevel from the next request.
     */
    public void setBeaconID(String beaconID) {
        this.beaconID = beaconID;
    }
}
