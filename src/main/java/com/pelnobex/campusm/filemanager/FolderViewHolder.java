package com.pelnobex.campusm.filemanager;

import android.widget.ImageView;
import android.widget.TextView;

final class FolderViewHolder {
    public ImageView iconView;
    public TextView subtitleView;
    public TextView titleView;

    FolderViewHolder() {
    }
}
