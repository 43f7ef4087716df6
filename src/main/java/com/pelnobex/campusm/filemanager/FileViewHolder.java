package com.pelnobex.campusm.filemanager;

import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

final class FileViewHolder {
    public ImageView iconView;
    public TextView subtitleView;
    public ImageView thumbnailView;
    public TextView titleView;

    FileViewHolder() {
    }
}
