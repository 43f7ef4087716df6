/*
 * Holder that caches the title text view of a report item row.
 */
package com.pelnobex.councilm.fragment;

import com.pelnobex.campusm.control.TextView;

final class ReportItemHolder
{

    TextView title;

    ReportItemHolder ()
    {
        super ();
    }
}
