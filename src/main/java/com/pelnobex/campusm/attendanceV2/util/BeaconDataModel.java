package com.pelnobex.campusm.attendanceV2.util;

/**
 * One ranged beacon kept as check-in evidence; the proximity is the distance in metres as text.
 */
public class BeaconDataModel {
    /**
     * All four values are text and stay null until their setter runs; nothing here checks their
     * format.
     */
    private String uuid;
    private String majorNo;
    private String minorNo;
    /**
     * Distance in metres held as a string, so a reader must parse it before comparing distances.
     */
    private String proximity;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajorNo() {
        return majorNo;
    }

    public void setMajorNo(String majorNo) {
        this.majorNo = majorNo;
    }

    public String getMinorNo() {
        return minorNo;
    }

    public void setMinorNo(String minorNo) {
        this.minorNo = minorNo;
    }

    public String getProximity() {
        return proximity;
    }

    public void setProximity(String proximity) {
        this.proximity = proximity;
    }
}
