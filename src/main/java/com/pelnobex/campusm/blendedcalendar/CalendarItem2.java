package com.pelnobex.campusm.blendedcalendar;

/**
 * A calendar (calendar view) as a row of the select sheet: its type, name, colour and whether
 * it is shown.
 */
public class CalendarItem2 {
    /**
     * Public and also returned by getCalendarType; type, name and colour are fixed at
     * construction.
     */
    public final String type;
    private final String name;
    private final int colour;
    private boolean selected;

    public CalendarItem2(String calType, String name, int colour, boolean selected) {
        this.type = calType;
        this.name = name;
        this.colour = colour;
        this.selected = selected;
    }

    public String getCalendarType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getColour() {
        return colour;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * selected is the only value that can change after construction.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
