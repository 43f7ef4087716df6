/*
 * Caches one entry row's three text views and icon, kept in the row's tag.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

final class ClassItemHolder {
   TextView title,subtitle,date;
   ImageView icon;
}
