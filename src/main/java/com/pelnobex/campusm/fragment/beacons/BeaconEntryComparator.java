/*
 * Orders register entries by ascending priority. Within one priority it sorts by signal reading
 * when the first entry has a beacon, and by title, or else by name, when it has none. Both
 * arguments must be RegisterEntry objects.
 */
package com.pelnobex.campusm.fragment.beacons;

import java.util.Comparator;

final class BeaconEntryComparator implements Comparator<Object> {
   @Override
   public final int compare(Object item1, Object item2) {
      int result;
      //Compare priority first
      result = ((RegisterEntry)item1).getPriority() < ((RegisterEntry)item2).getPriority()?-1:1;
      if (((RegisterEntry)item1).getPriority() != ((RegisterEntry)item2).getPriority()) {
         return result;
      }

      //Sort according to rssi and title
      if (((RegisterEntry)item1).getBeacon() != null) {

         // Higher readings sort first: -60 against -80 gives -1, so the first entry comes before
         // the second. Equal readings give 0.
         int rssi1 = ((RegisterEntry)item1).getRssi();
         int rssi2 = ((RegisterEntry)item2).getRssi();
         if (rssi1 < rssi2) {
            result = 1;
         }
         else if (rssi1 == rssi2) {
            result = 0;
         }
         else {
            result = -1;
         }
      }
      else { //Room without beacon
         // Titles are compared only when both are non-null and non-empty, and names the same way;
         // otherwise the entries count as equal.
         if (((RegisterEntry)item1).getTitle() != null && ((RegisterEntry)item2).getTitle() != null && !((RegisterEntry)item1).getTitle().equals("") && !((RegisterEntry)item2).getTitle().equals("")) {
            return ((RegisterEntry)item1).getTitle().compareTo(((RegisterEntry)item2).getTitle());
         }
         else if (((RegisterEntry)item1).getName() != null && ((RegisterEntry)item2).getName() != null && !((RegisterEntry)item1).getName().equals("") && !((RegisterEntry)item2).getName().equals("")) {
            return ((RegisterEntry)item1).getName().compareTo(((RegisterEntry)item2).getName());
         }
         else {
            return 0;
         }
      }
      return result;
   }
}
