/*
 * Holds one student's check-in row for an event, read from a Cursor at its current position. The
 * columns read are eventRef, stud_email, firstName, lastName, personId and checkin_status.
 */
package com.pelnobex.campusm.attendanceV2;

import android.database.Cursor;

import com.pelnobex.campusm.util.CodeHelpers;

public class AttendanceV2Student {

    String eventRef;
    String email;
    String firstName;
    String lastName;
    String personId;
    String status;

    /**
     * The cursor must already be positioned on a row. Fields are read in order. If reading a
     * column throws, for example when getColumnIndex returns -1 for a missing column, the error is
     * logged. Fields read before that column keep their values, and the rest stay null.
     */
    public AttendanceV2Student(Cursor cursor) {
        super();

        try {
            this.eventRef = cursor.getString(cursor.getColumnIndex("eventRef"));
            this.email = cursor.getString(cursor.getColumnIndex("stud_email"));
            this.firstName = cursor.getString(cursor.getColumnIndex("firstName"));
            this.lastName = cursor.getString(cursor.getColumnIndex("lastName"));
            this.personId = cursor.getString(cursor.getColumnIndex("personId"));
            this.status = cursor.getString(cursor.getColumnIndex("checkin_status"));
        } catch (Exception e){
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceV2Student : AttendanceV2Student() : ");
        }
    }

    public String getEventRef() {
        return eventRef;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPersonId() {
        return personId;
    }

    public String getStatus() {
        return status;
    }

    public void setEventRef(String eventRef) {
        this.eventRef = eventRef;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
