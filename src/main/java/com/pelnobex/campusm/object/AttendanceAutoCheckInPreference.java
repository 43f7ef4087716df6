/*
 * Stores one profile's automatic attendance check-in choice. It is read from a Cursor by column
 * name or built from a profile id and a value, and it is written back through toContentValues.
 */
package com.pelnobex.campusm.object;

import android.content.ContentValues;
import android.database.Cursor;

public class AttendanceAutoCheckInPreference {
    public static final String ENABLE_GENERAL_NOTIFICATION_PREFERENCE_KEY = "GENERAL_NOTIFICATION_SOUND";
    public static final String ENABLE_SOUND_PREFERENCE_KEY = "NOTIFICATION_SOUND";
    /**
     * The preference field holds one of these four values: -1 (not set), 0 (no), 1 (yes) or 2
     * (never).
     */
    public final static int PREFERENCE_NOT_SET = -1;
    public final static int PREFERENCE_NO = 0;
    public final static int PREFERENCE_YES = 1;
    public static final int PREFERENCE_NEVER = 2;  
    private int id = -1;
    private String profileId;
    private int preference = PREFERENCE_NOT_SET;

    public AttendanceAutoCheckInPreference(Cursor dbCursor) {
        id = dbCursor.getInt(dbCursor.getColumnIndex("_id"));
        profileId = dbCursor.getString(dbCursor.getColumnIndex("profileId"));
        preference = dbCursor.getInt(dbCursor.getColumnIndex("_autoPreference"));
    }
    
    public AttendanceAutoCheckInPreference(String profileId, int preference) {
        this.profileId = profileId;
        this.preference = preference;
    }

    public int getId() {
        return id;
    }
    
    public int getPreference() {
        return preference;
    }
    
    public String getProfileId() {
        return profileId;
    }
    
    /**
     * Tests for equality with the given value, not for an ordering, so
     * isPreference(PREFERENCE_YES) is true only when the stored value is 1.
     */
    public boolean isPreference(int threshold) {
        return preference == threshold ? true : false;
    }
    
    public void setId(int id) {
        this.id = id;
    }

    public void setPreference(int preference) {
        this.preference = preference;
    }
    
    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public ContentValues toContentValues() {
        ContentValues vals = new ContentValues();
        
        // An id below zero means there is no row yet, so _id is left out.
        if(id >= 0) {
            vals.put("_id", id);
        }
        vals.put("profileId", profileId);
        vals.put("_autoPreference", preference);
        
        return vals;
    }
}
