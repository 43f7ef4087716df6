/*
 * Groups the icon, title and subtitle views of one list row.
 */
package com.pelnobex.campusm.fragment;

import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

final class ItemViewHolder {

    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
}
