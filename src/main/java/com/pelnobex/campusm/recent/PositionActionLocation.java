/*
 * Plain holder for one location's reference, description and image string, filled through setters;
 * each field starts null, and no setter checks the value it is given.
 */
package com.pelnobex.campusm.recent;

/**
 * A row of table positionActionLocation (locref, desc, img), read by DataHelper.getPositionActionLocationByLocRef.
 */
public class PositionActionLocation {
    private String locRef;
    private String desc;
    private String img;

    public String getLocRef() {
        return locRef;
    }

    public void setLocRef(String locRef) {
        this.locRef = locRef;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
