/*
 * Holder that caches the title text view of a plain header row.
 */
package com.pelnobex.councilm.fragment;

import com.pelnobex.campusm.control.TextView;

final class PlainHeaderHolder
{

    public TextView title;

    PlainHeaderHolder ()
    {
        super ();
    }
}
