package com.pelnobex.campusm.attendanceV2;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.attendanceV2.notifications.AttendanceNotificationManagerV2;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.timetable.main.TTMain;

/**
 * Static helpers that turn ATM2 on with new config, or turn it off and wipe its data.
 */
public class AttendanceV2SettingsManager {

    public static void setAttendanceV2Data(cmApp app, AttendanceV2DataHelper dataHelper, String configData){
        try {
            // The flag is set before storing, so it stays true even when a later step throws and
            // is only logged.
            app.ATM2_ENABLED = true;
            /*
             * Cancel existing ATM2 notifications if config data was already stored,
             * store the latest ATM2 config data and
             * set the ATM2 notification reminders
             * */
            if (dataHelper.getConfigDataForATM2(app.profileId) != null) {
                // Old reminders are cancelled only when config existed, before new ones are
                // scheduled, so reminders are not duplicated.
                AttendanceNotificationManagerV2.cancelV2Notifications(app);
            }
            dataHelper.updateAttendanceV2ConfigData(configData);
            // The config's timetables are refreshed as at startup, so the reminders and the
            // attendance screen (student or lecturer) have the person's events.
            TTMain.INSTANCE.timeTableStartupRefresh(app);
            AttendanceNotificationManagerV2.setATM2NotificationReminders(app);
            //if student can disable ATM2 notifications
            if (dataHelper.canStudentDisableATM2Notifications()) {
                AttendanceNotificationManagerV2.createATM2NotificationChannel(app);
            } else {
                AttendanceNotificationManagerV2.deleteATM2NotificationChanne(app);
            }
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceV2SettingsManager : setAttendanceV2Data : ");
        }
    }

    public static void disableAndClearAttendanceV2Data(cmApp app){
        try {
            /*clear the stored ATM2 product data */
            app.ATM2_ENABLED = false;
            // Removes the same keys that setScreenTitle reads for its default title.
            SharedPreferences.Editor editor = app.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).edit();
            editor.remove("ATM2_PRODUCT_ID");
            editor.remove("ATM2_PRODUCT_NAME");
            editor.apply();
            //delete all previous attendance checkins notifications
            AttendanceNotificationManagerV2.cancelV2Notifications(app);
            //delete all stored attendance data
            app.dh.deleteAttendanceV2Data();
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceV2SettingsManager : disableAttendanceV2 : ");
        }
    }
}
