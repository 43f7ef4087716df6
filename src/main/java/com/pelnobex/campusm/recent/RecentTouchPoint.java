/*
 * Plain holder for one recently visited touch point: which profile, which location reference, and
 * when. The setters overwrite without checks, the String fields start null and createDate starts
 * at 0.
 */
package com.pelnobex.campusm.recent;

/**
 * A row of table RecentTouchPoint (profileID, locRef, create_date), read and written by RecentManager.
 */
public class RecentTouchPoint {
    private String profileID;
    private String locRef;
    private long createDate;

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getLocRef() {
        return locRef;
    }

    public void setLocRef(String locRef) {
        this.locRef = locRef;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
