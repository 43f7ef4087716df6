package com.pelnobex.campusm.calendar;

/**
 * One calendar view of the profile (table calendar: orderID, desc, calType), as listed by the
 * calendarViews reply and read back by DataHelper.getCalendarRootData.
 */
public class CalendarRootPageData {
    /**
     * Held as text: compared as strings, order "10" sorts before "2" unless parsed first.
     */
    private String order;
    private String desc;
    private String calType;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCalType() {
        return calType;
    }

    public void setCalType(String calType) {
        this.calType = calType;
    }
}
