/*
 * Header row for report-it lists that inflates listitem_reportit_header and caches its title in a
 * ReportItHeaderHolder tag. Unlike the other header rows, it also inflates a new view when a
 * recycled view carries no holder.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

final class ReportItHeaderRow extends ListItemRow
{
    String text;

    public ReportItHeaderRow (String s)
    {
        text = s;
    }

    @Override
    public final View getView (LayoutInflater layoutinflater, View view)
    {
        View view2;
        ReportItHeaderHolder reportitheaderholder;
        if (view == null)
        {
            reportitheaderholder = new ReportItHeaderHolder ();
            view2 = layoutinflater.inflate (R.layout.listitem_reportit_header, null);
            reportitheaderholder.title = (TextView)view2.findViewById (R.id.tvTitle);
            view2.setTag (reportitheaderholder);
        } else
        {
            ReportItHeaderHolder reportitheaderholder1 = (ReportItHeaderHolder)view.getTag ();
            // SchoolAddressRow, the other ListItemRow, never sets a tag, so a view it inflated
            // arrives here with a null holder and is replaced instead of reused.
            if (reportitheaderholder1 == null)
            {
                reportitheaderholder = new ReportItHeaderHolder ();
                view2 = layoutinflater.inflate (R.layout.listitem_reportit_header, null);
                reportitheaderholder.title = (TextView)view2.findViewById (R.id.tvTitle);
                view2.setTag (reportitheaderholder);
            } else
            {
                reportitheaderholder = reportitheaderholder1;
                view2 = view;
            }
        }
        reportitheaderholder.title.setText (text);
        return view2;
    }

    @Override
    public final int getViewType ()
    {
        // Returns 1, while SchoolAddressRow returns 0.
        return 1;
    }
}
