/*
 * Report-it list row that shows the description of one ReportItEntry and keeps the ReportProblem
 * for string lookup. It inflates listitem_reportit_item once, caches the title in a
 * ReportItemHolder tag and sets the description on every bind.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.councilm.object.ReportItEntry;

final class ReportItemRow extends ReportItRowBase
{
    final ReportProblem problem;
    private ReportItEntry entry;

    public ReportItemRow (ReportProblem reportproblem, ReportItEntry reportitentry)
    {
        super ();
        problem = reportproblem;
        entry = reportitentry;
    }

    @Override
    public final View getView (LayoutInflater layoutinflater, View view)
    {
        View view2;
        ReportItemHolder reportitemholder;
        if (view == null)
        {
            reportitemholder = new ReportItemHolder ();
            view2 = layoutinflater.inflate (R.layout.listitem_reportit_item, null);
            reportitemholder.title = (TextView)view2.findViewById (R.id.tvTitle);
            // This text is replaced by the entry description later in the same call, so the
            // description is what the row shows.
            reportitemholder.title.setText (DataHelper.getDatabaseString (problem.getString (R.string.lp_receive_notification)));
            view2.setTag (reportitemholder);
        } else
        {
            reportitemholder = (ReportItemHolder)view.getTag ();
            view2 = view;
        }
        reportitemholder.title.setText (entry.getDescription ());
        return view2;
    }

    @Override
    public final int getViewType ()
    {
        return 1;
    }

    /**
     * ReportItemClickListener reads this entry's type and link to choose an action.
     */
    public final ReportItEntry getEntry ()
    {
        return entry;
    }
}
