/*
 * Holds the icon, date and name views of one folder row.
 */
package com.pelnobex.campusm.filemanager;

import android.widget.ImageView;
import android.widget.TextView;

final class FolderViewHolder {
    public ImageView ivIcon;
    public TextView tvDate;
    public TextView tvFileName;

    FolderViewHolder() {
    }
}
