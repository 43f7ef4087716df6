/*
 * Row with a push-notification check box for a FlowServicesDetail. On first inflation it titles
 * the row with the lp_receive_notification string, checks the box and attaches a
 * CheckedChangeHandler with code 1. A recycled view is returned unchanged.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class PushNotificationRow extends FlowItemRowBase
{
    final FlowServicesDetail detail;

    public PushNotificationRow (FlowServicesDetail flowservicesdetail)
    {
        super ();
        detail = flowservicesdetail;
    }

    @Override
    public final View getView (LayoutInflater layoutinflater, View view)
    {
        View view2;
        PushCheckboxHolder pushcheckboxholder;
        if (view == null)
        {
            pushcheckboxholder = new PushCheckboxHolder ();
            view2 = layoutinflater.inflate (R.layout.listitem_startupflow_item, null);
            ((TextView)view2.findViewById (R.id.tvTitle)).setText (DataHelper.getDatabaseString (detail.getString (R.string.lp_receive_notification)));
            pushcheckboxholder.checkBox = (CheckBox)view2.findViewById (R.id.cbPush);
            // The box is checked before the handler is attached, so this first setChecked call
            // does not reach the handler.
            pushcheckboxholder.checkBox.setChecked (true);
            view2.setTag (pushcheckboxholder);
            pushcheckboxholder.checkBox.setOnCheckedChangeListener (new CheckedChangeHandler (this, 1));
        } else
        {
            // Recycled views are not rebound, so the check box keeps whatever state it was left
            // in.
            view2 = view;
            pushcheckboxholder = (PushCheckboxHolder)view.getTag ();
        }
        return view2;
    }

    @Override
    public final int getViewType ()
    {
        // Type 2, distinct from AddressRow's 0 and FlowHeaderRow's 1 among the FlowItemRowBase
        // rows.
        return 2;
    }
}
