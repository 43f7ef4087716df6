/*
 * Holds the icon and title views of a search header row so a reused view can be refilled without
 * looking them up again.
 */
package com.pelnobex.campusm.fragment;

import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

final class SearchHeaderHolder
{
    ImageView icon;
    TextView  title;
    
    SearchHeaderHolder() {
        super();
    }
}
