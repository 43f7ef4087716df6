/*
 * Holds one row of the register list: a class or room with its texts, sort priority, optional
 * detected beacon and signal reading, and an optional calendar item used for reminders.
 * BeaconEntryComparator sorts entries on priority, rssi, title and name. matches decides whether
 * two entries count as duplicates, and checked selects the fuller row layout in the adapter.
 */
package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.calendar.CalendarItem;

import org.altbeacon.beacon.Beacon;

final class RegisterEntry {
   private String code;
   private String title;
   private String subtitle;
   private String name;
   private String dateText;
   /**
    * -1 means no timestamp has been set.
    */
   private long timestamp = -1;
   private String note = "";
   int priority;

   private Beacon beacon; //Reference to the detected beacon
   private int rssi = 9999; //Default no reading

   private String uniqueId; //Unique id

   private double locationX;
   private double locationY;

   private CalendarItem calendarItem;

   /**
    * Set by markChecked; when true, the adapter shows the title, date and building icon.
    */
   boolean checked = false;

   /**
    * Construct class item
    */
   public RegisterEntry(String code,String title, String subtitle,String name, String dateText, int priority, Beacon beacon, String uniqueId) {
      this.code = code;
      this.title = title;
      this.subtitle = subtitle;
      this.name = name;
      this.dateText = dateText;
      this.priority = priority;
      this.beacon = beacon;
      this.uniqueId = uniqueId;
      // With a beacon, its current reading replaces the default; without one, rssi stays at 9999.
      if (beacon != null) {
         this.rssi = beacon.getRssi();
      }
   }

   /**
    * Check if the item same that of toCompare
    * @return true if duplicate
    */
   public final boolean matches(RegisterEntry toCompare) {
      // An id on toCompare decides alone, so a null id on this entry gives false. Without an id,
      // an entry with a non-empty title or subtitle is never a duplicate, and other entries
      // compare by name; toCompare's title, subtitle and name must then be non-null. Example: ids
      // A and A give true, and no id with title Maths gives false even when the names are equal.
      if (toCompare.uniqueId != null) {
         return toCompare.uniqueId.equals(this.uniqueId);
      }
      else if (!toCompare.title.equals("") || !toCompare.subtitle.equals("")) {
         return false;
      }
      return toCompare.name.equals(this.name);
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final Beacon getBeacon() {
      return this.beacon;
   }

   public final int getRssi() {
      return this.rssi;
   }

   public final String getCode() {
      return this.code;
   }

   public final CalendarItem getCalendarItem() {
      return this.calendarItem;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getDateText() {
      return this.dateText;
   }

   public final String getUniqueId() {
      return this.uniqueId;
   }

   public final String getNote() {
      return this.note;
   }

   public final double getLocationX() {
      return this.locationX;
   }

   public final double getLocationY() {
      return this.locationY;
   }

   public final int getPriority() {
      return this.priority;
   }

   public final String getName() {
      return this.name;
   }

   public final void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public final void setRssi(int rssi) {
      this.rssi = rssi;
   }

   public final void setCalendarItem(CalendarItem calendarItem) {
      this.calendarItem = calendarItem;
   }

   public final void setNote(String note) {
      this.note = note;
   }

   public final void setLocationX(double locationX) {
      this.locationX = locationX;
   }

   public final void setLocationY(double locationY) {
      this.locationY = locationY;
   }

   public final void markChecked() {
      this.checked = true;
   }
}
