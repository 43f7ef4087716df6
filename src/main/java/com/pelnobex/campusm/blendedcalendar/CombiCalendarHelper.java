/*
 * Static helpers for the blended calendar screens. They parse date strings that carry a time zone,
 * shift millisecond timestamps by the device zone's offset, and resolve each calendar type's
 * colour from the app's service details. They also find a type's index in the profile's root
 * calendar list, adapt a time format to the phone's 12/24-hour setting, and start the attendance
 * check-in fetch on a worker thread. Every colour lookup falls back to DEFAULTCOLOR when
 * "timetableColour" is missing, empty or can't be parsed. getCalendarColours and
 * getCalendarPositionForType both read the same root list, so their indexes line up while that
 * list is unchanged.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.format.DateFormat;

import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class CombiCalendarHelper {
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final long INCOMPLETE_PERIOD = 5 * 60 * 1000;
    public static final String PREF_SELECTED_CALENDARS = "_combiSelectedCalendars";
    /**
     * Preference key that the list fragment removes in onResume.
     */
    public static final String PREF_COMBI_ACTIVITY_PAUSED = "_combiCalActivityPaused";
    /**
     * Fallback colour for calendars without a usable colour. It is not final, so it can be
     * reassigned at runtime.
     */
    public static String DEFAULTCOLOR = "#cccccc";

    /**
     * Returns null instead of throwing when the string can't be parsed, after printing the stack
     * trace, so callers must check for null.
     */
    public static Date convertDateString(String date) {
        Date result = null;

        try {
            result = DateHelper.getCalFromStringIncludeTimeZone(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static long convertGMTTimestampToLocal(long date) {
        // Subtracts the offset in force at that instant, so daylight saving is included. For
        // example, with an offset of 3600000, a value of 1000000000 becomes 996400000.
        return date - TimeZone.getDefault().getOffset(date);
    }

    public static long convertLocalTimestampToGMT(long date) {
        // Adds the offset in force at the given instant. This undoes convertGMTTimestampToLocal
        // when both instants share the same offset.
        return date + TimeZone.getDefault().getOffset(date);
    }

    /**
     * A stored colour without a leading '#' gets one added, so "ff8800" becomes "#ff8800". A parse
     * failure is swallowed and falls through to the default colour.
     */
    public static int getCalendarColor(Context ctx, String calName){
        cmApp appInfo = (cmApp) ctx.getApplicationContext();
        Map serviceDetails = appInfo.getDetailsForService(calName);
        String rgb = "";
        if (serviceDetails.containsKey("timetableColour")) {
            rgb = (String) serviceDetails.get("timetableColour");

            if (rgb != null && !rgb.isEmpty()) {
                try {
                    String rgbInput = "";

                    if (!rgb.startsWith("#")) {
                        rgbInput += "#";
                    }

                    rgbInput += rgb;

                    return Color.parseColor(rgbInput);
                } catch (Exception e) {
                }
            }
        }

        return Color.parseColor(DEFAULTCOLOR);
    }

    /**
     * Returns one colour per root calendar entry, in the order getCalendarRootData gives them.
     * result[i] therefore matches the index from getCalendarPositionForType. A missing, null,
     * empty or unparseable colour is set to DEFAULTCOLOR rather than left as 0.
     */
    public static int[] getCalendarColours(Context ctx) {
        cmApp appInfo = (cmApp) ctx.getApplicationContext();
        ArrayList<CalendarRootPageData> rootItems = appInfo.getDataHelper().getCalendarRootData(appInfo.profileId);
        int[] result = new int[rootItems.size()];

        for (int i = 0; i < rootItems.size(); i++) {
            HashMap<String, String> serviceDetails = appInfo.getDetailsForService(rootItems.get(i).getCalType());
            if (serviceDetails.containsKey("timetableColour") && serviceDetails.get("timetableColour") != null) {
                String rgb = serviceDetails.get("timetableColour");

                if (!rgb.equals("")) {
                    try {
                        String rgbInput = "";

                        if (!serviceDetails.get("timetableColour").startsWith("#")) {
                            rgbInput += "#";
                        }

                        rgbInput += serviceDetails.get("timetableColour");

                        result[i] = Color.parseColor(rgbInput);
                    } catch (Exception e) {
                        result[i] = Color.parseColor(DEFAULTCOLOR);
                    }
                } else {
                    result[i] = Color.parseColor(DEFAULTCOLOR);
                }
            } else {
                result[i] = Color.parseColor(DEFAULTCOLOR);
            }
        }

        return result;
    }

    /**
     * Linear scan that returns the first index whose calendar type equals calendarType, or -1 when
     * none matches.
     */
    public static int getCalendarPositionForType(Context ctx, String calendarType) {
        cmApp appInfo = (cmApp) ctx.getApplicationContext();
        ArrayList<CalendarRootPageData> rootItems = appInfo.getDataHelper().getCalendarRootData(appInfo.profileId);
        for (int i = 0; i < rootItems.size(); i++) {
            if (rootItems.get(i).getCalType().equals(calendarType)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns 0 when the string can't be read, which looks the same as a real zero offset.
     */
    public static long getOffsetFromString(String date){
        long offset = 0;
        try {
            offset = DateHelper.getOffsetFromStringIncludingTimeZone(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return offset;
    }

    /**
     * Check if the format contains 24hr format and the user has set their phone to 12hr and adapt it if required
     * @return New date format string
     */
    public static String makeDateFormatStringTakeUser24hPref(Activity context, String formatString){
        // Only the exact "HH:mm" text is swapped, so "EEE HH:mm" becomes "EEE hh:mm a" on a
        // 12-hour phone. Other 24-hour patterns such as "H:mm" pass through unchanged.
        if(formatString.contains("HH:mm") && !DateFormat.is24HourFormat(context))
            return formatString.replace("HH:mm", "hh:mm a");
        return formatString;
    }

    /**
     * Gives the task the listener and a Handler on the activity's main looper. The worker thread
     * starts at once and no reference to it is kept.
     */
    public static void retrieveAttendanceCheckinItems(Activity context, OnUpdateListener updateListener, Date startDate, Date endDate) {
        cmApp appInfo = (cmApp) context.getApplication();
        Handler handler = new Handler(context.getMainLooper());
        new Thread(
                new AttendanceCheckinTask(appInfo, startDate, endDate, updateListener, handler)).start();
    }
}
