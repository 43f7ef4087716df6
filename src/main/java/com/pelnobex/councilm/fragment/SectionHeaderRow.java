/*
 * Section header in the flow services list, added by LoadFlowsTask above the include group and the
 * do-not-include group. It inflates listitem_reportit_header, caches its title in a
 * SectionHeaderHolder tag and sets the header text on every bind.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

final class SectionHeaderRow extends ListEntryRowBase
{

    private String text;

    public SectionHeaderRow (String s)
    {
        text = s;
    }

    @Override
    public final View getView (LayoutInflater layoutinflater, View view)
    {
        View view2;
        SectionHeaderHolder sectionheaderholder;
        if (view == null)
        {
            sectionheaderholder = new SectionHeaderHolder ();
            view2 = layoutinflater.inflate (R.layout.listitem_reportit_header, null);
            sectionheaderholder.title = (TextView)view2.findViewById (R.id.tvTitle);
            view2.setTag (sectionheaderholder);
        } else
        {
            SectionHeaderHolder sectionheaderholder1 = (SectionHeaderHolder)view.getTag ();
            view2 = view;
            sectionheaderholder = sectionheaderholder1;
        }
        sectionheaderholder.title.setText (text);
        return view2;
    }

    @Override
    public final int getViewType ()
    {
        // Returns 1 so headers get a different type from FlowServiceRow, which returns 0.
        return 1;
    }
}
