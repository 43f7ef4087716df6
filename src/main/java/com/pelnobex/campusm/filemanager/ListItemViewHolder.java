package com.pelnobex.campusm.filemanager;

import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

final class ListItemViewHolder {
    public ImageView iconView;
    public TextView subtitleView;
    public TextView titleView;

    ListItemViewHolder() {
    }
}
