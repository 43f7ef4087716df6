/*
 * Holder for a service row's title, its push check box and the layout that wraps that check box.
 */
package com.pelnobex.councilm.fragment;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pelnobex.campusm.control.TextView;

final class FlowServiceHolder
{

    public CheckBox checkBox;
    public LinearLayout container;
    public TextView title;

    FlowServiceHolder ()
    {
        super ();
    }
}
