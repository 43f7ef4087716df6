/*
 * Header row in the ReportItRowBase family. It inflates listitem_reportit_header, caches its title
 * in a PlainHeaderHolder tag and sets its text on each bind, so recycled views show the current
 * header.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

final class PlainHeaderRow extends ReportItRowBase
{

    private String text;

    PlainHeaderRow (String s)
    {
        text = s;
    }

    @Override
    public final View getView (LayoutInflater layoutinflater, View view)
    {
        View view2;
        PlainHeaderHolder plainheaderholder;
        if (view == null)
        {
            plainheaderholder = new PlainHeaderHolder ();
            view2 = layoutinflater.inflate (R.layout.listitem_reportit_header, null);
            plainheaderholder.title = (TextView)view2.findViewById (R.id.tvTitle);
            view2.setTag (plainheaderholder);
        } else
        {
            PlainHeaderHolder plainheaderholder1 = (PlainHeaderHolder)view.getTag ();
            view2 = view;
            plainheaderholder = plainheaderholder1;
        }
        plainheaderholder.title.setText (text);
        return view2;
    }

    @Override
    public final int getViewType ()
    {
        // Returns 0, while ReportItemRow, the other ReportItRowBase row, returns 1, so headers and
        // report items get different types.
        return 0;
    }
}
