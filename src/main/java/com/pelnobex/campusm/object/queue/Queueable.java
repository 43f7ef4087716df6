package com.pelnobex.campusm.object.queue;

import android.app.Notification;
import android.content.Context;

import java.util.HashMap;

/**
 * An item that UploadQueueService can send: where to, what, and what to do and show afterwards.
 */
public interface Queueable {

    /**
     * The address the compiled request is sent to.
     */
    String getServiceEndPoint(Context context);

    String compileRequest(Context context);

    String getHMac();

    /**
     * Judges the parsed response of this item's upload.
     */
    boolean wasResultSuccessful(HashMap result);

    /**
     * Called after the upload with its outcome and the parsed response, so the item can act on it.
     */
    void onPostUpload(Context context, boolean success, HashMap result);

    /**
     * The notification shown after a successful upload, or null for none.
     */
    QueueNotification getNotification(Context context);

    /**
     * One item's notification. Items of the same group type are shown together as one notification
     * with the grouped title, icon and the grouped messages joined; a lone item shows its stand-alone
     * notification.
     */
    class QueueNotification {
        private final int notificationGroupType;
        private final CharSequence groupedTitle;
        private final String groupedMessage;
        private final int groupNotificationIcon;
        private final Notification standAloneNotification;

        /**
         * Every field is fixed at construction. Items whose group types are equal are merged, so
         * each group type should stand for one kind of item.
         */
        public QueueNotification(int notificationGroupType, CharSequence groupedTitle, String groupedMessage,
                                 int groupNotificationIcon, Notification standAloneNotification) {
            this.notificationGroupType = notificationGroupType;
            this.groupedTitle = groupedTitle;
            this.groupedMessage = groupedMessage;
            this.groupNotificationIcon = groupNotificationIcon;
            this.standAloneNotification = standAloneNotification;
        }

        public int getNotificationGroupType() {
            return notificationGroupType;
        }

        public CharSequence getGroupedTitle() {
            return groupedTitle;
        }

        public String getGroupedMessage() {
            return groupedMessage;
        }

        public int getGroupNotificationIcon() {
            return groupNotificationIcon;
        }

        public Notification getStandAloneNotification() {
            return standAloneNotification;
        }
    }
}
