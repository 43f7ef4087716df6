/*
 * Groups a profile's attendance check-ins with the time of its last update; the Cursor constructor
 * reads the id from the first column and the other fields by name.
 */
package com.pelnobex.campusm.object;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

public class AttendanceCheckinRef implements Serializable {
    private long id;
    private String profileID;
    private long lastUpdate;
    private ArrayList<AttendanceCheckin> checkins;
    
    public AttendanceCheckinRef() {
        // Both constructors start with an empty check-in list, so a Cursor load never fills
        // checkins; callers add them through getCheckins or setCheckins.
        setCheckins(new ArrayList<AttendanceCheckin>());
    }
    
    public AttendanceCheckinRef(Cursor dbCursor) {
        id = dbCursor.getLong(0);
        profileID = dbCursor.getString(dbCursor.getColumnIndex("_profileID"));
        setLastUpdate(dbCursor.getLong(dbCursor.getColumnIndex("_lastUpdate")));
        setCheckins(new ArrayList<AttendanceCheckin>());
    }

    public ArrayList<AttendanceCheckin> getCheckins() {
        return checkins;
    }

    public long getId() {
        return id;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setCheckins(ArrayList<AttendanceCheckin> checkins) {
        this.checkins = checkins;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }
}
