package com.pelnobex.campusm.attendanceV2;

/**
 * Descriptions of the insight hits of the attendance screen, logged with cmApp.INSIGHT_HIT_PAGE.
 * The page names are the ones the page itself logs through campusm://insight/log?des=.
 */
public class ATMV2Insights {
    /**
     * These names must match what the page logs itself, or its hits are counted under two names.
     */
    public static final String HIT_DESCRIPTION_ATMV2_CHECKIN_PAGE = "Attendance_Check-In";
    public static final String HIT_DESCRIPTION_ATMV2_HISTORY_PAGE = "Attendance_History";
    public static final String HIT_DESCRIPTION_ATMV2_HELP_PAGE = "Attendance_Help";
    public static final String HIT_DESCRIPTION_HIT_ATMV2_NOTIFICATION = "Attendance_Notification";
}
