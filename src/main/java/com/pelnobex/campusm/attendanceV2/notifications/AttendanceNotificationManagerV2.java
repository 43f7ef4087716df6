/*
 * Schedules and cancels attendance reminder alarms, one for each event and each notification
 * template. The templates come from the profile's attendance config as a student list and a
 * lecturer list. The events come either from the attendance store or from a given collection, kept
 * only where the calendar name is the student or staff timetable. All alarms share one request
 * code, so reminder's data URI, built from the event reference, template index and screen type, is
 * the only thing that tells them apart. Cancelling rebuilds those same intents, so it needs the
 * same events and config that were used to set them.
 */
package com.pelnobex.campusm.attendanceV2.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnobex.campusm.attendanceV2.AttendanceV2Fragment;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.attendanceV2.util.TimetableDataJSONParser;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.CodeHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reminders of the attendance config's notification templates: for each event of the person's
 * student or staff timetable, one alarm per template at notificationPadding minutes before the
 * start, which AttendanceReminderReceiver turns into a notification that opens the attendance
 * screen.
 */
public class AttendanceNotificationManagerV2 {

    /**
     * Shared with AttendanceReminderReceiver, which posts to this channel only when students may
     * turn reminders off.
     */
    public static final String ATM2_CHANNEL_ID = "attendance_reminders";
    static final String ACTION_ATM2_REMINDER = "com.pelnobex.campusm.ATM2_REMINDER";
    /**
     * Pending intents match on action, data and component but not on extras, so with one request
     * code it is the data URI alone that stops one event's or template's alarm from replacing
     * another's.
     */
    static final int REQUEST_CODE = 7790;

    /**
     * The channel's visible name comes from the ATM2_PRODUCT_NAME preference, or "Attendance" when
     * that is unset.
     */
    public static void createATM2NotificationChannel(Context context) {
        String name = context.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).getString("ATM2_PRODUCT_NAME", "Attendance");
        NotificationChannel channel = new NotificationChannel(ATM2_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public static void deleteATM2NotificationChanne(Context context) {
        context.getSystemService(NotificationManager.class).deleteNotificationChannel(ATM2_CHANNEL_ID);
    }

    /** Sets the reminders of every event in the attendance store. */
    public static void setATM2NotificationReminders(Context context) {
        AttendanceV2DataHelper dataHelper = new AttendanceV2DataHelper(context);
        // The student events are copied into a new list of CalendarItem to fit setReminders'
        // parameter type.
        setReminders(context, new ArrayList<CalendarItem>(dataHelper.getAttendanceV2CheckinEventsList()), false);
        setReminders(context, dataHelper.getAttendanceV2CheckinEventsListForLecturer(), true);
    }

    /** Sets the reminders of those of the timetable's items that are on the student or staff timetable. */
    public static void setATM2NotificationReminders(Context context, Collection<CalendarItem> items) {
        // The same collection is filtered twice, by the student timetable name and by the staff
        // one, and each part gets its own templates and screen type.
        setReminders(context, ofTimetable(context, items, false), false);
        setReminders(context, ofTimetable(context, items, true), true);
    }

    public static void cancelV2Notifications(Context context) {
        AttendanceV2DataHelper dataHelper = new AttendanceV2DataHelper(context);
        cancel(context, new ArrayList<CalendarItem>(dataHelper.getAttendanceV2CheckinEventsList()), false);
        cancel(context, dataHelper.getAttendanceV2CheckinEventsListForLecturer(), true);
    }

    public static void cancelV2Notifications(Context context, Collection<CalendarItem> items) {
        cancel(context, ofTimetable(context, items, false), false);
        cancel(context, ofTimetable(context, items, true), true);
    }

    private static List<NotificationDataModel> templates(Context context, boolean lecturer) {
        cmApp app = (cmApp) context.getApplicationContext();
        String config = new AttendanceV2DataHelper(context).getConfigDataForATM2(app.profileId);
        NotificationJSONParser parser = new NotificationJSONParser();
        List<NotificationDataModel> templates = lecturer ? parser.extractNotificationSettingsForLecturer(config)
                : parser.extractNotificationSettingsForStudent(config);
        // A null result from the parser becomes an empty list, so the caller then sets or cancels
        // nothing.
        return templates == null ? new ArrayList<NotificationDataModel>() : templates;
    }

    private static List<CalendarItem> ofTimetable(Context context, Collection<CalendarItem> items, boolean lecturer) {
        cmApp app = (cmApp) context.getApplicationContext();
        String config = new AttendanceV2DataHelper(context).getConfigDataForATM2(app.profileId);
        TimetableDataJSONParser parser = new TimetableDataJSONParser();
        String calType = lecturer ? parser.getStaffTimetableName(config) : parser.getStudentTimetableName(config);
        List<CalendarItem> result = new ArrayList<>();
        for (CalendarItem item : items) {
            // The calendar name must match exactly, case included.
            if (calType.equals(item.getCalendarName())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * An exception anywhere in this block is logged and ends the pass, so events after the failing
     * one get no alarms.
     */
    private static void setReminders(Context context, List<CalendarItem> events, boolean lecturer) {
        try {
            List<NotificationDataModel> templates = templates(context, lecturer);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long now = System.currentTimeMillis();
            for (CalendarItem event : events) {
                // An event flagged as excluded, in any letter case, gets no reminders.
                if ("true".equalsIgnoreCase(event.getAttendanceExclude())) {
                    continue;
                }
                for (int i = 0; i < templates.size(); i++) {
                    NotificationDataModel template = templates.get(i);
                    // Padding is in minutes and is multiplied as a long: for an event at 10:00
                    // with padding 15, the reminder is 900000 ms earlier, at 09:45.
                    long time = event.getStart().getTime() - template.getNotificationPadding() * 60000L;
                    // A reminder whose time has passed is skipped, not fired at once: at 09:50
                    // nothing is set for a 10:00 event with padding 15.
                    if (time >= now) {
                        Intent intent = reminder(context, event, i, lecturer);
                        // Extras take no part in matching, so FLAG_UPDATE_CURRENT replaces the
                        // title and message when the same event and template are set again.
                        intent.putExtra("title", template.getNotificationTitle());
                        intent.putExtra("message", template.getNotificationMessage());
                        manager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    }
                }
            }
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceNotificationManagerV2 : setReminders : ");
        }
    }

    private static void cancel(Context context, List<CalendarItem> events, boolean lecturer) {
        try {
            // Indices run only up to the current template count, so an alarm set with a higher
            // index is not matched here.
            int count = templates(context, lecturer).size();
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (CalendarItem event : events) {
                for (int i = 0; i < count; i++) {
                    // AlarmManager.cancel matches on action, component and data, which this
                    // rebuilt intent repeats; the absent extras do not matter.
                    manager.cancel(PendingIntent.getBroadcast(context, REQUEST_CODE, reminder(context, event, i, lecturer),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
            }
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceNotificationManagerV2 : cancel : ");
        }
    }

    /** The alarm's intent; its data tells one event's template apart from the others. */
    private static Intent reminder(Context context, CalendarItem event, int template, boolean lecturer) {
        String type = lecturer ? AttendanceV2Fragment.EXTRA_SCREEN_TYPE_LECTURER : AttendanceV2Fragment.EXTRA_SCREEN_TYPE_STUDENT;
        Intent intent = new Intent(context, AttendanceReminderReceiver.class);
        intent.setAction(ACTION_ATM2_REMINDER);
        intent.setData(Uri.parse("atm2reminder://reminder?eventRef=" + Uri.encode(event.getEventRef()) + "&template=" + template + "&type=" + type));
        return intent;
    }
}
