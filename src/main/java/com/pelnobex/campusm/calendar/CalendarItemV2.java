/*
 * Extends the base calendar entry built from a database cursor row with check-in details for the
 * event: status, time, scanned QR text, device, location, beacon and absence fields, plus a hybrid
 * event payload. Each constructor first lets the superclass read the shared columns and then reads
 * its own columns by name. Any read failure is logged and swallowed, so a partly filled object is
 * still returned. Getters and setters expose each field as stored, mostly as raw strings.
 * populateFieldsFromTTData can later copy course, location and meeting details from the timetable
 * entry with the same event reference.
 */
package com.pelnobex.campusm.calendar;

import android.database.Cursor;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.util.timetable.data.TTDataSelector;

import java.util.Date;

public class CalendarItemV2 extends CalendarItem {

  /**
   * Null until it is read from the checkin_time column or set. It stays null if that read fails.
   */
  private Date checkinTime;
  private String checkinStatus, checkinType, oneTimeCode, deviceId, ipAddress, password,
                 personId, studEmail, deviceTime, isOffline, latitude, longitude,
                 locationAccuracy, beaconInfo, absenceReason, hybridEventPayload;

  /**
   * Starts as an empty string so it stays non-null when reading the scannedQr column fails. A
   * successful read stores whatever string the cursor returns.
   */
  private String scannedQr = "";

  /**
   * Reads the shorter set of check-in columns. The student email, device time, offline flag,
   * location, beacon and absence fields stay null here; only the three-argument constructor fills
   * them.
   */
  public CalendarItemV2(Cursor c, int columnMode) {
      super(c, 1);

      // Reads run in order inside one try. A failure on any unguarded column stops every later
      // read, leaves those fields at their defaults and is only logged.
      try {
        checkinStatus             = c.getString(c.getColumnIndex("checkin_status"));
        // Guarded on its own so an unreadable time does not stop the reads that follow. The stored
        // long is passed to Date as milliseconds since the epoch, so a value of 0 gives the epoch
        // itself rather than null.
        try {
          checkinTime               = new Date(c.getLong(c.getColumnIndex("checkin_time")));
        } catch (Exception ex){
          Dbg.e("CalendarItemV2 : CalendarItemV2() checkinTime:",ex.getMessage());
        }
        try {
          scannedQr                 = c.getString(c.getColumnIndex("scannedQr"));
        }catch(Exception ex){
          Dbg.e("CalendarItemV2 : CalendarItemV2() scannedQr:",ex.getMessage());
        }
        oneTimeCode               = c.getString(c.getColumnIndex("oneTimeCode"));
        deviceId                  = c.getString(c.getColumnIndex("deviceId"));
        ipAddress                 = c.getString(c.getColumnIndex("ipAddress"));
        password                  = c.getString(c.getColumnIndex("password"));
        personId                  = c.getString(c.getColumnIndex("personId"));
        checkinType               = c.getString(c.getColumnIndex("checkinType"));
        String teacherName                    = c.getString(c.getColumnIndex("teacherName"));
        // The hybrid columns sit in their own try so a failure here is logged without undoing
        // fields already read. hybridEventPayload stays null if its read fails.
        try {
          hybridEventPayload = c.getString(c.getColumnIndex("hybridEventPayload"));
          String gpsRequired = c.getString(c.getColumnIndex("gpsRequired"));
          String beaconsRequired = c.getString(c.getColumnIndex("beaconsRequired"));
          boolean gpsBool = gpsRequired != null && gpsRequired.equals("true");
          boolean beaconBool = beaconsRequired != null && beaconsRequired.equals("true");
        } catch(Exception ex) {
          Dbg.e("CalendarItemV2" ,ex.getMessage());
        }
      }
      catch (Exception ex){
        Dbg.e("CalendarItemV2 : CalendarItemV2() :",ex.getMessage());
      }
  }

  /**
   * Calls the four-argument superclass constructor. It additionally reads the student email,
   * device time, offline flag, latitude, longitude, accuracy, beacon and absence columns, each
   * kept as the cursor's string.
   */
  public CalendarItemV2(Cursor c, int columnMode, int type) {
      super(c, 1, 1, 1);

      // Same failure handling as the two-argument constructor: an exception on any unguarded read
      // skips all later columns, including the extra ones read here.
      try {
        checkinStatus             = c.getString(c.getColumnIndex("checkin_status"));
        try {
          checkinTime               = new Date(c.getLong(c.getColumnIndex("checkin_time")));
        } catch(Exception ex){
          Dbg.e("CalendarItemV2 : CalendarItemV2() checkinTime:",ex.getMessage());
        }
        try {
          scannedQr                 = c.getString(c.getColumnIndex("scannedQr"));
        }catch(Exception ex){
          Dbg.e("CalendarItemV2 : CalendarItemV2() scannedQr:",ex.getMessage());
        }
        oneTimeCode               = c.getString(c.getColumnIndex("oneTimeCode"));
        deviceId                  = c.getString(c.getColumnIndex("deviceId"));
        ipAddress                 = c.getString(c.getColumnIndex("ipAddress"));
        password                  = c.getString(c.getColumnIndex("password"));
        personId                  = c.getString(c.getColumnIndex("personId"));
        checkinType               = c.getString(c.getColumnIndex("checkinType"));
        studEmail                 = c.getString(c.getColumnIndex("stud_email"));
        deviceTime                = c.getString(c.getColumnIndex("deviceTime"));
        isOffline                 = c.getString(c.getColumnIndex("isOffline"));
        latitude                  = c.getString(c.getColumnIndex("latitude"));
        longitude                 = c.getString(c.getColumnIndex("longitude"));
        locationAccuracy          = c.getString(c.getColumnIndex("locationAccuracy"));
        beaconInfo                = c.getString(c.getColumnIndex("beaconInfo"));
        absenceReason             = c.getString(c.getColumnIndex("absenceReason"));
        try {
          hybridEventPayload = c.getString(c.getColumnIndex("hybridEventPayload"));
          String gpsRequired = c.getString(c.getColumnIndex("gpsRequired"));
          String beaconsRequired = c.getString(c.getColumnIndex("beaconsRequired"));
          boolean gpsBool = gpsRequired != null && gpsRequired.equals("true");
          boolean beaconBool = beaconsRequired != null && beaconsRequired.equals("true");
        } catch(Exception ex) {
          Dbg.e("CalendarItemV2" ,ex.getMessage());
        }
      } catch(Exception ex) {
        Dbg.e("CalendarItemV2 : CalendarItemV2() :",ex.getMessage());
      }
  }

  public String getHybridEventPayload() {
    return hybridEventPayload;
  }
  public String getScannedQr() {
    return scannedQr;
  }
  public void setScannedQr(String sq) {
    scannedQr = sq;
  }


  public String getCheckinStatus() {
    return checkinStatus;
  }
  public Date getCheckinTime() {
    return checkinTime;
  }
  public String getOtc() {
    return oneTimeCode;
  }
  public String getDeviceId() {
    return deviceId;
  }
  public String getIpAddress() {
    return ipAddress;
  }
  public String getPassword() {
    return password;
  }
  public String getPersonId() {
    return personId;
  }
  public String getCheckinType() {
    return checkinType;
  }
  public String getStud_email() {
    return studEmail;
  }
  public String getDeviceTime() {
    return deviceTime;
  }
  /**
   * The offline flag is returned as the raw column string, not parsed into a boolean.
   */
  public String getIsOffline() {
    return isOffline;
  }
  /**
   * Coordinates and accuracy are stored as text exactly as read, so callers must parse them
   * themselves.
   */
  public String getLatitude() {
    return latitude;
  }
  public String getLongitude() {
    return longitude;
  }
  public String getLocationAccuracy() {
    return locationAccuracy;
  }
  public String getBeaconInfo() {
    return beaconInfo;
  }
  public String getAbsenceReason() {
    return absenceReason;
  }
  public void setCheckinStatus(String checkinStatus) {
    this.checkinStatus = checkinStatus;
  }  
  public void setCheckinTime(Date checkinTime) {
    this.checkinTime = checkinTime;
  }
  public void setOtc(String oneTimeCode) {
    this.oneTimeCode = oneTimeCode;
  }
  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }
  public void setIpAddress(String ipAddress) {
    this.ipAddress = ipAddress;
  }
  public void setPassword(String password) {
    this.password = password;
  }
  public void setPersonId(String personId) {
    this.personId = personId;
  }
  public void setCheckinType(String checkinType) {
    this.checkinType = checkinType;
  }
  public void setStud_email(String studEmail) {
    this.studEmail = studEmail;
  }
  public void setDeviceTime(String deviceTime) {
    this.deviceTime = deviceTime;
  }
  public void setIsOffline(String isOffline) {
    this.isOffline = isOffline;
  }
  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }
  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }
  public void setLocationAccuracy(String locationAccuracy) {
    this.locationAccuracy = locationAccuracy;
  }
  public void setBeaconInfo(String beaconInfo) {
    this.beaconInfo = beaconInfo;
  }
  public void setAbsenceReason(String absenceReason) {
    this.absenceReason = absenceReason;
  }
  public void setHybridEventPayload(String hybridEventPayload) {
    this.hybridEventPayload = hybridEventPayload;
  }

  /**
   * Looks up the cached timetable entry by this item's event reference through the TTDataSelector
   * singleton. It overwrites the course, location and meeting fields with that entry's values;
   * check-in fields are not touched.
   */
  public void populateFieldsFromTTData() {    
    CalendarItem ci = TTDataSelector.INSTANCE.getCalItemByRef(getEventRef());

    // When no timetable entry matches, every field is left as it was.
    if(ci == null){
      return;
    }

    setCourseCode(ci.getCourseCode());
    setCourseName(ci.getCourseName());
    setLocAdd1(ci.getLocAdd1());
    setLocAdd2(ci.getLocAdd2());
    setLocAdd3(ci.getLocAdd3());
    setLocAdd4(ci.getLocAdd4());
    setLocCode(ci.getLocCode());
    setLocUrl(ci.getLocUrl());
    setLocAddPostCode(ci.getLocAddPostCode());
    setLocWorkTel(ci.getLocWorkTel());

    // The meeting flag is stored as a string, so a boolean true becomes "true" and false becomes
    // "false".
    setMeeting(String.valueOf((ci.isMeeting())));
    setMeetingURL(ci.getMeetingURL());
    setMeetingDescription(ci.getMeetingDescription());
  }

}
