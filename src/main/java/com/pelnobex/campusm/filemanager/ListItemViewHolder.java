/*
 * Holds the icon, date and name views of one list row, with no upload marker.
 */
package com.pelnobex.campusm.filemanager;

import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

final class ListItemViewHolder {
    public ImageView ivIcon;
    public TextView tvDate;
    public TextView tvFileName;

    ListItemViewHolder() {
    }
}
