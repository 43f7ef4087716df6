package com.pelnobex.campusm.recent;

/**
 * A row of table RecentProfile (profileID, create_date, desc), read and written by RecentManager.
 */
public class RecentProfile {
    private String profileID;
    /**
     * Maps to column create_date. LoginUserInput fills it with System.currentTimeMillis(), which
     * is milliseconds since the epoch.
     */
    private long date;
    private String desc;

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
