/*
 * Header row that inflates listitem_reportit_header and caches its title in a FlowHeaderHolder
 * stored as the view tag. It sets the text on every bind, so recycled views show the current
 * header.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

final class FlowHeaderRow extends FlowItemRowBase
{
    String text;

    public FlowHeaderRow (String s)
    {
        text = s;
    }

    @Override
    public final View getView (LayoutInflater layoutinflater, View view)
    {
        View view2;
        FlowHeaderHolder flowheaderholder;
        if (view == null)
        {
            flowheaderholder = new FlowHeaderHolder ();
            view2 = layoutinflater.inflate (R.layout.listitem_reportit_header, null);
            flowheaderholder.title = (TextView)view2.findViewById (R.id.tvTitle);
            view2.setTag (flowheaderholder);
        } else
        {
            FlowHeaderHolder flowheaderholder1 = (FlowHeaderHolder)view.getTag ();
            view2 = view;
            flowheaderholder = flowheaderholder1;
        }
        flowheaderholder.title.setText (text);
        return view2;
    }

    @Override
    public final int getViewType ()
    {
        // Returns 1, while AddressRow and PushNotificationRow, the other FlowItemRowBase rows,
        // return 0 and 2, so each layout reports its own type.
        return 1;
    }
}
