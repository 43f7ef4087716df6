package com.pelnobex.campusm.util.timetable.services;

import android.content.Context;

import com.pelnobex.campusm.blendedcalendar.OnUpdateListener;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.GenericTTServiceInterface;

import java.util.HashMap;

/**
 * Base for the timetable services. It holds the app, the profile type and the shared calendar-item
 * parsing.
 */
public abstract class TTService implements GenericTTServiceInterface {

    protected cmApp app;
    protected ProfileType profileType;
    protected OnUpdateListener onUpdateListener;


    public TTService(Context context, ProfileType type) {
        this.profileType = type;
        this.app = (cmApp) context.getApplicationContext();
    }

    /**
     * A new listener is created on every call, so listener instances are never shared.
     */
    @Override
    public OnUpdateListener getOnUpdateListener() {
        return new ToastUpdateListener(this);
    }

    /**
     * Sets the item's details from the given map.
     *
     * @param map The map that contains the details of the calendar item.
     * @param sourceName Passed on to the item together with the details.
     *
     * @return A calendar item containing the parsed data from the map.
     */
    protected CalendarItem parseCalendarItem(HashMap<String, String> map, String sourceName) {
        CalendarItem item = new CalendarItem();
        item.setCalendarItemDetails(map, sourceName);

        return item;
    }

    /**
     * Stays -1 unless a subclass records a status.
     */
    protected int statusCodeFromCalendar = -1;

    @Override
    public int statusCodeFromCalendar() {
        return statusCodeFromCalendar;
    }

    /**
     * The creator maps SSO, CMAUTH and OAUTH to their own services; every other type shares the
     * simple service.
     */
    public enum ProfileType {
        SSO_PROFILE,
        CMAUTH_PROFILE,
        OAUTH_PROFILE,
        LDAP_PROFILE,
        ANON_PROFILE,
        GUEST_PROFILE,
        COUNCIL_PROFILE,
        SIMPLE,
    }

}
