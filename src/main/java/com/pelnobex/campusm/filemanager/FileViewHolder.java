/*
 * Holds the views of one file row: icon, date, file name and an upload marker.
 */
package com.pelnobex.campusm.filemanager;

import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

final class FileViewHolder {
    public ImageView ivIcon;
    public TextView tvDate;
    public ImageView ivUpload;
    public TextView tvFileName;

    FileViewHolder() {
    }
}
