/*
 * Field holder for one row's checkbox, icon and title views; code elsewhere fills and reads the
 * fields.
 */
package com.pelnobex.campusm.fragment;

import android.widget.CheckBox;
import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

final class ListItemHolder
{
    public CheckBox  checkBox;
    public ImageView icon;
    public TextView  title;
    
    ListItemHolder() {
        super();
    }
}
