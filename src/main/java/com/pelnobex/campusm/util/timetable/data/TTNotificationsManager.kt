/*
 * Schedules and cancels attendance reminders for calendar items. For attendance v1, chosen when
 * the profile has the menu item "AM", each item gets up to two AlarmManager broadcasts to
 * CalendarReminderReceiver, told apart by the isSecondReminder flag in the intent data; for v2,
 * items are handed to AttendanceNotificationManagerV2. Creation reads the items through
 * TTDataSelector, so that data must be loaded first. Cancellation rebuilds the same intents that
 * creation used.
 */
package com.pelnobex.campusm.util.timetable.data

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.attendanceV2.notifications.AttendanceNotificationManagerV2
import com.pelnobex.campusm.calendar.CalendarItem
import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.receiver.CalendarReminderReceiver
import com.pelnobex.campusm.util.timetable.bucket.CalendarBucket
import java.util.Calendar
import java.util.Date

/**
 * Schedules and cancels attendance reminder notifications.
 */
object TTNotificationsManager {

    private val TAG = TTNotificationsManager::class.java.simpleName


    /**
     * PendingIntents match on action and data, so each item and flag gets its own alarm.
     * Rescheduling the same pair updates that PendingIntent, and AlarmManager replaces its earlier
     * alarm rather than adding a second one.
     */
    private fun setReminder(context: Context, item: CalendarItem, manager: AlarmManager,
                            triggerTime: Long, isSecondReminder: Boolean) {
        val i = Intent(context, CalendarReminderReceiver::class.java)
        i.data = Uri.parse("customReminder://reminder?" +
                "calType=${item.calendarName}&eventID=${item.eventRef}&isSecondReminder=$isSecondReminder")
        i.action = "com.pelnobex.campusm.CalendarRemind"
        val sender = PendingIntent.getBroadcast(context, 7788, i,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        manager.set(AlarmManager.RTC_WAKEUP, triggerTime, sender)
    }

    private fun isAttendanceV1Enabled(context: Context): Boolean {
        val app = context.applicationContext as cmApp
        return app.dh.haveMenuItemWithCode(app.profileId, "AM")
    }


    /**
     * Cancels the notifications of the given items
     */
    fun cancelNotificationsForGivenRange(context: Context, calItems: Collection<CalendarItem>) {
        // v1 takes precedence: when it is enabled, v2 notifications are not cancelled here even if
        // v2 is on.
        if (isAttendanceV1Enabled(context)) {

            Dbg.e(TAG+":cancelNotificationsForGivenRange", "cancelling the notifications for attendance v1 ");

            Dbg.d(TAG, "Cancelling the v1 notifications through end of week")
            if (isAttendanceV1Enabled(context)) {

                val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager


                // Both the first and the second reminder are cancelled for each item, whether or
                // not they were ever set.
                for (item in calItems) for (isSecondReminder in listOf(false, true)) {
                    val i = Intent(context, CalendarReminderReceiver::class.java)
                    // The same data as setReminder's, so each of the item's two alarms matches.
                    i.data = Uri.parse("customReminder://reminder?" +
                            "calType=${item.calendarName}&eventID=${item.eventRef}&isSecondReminder=$isSecondReminder")
                    i.action = "com.pelnobex.campusm.CalendarRemind"
                    val sender = PendingIntent.getBroadcast(context, 7788, i,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    Dbg.d(TAG, "cancelling V1 Notification for item: ${item.desc1} evnetRef: ${item.eventRef}")
                    // Cancelling an alarm that was never set has no effect.
                    manager.cancel(sender)
                }
            }
        } else {
            val app = context.applicationContext as cmApp
            if (app.ATM2_ENABLED) {
                Dbg.e(TAG+":cancelNotificationsForGivenRange", "cancelling the notifications for attendance v2 ");
                AttendanceNotificationManagerV2.cancelV2Notifications(context, calItems)
            }
        }
    }

    /**
     * Current day until end of week
     */
    fun createV1NotificationsThroughEndOfWeek(context: Context, calType: String) {

        if (!isAttendanceV1Enabled(context)) {
            return
        }

        val app = context.applicationContext as cmApp
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The defaults hold seconds as strings and are turned into milliseconds; for example "900"
        // becomes 900000 ms, 15 minutes before start. A missing or non-numeric value throws here.
        val reminderPadding = (app.defaults["reminderPadding"] as String).toInt() * 1000
        val secondReminderPadding = (app.defaults["secondReminderPadding"] as String).toInt() * 1000
        val now = Calendar.getInstance().time

        for (item in TTDataSelector.getEventsThroughEndOfWeekForCalType(calType)) {
            Dbg.d(TAG, "Setting V1 Notification")
            val location = app.dh.getLocationFromLocRef(app.profileId, item.locCode)

            // Only items at a location with a non-empty beaconUdid get reminders.
            if (location != null && location.containsKey("beaconUdid") &&
                    (location["beaconUdid"] as String).isNotEmpty()) {
                val reminderTime = Date(item.start.time - reminderPadding)
                val secondReminderTime = Date(item.start.time - secondReminderPadding)

                // Reminder times already in the past are skipped, and one equal to now is still
                // set. Example: with the item at 10:00, a 15 minute first padding and a 5 minute
                // second padding, at 09:50 only the 09:55 second reminder is set.
                if (reminderTime >= now) {
                    setReminder(context, item, manager, reminderTime.time, false)
                }
                if (secondReminderTime >= now) {
                    setReminder(context, item, manager, secondReminderTime.time, true)
                }
            }
        }
    }

    fun updateAttendanceNotifications(context: Context, bucket: CalendarBucket,
                                      calType: String, items:Collection<CalendarItem>) {
        val app = context.applicationContext as cmApp
        // Only v2 reminders are set here, from the given items; v1 reminders come from
        // createV1NotificationsThroughEndOfWeek.
        if (app.ATM2_ENABLED) {
            AttendanceNotificationManagerV2.setATM2NotificationReminders(context, items)
        }
    }
}
