/*
 * Holder that caches the title text view of a section header row.
 */
package com.pelnobex.councilm.fragment;

import com.pelnobex.campusm.control.TextView;

final class SectionHeaderHolder
{

    public TextView title;

    SectionHeaderHolder ()
    {
        super ();
    }
}
