/*
 * Holds a single check-in as public fields. Each field can be read directly, and many are set only
 * through setters. Three setters are named differently from the field they write: setPersonId
 * writes orgPerson, setBeaconInfo writes beaconsJson and setDataForHMAC writes hmacSource. Until
 * set, every String and the Boolean are null and the two boolean flags are false. hasScannedQr is
 * the only method that derives a value; every other method just reads or writes one field.
 */
package com.pelnobex.campusm.attendanceV2.serviceRequests;

import android.content.ContentValues;

/**
 * One attendance check-in as CheckinRequest sends it and AttendanceV2DataHelper stores it. Times
 * eventStart and eventEnd are epoch milliseconds as text; beaconsJson is the JSON array of ranged
 * beacons; hmacSource holds the values the request's signature covers.
 */
public class CheckinRequestDataModel {
    /**
     * Written by setPersonId, while studentPersonId has its own setter.
     */
    public String orgPerson;
    public String studentPersonId;
    public String password;
    public String eventRef;
    public String eventStart;
    public String eventEnd;
    public String eventDesc;
    public String deviceId;
    public String deviceTime;
    public String deviceLat;
    public String deviceLong;
    public String devicePrecision;
    public String devicePlatform;
    public String locCode;
    public String locationRef;
    public String ipAddress;
    /**
     * Held as text, not a boolean; UploadCheckinTask writes "true" or "false".
     */
    public String isOffline;
    public String checkInType;
    public String otc;
    public String userEmail;
    public String timeStamp;
    /**
     * Written by setBeaconInfo.
     */
    public String beaconsJson;
    public String absenceReason;
    /**
     * The ContentValues object is kept by reference, so later changes by the caller show up here.
     */
    public ContentValues hmacSource;
    public String teacherEmail;
    public String teacherName;
    /**
     * Boxed, so null (never set) is a separate state from false.
     */
    public Boolean attendanceExclude;
    public String desc1;
    public String desc2;
    public String scannedQr;
    public String hybridEventPayload;
    /**
     * Primitive flags, so an unset requirement reads as false.
     */
    public boolean beaconsRequired;
    public boolean gpsRequired;

    /**
     * Fills orgPerson; studentPersonId has its own setter.
     */
    public void setPersonId(String personId) {
        this.orgPerson = personId;
    }

    public void setStudentPersonId(String studentPersonId) {
        this.studentPersonId = studentPersonId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEventRef() {
        return eventRef;
    }

    public void setEventRef(String eventRef) {
        this.eventRef = eventRef;
    }

    public void setEventStart(String eventStart) {
        this.eventStart = eventStart;
    }

    public void setEventEnd(String eventEnd) {
        this.eventEnd = eventEnd;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    public void setDeviceLat(String deviceLat) {
        this.deviceLat = deviceLat;
    }

    public void setDeviceLong(String deviceLong) {
        this.deviceLong = deviceLong;
    }

    public void setDevicePrecision(String devicePrecision) {
        this.devicePrecision = devicePrecision;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public void setLocCode(String locCode) {
        this.locCode = locCode;
    }

    public String getLocationRef() {
        return locationRef;
    }

    public void setLocationRef(String locationRef) {
        this.locationRef = locationRef;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Takes the text form, for example "true", as UploadCheckinTask passes it.
     */
    public void setIsOffline(String isOffline) {
        this.isOffline = isOffline;
    }

    public String getCheckInType() {
        return checkInType;
    }

    public void setCheckInType(String checkInType) {
        this.checkInType = checkInType;
    }

    public void setOtc(String otc) {
        this.otc = otc;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Stores the beacon JSON text unchanged; UploadCheckinTask passes BeaconListParser's output.
     */
    public void setBeaconInfo(String beaconsJson) {
        this.beaconsJson = beaconsJson;
    }

    public String getAbsenceReason() {
        return absenceReason;
    }

    public void setAbsenceReason(String absenceReason) {
        this.absenceReason = absenceReason;
    }

    /**
     * Keeps the given object itself, not a copy.
     */
    public void setDataForHMAC(ContentValues hmacSource) {
        this.hmacSource = hmacSource;
    }

    public void setTeacherEmail(String teacherEmail) {
        this.teacherEmail = teacherEmail;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    /**
     * Passing null leaves the exclusion unset.
     */
    public void setAttendanceExclude(Boolean attendanceExclude) {
        this.attendanceExclude = attendanceExclude;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    /**
     * Both null and "" count as no scan; any other text, even a single space, counts as scanned.
     */
    public boolean hasScannedQr() {
        return scannedQr != null && !scannedQr.equals("");
    }

    public String getScannedQr() {
        return scannedQr;
    }

    public void setScannedQr(String scannedQr) {
        this.scannedQr = scannedQr;
    }

    public String getHybridEventPayload() {
        return hybridEventPayload;
    }

    public void setHybridEventPayload(String hybridEventPayload) {
        this.hybridEventPayload = hybridEventPayload;
    }

    /**
     * False unless setBeaconsRequired has been called with true.
     */
    public boolean isBeaconsRequired() {
        return beaconsRequired;
    }

    public void setBeaconsRequired(boolean beaconsRequired) {
        this.beaconsRequired = beaconsRequired;
    }

    /**
     * Like isBeaconsRequired, false until set to true.
     */
    public boolean isGpsRequired() {
        return gpsRequired;
    }

    public void setGpsRequired(boolean gpsRequired) {
        this.gpsRequired = gpsRequired;
    }
}
