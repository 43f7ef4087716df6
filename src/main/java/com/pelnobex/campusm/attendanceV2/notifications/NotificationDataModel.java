package com.pelnobex.campusm.attendanceV2.notifications;

/**
 * One reminder template of the attendance config: its title, message and how many minutes before
 * an event's start it is shown.
 */
public class NotificationDataModel {
    /**
     * Minutes before the event's start. setReminders multiplies this value by 60000 to get
     * milliseconds. A negative value puts the alarm after the start.
     */
    private int notificationPadding;
    private String notificationTitle;
    private String notificationMessage;

    public int getNotificationPadding() {
        return notificationPadding;
    }

    public void setNotificationPadding(int notificationPadding) {
        this.notificationPadding = notificationPadding;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }
}
