/*
 * A plain record of one stored check-in. It is filled either by the no-argument constructor plus
 * setters or directly from a positioned database cursor. Every field has a getter and a setter
 * with no checks. Because it is Serializable, a whole check-in can be put into a Bundle or an
 * Intent extra.
 */
package com.pelnobex.campusm.object;

import android.database.Cursor;

import java.io.Serializable;

/**
 * One check-in of the user's history (table attendanceCheckin), held by AttendanceCheckinRef.
 */
public class AttendanceCheckin implements Serializable {
    /**
     * A long, unlike the int id of AttendanceQueueItem, and it is read from the column "_refID".
     */
    private long refID;
    private String checkInId;
    private String personId;
    /**
     * Kept as the raw integer from the row, not turned into a boolean, so callers decide which
     * values mean a check-out.
     */
    private int isCheckOut;
    /**
     * These four time fields are stored as plain longs, and the code here does not convert or
     * validate them.
     */
    private long dateRecorded;
    private String positionId;
    private String positionDescription;
    private String eventReference;
    private long eventStartDate;
    private long eventEndDate;
    private String eventDescription;
    private long deviceTime;
    private String customerLocationReference;
    private String typeOfCheckIn;
    private String typeOfCheckInDescription;
    private String orgCode;

    /**
     * Leaves every string null and every number zero until the setters fill them.
     */
    public AttendanceCheckin() {
    }

    /**
     * Columns are read by name, so the query must list each of them.
     */
    public AttendanceCheckin(Cursor dbCursor) {
        // The cursor constructor reads only the row the cursor is on and never moves it, so
        // callers must position it first. The key column is "_refID", while every other column is
        // named exactly like its field.
        refID = dbCursor.getLong(dbCursor.getColumnIndex("_refID"));
        checkInId = dbCursor.getString(dbCursor.getColumnIndex("checkInId"));
        personId = dbCursor.getString(dbCursor.getColumnIndex("personId"));
        // A name missing from the query makes getColumnIndex return -1, and the read that follows
        // fails for that column.
        isCheckOut = dbCursor.getInt(dbCursor.getColumnIndex("isCheckOut"));
        dateRecorded = dbCursor.getLong(dbCursor.getColumnIndex("dateRecorded"));
        positionId = dbCursor.getString(dbCursor.getColumnIndex("positionId"));
        positionDescription = dbCursor.getString(dbCursor.getColumnIndex("positionDescription"));
        eventReference = dbCursor.getString(dbCursor.getColumnIndex("eventReference"));
        eventStartDate = dbCursor.getLong(dbCursor.getColumnIndex("eventStartDate"));
        eventEndDate = dbCursor.getLong(dbCursor.getColumnIndex("eventEndDate"));
        eventDescription = dbCursor.getString(dbCursor.getColumnIndex("eventDescription"));
        deviceTime = dbCursor.getLong(dbCursor.getColumnIndex("deviceTime"));
        customerLocationReference = dbCursor.getString(dbCursor.getColumnIndex("customerLocationReference"));
        typeOfCheckIn = dbCursor.getString(dbCursor.getColumnIndex("typeOfCheckIn"));
        typeOfCheckInDescription = dbCursor.getString(dbCursor.getColumnIndex("typeOfCheckInDescription"));
        // orgCode is read last, and the order of these reads does not matter because each column
        // is found by name.
        orgCode = dbCursor.getString(dbCursor.getColumnIndex("orgCode"));
    }

    public long getRefID() {
        return refID;
    }

    public void setRefID(long refID) {
        this.refID = refID;
    }

    public String getCheckInId() {
        return checkInId;
    }

    public void setCheckInId(String checkInId) {
        this.checkInId = checkInId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public int getIsCheckOut() {
        return isCheckOut;
    }

    public void setIsCheckOut(int isCheckOut) {
        this.isCheckOut = isCheckOut;
    }

    public long getDateRecorded() {
        return dateRecorded;
    }

    public void setDateRecorded(long dateRecorded) {
        this.dateRecorded = dateRecorded;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionDescription() {
        return positionDescription;
    }

    public void setPositionDescription(String positionDescription) {
        this.positionDescription = positionDescription;
    }

    public String getEventReference() {
        return eventReference;
    }

    public void setEventReference(String eventReference) {
        this.eventReference = eventReference;
    }

    public long getEventStartDate() {
        return eventStartDate;
    }

    public void setEventStartDate(long eventStartDate) {
        this.eventStartDate = eventStartDate;
    }

    public long getEventEndDate() {
        return eventEndDate;
    }

    public void setEventEndDate(long eventEndDate) {
        this.eventEndDate = eventEndDate;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public long getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(long deviceTime) {
        this.deviceTime = deviceTime;
    }

    public String getCustomerLocationReference() {
        return customerLocationReference;
    }

    public void setCustomerLocationReference(String customerLocationReference) {
        this.customerLocationReference = customerLocationReference;
    }

    public String getTypeOfCheckIn() {
        return typeOfCheckIn;
    }

    public void setTypeOfCheckIn(String typeOfCheckIn) {
        this.typeOfCheckIn = typeOfCheckIn;
    }

    public String getTypeOfCheckInDescription() {
        return typeOfCheckInDescription;
    }

    public void setTypeOfCheckInDescription(String typeOfCheckInDescription) {
        this.typeOfCheckInDescription = typeOfCheckInDescription;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }
}
