/*
 * Mutable holder for one recently opened menu entry: each setter overwrites one field and each
 * getter returns it unchanged, with no checks, so the String fields stay null until set and date
 * stays 0. It implements Serializable, and every field is a String or a long, so an instance can
 * be written whole with Java serialization.
 */
package com.pelnobex.campusm.recent;

/**
 * A row of table RecentMenuItem (code, aekcode, sid, mapcode, locationcode, create_date, gridImage, desc, profileID, mcode),
 * read and written by RecentManager.
 */
public class RecentMenuItem implements java.io.Serializable {
    private String code;
    private String aekcode;
    private String sid;
    private String mapcode;
    private String locationCode;
    /**
     * Stays 0 until setDate is called; nothing here gives it a unit or range.
     */
    private long date;
    private String gridImage;
    private String desc;
    /**
     * Ties the entry to a profile, the same key that RecentProfile and RecentTouchPoint carry as
     * profileID.
     */
    private String profileID;
    /**
     * Its accessors are named getMCode and setMCode, with a capital M unlike the field.
     */
    private String mCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAekcode() {
        return aekcode;
    }

    public void setAekcode(String aekcode) {
        this.aekcode = aekcode;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getMapcode() {
        return mapcode;
    }

    public void setMapcode(String mapcode) {
        this.mapcode = mapcode;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getGridImage() {
        return gridImage;
    }

    public void setGridImage(String gridImage) {
        this.gridImage = gridImage;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getMCode() {
        return mCode;
    }

    public void setMCode(String mCode) {
        this.mCode = mCode;
    }
}
