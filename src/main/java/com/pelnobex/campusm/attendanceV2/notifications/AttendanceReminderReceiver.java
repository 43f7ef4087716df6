/*
 * Turns a reminder alarm into a notification. It reads the event reference, template index and
 * screen type from the intent's data URI. For a student it first looks the event up in the
 * attendance store and drops the reminder if the check-in is already validated or unvalidated.
 * Otherwise it posts a notification whose tap opens FragmentHolder on the attendance screen,
 * carrying the screen type as notificationType.
 */
package com.pelnobex.campusm.attendanceV2.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.attendanceV2.AttendanceV2Fragment;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.calendar.CalendarItemV2;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;

/**
 * Shows an attendance reminder set by AttendanceNotificationManagerV2; tapping it opens the
 * attendance screen (FragmentHolder's launchCode AM2). A student is not reminded of an event
 * already checked in to.
 */
public class AttendanceReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // Without data or an eventRef, nothing is shown.
        if (data == null || data.getQueryParameter("eventRef") == null) {
            return;
        }
        String eventRef = data.getQueryParameter("eventRef");
        String type = data.getQueryParameter("type");
        AttendanceV2DataHelper dataHelper = new AttendanceV2DataHelper(context);
        // Any other type, lecturer or absent, skips the check-in check and always shows the
        // reminder.
        if (AttendanceV2Fragment.EXTRA_SCREEN_TYPE_STUDENT.equals(type)) {
            CalendarItemV2 event = dataHelper.getAttendanceV2CheckinEventByEventRef(eventRef);
            // An event missing from the store is still shown.
            if (event != null && ("validated".equals(event.getCheckinStatus()) || "unvalidated".equals(event.getCheckinStatus()))) {
                return;
            }
        }
        Intent launch = new Intent(context, FragmentHolder.class);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch.putExtra("launchCode", ActionBroker.MENU_OPTION_ATTENDANCEV2);
        launch.putExtra("notificationType", type);
        // One id serves as both the pending intent's request code and the notification id, so each
        // event and template pair gets its own tap target, and a repeat of the same pair replaces
        // its earlier notification.
        int id = (eventRef + data.getQueryParameter("template")).hashCode();
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The attendance channel is used only when students may disable reminders; otherwise the
        // app's default channel is used.
        String channel = dataHelper.canStudentDisableATM2Notifications() ? AttendanceNotificationManagerV2.ATM2_CHANNEL_ID
                : context.getString(R.string.default_notification_channel_id);
        Notification notification = new Notification.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(context).notify(id, notification);
    }
}
