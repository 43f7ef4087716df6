/*
 * Holder that caches the title text view of a report-it header row.
 */
package com.pelnobex.councilm.fragment;

import com.pelnobex.campusm.control.TextView;

final class ReportItHeaderHolder
{

    public TextView title;

    ReportItHeaderHolder ()
    {
        super ();
    }
}
