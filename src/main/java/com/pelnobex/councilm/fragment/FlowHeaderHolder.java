/*
 * Holder that caches the title text view of an inflated header row.
 */
package com.pelnobex.councilm.fragment;

import com.pelnobex.campusm.control.TextView;

final class FlowHeaderHolder
{

    public TextView title;

    FlowHeaderHolder ()
    {
        super ();
    }
}
