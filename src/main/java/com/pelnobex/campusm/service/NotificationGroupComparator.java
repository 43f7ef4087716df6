/*
 * Orders queued notifications by group type, highest first, so that sorting places notifications
 * of the same group next to each other. Equal group types compare as 0.
 */
package com.pelnobex.campusm.service;

import com.pelnobex.campusm.object.queue.Queueable;

import java.util.Comparator;

final class NotificationGroupComparator implements Comparator {
  NotificationGroupComparator() {
  }

  public final int compare(Object lhs, Object rhs) {
    Queueable.QueueNotification firstNotification = (Queueable.QueueNotification)lhs;
    Queueable.QueueNotification secondNotification = (Queueable.QueueNotification)rhs;

    int first = firstNotification.getNotificationGroupType();
    int second = secondNotification.getNotificationGroupType();
    if (first > second) {
      return -1;
    }
    return first == second ? 0 : 1;
  }
}
