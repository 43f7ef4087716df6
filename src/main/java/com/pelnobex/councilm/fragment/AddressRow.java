/*
 * List row that shows one address string with a change-address button. A new view is inflated and
 * tagged with an AddressHolder, while a recycled view gives back its holder through its tag.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

final class AddressRow extends FlowItemRowBase
{
    final FlowServicesDetail detail;
    String text;

    public AddressRow (FlowServicesDetail flowservicesdetail, String s)
    {
        super ();
        detail = flowservicesdetail;
        text = s;
    }

    @Override
    public final View getView (LayoutInflater layoutinflater, View view)
    {
        View view2;
        AddressHolder addressholder;
        if (view == null)
        {
            addressholder = new AddressHolder ();
            view2 = layoutinflater.inflate (R.layout.listitem_report_address, null);
            addressholder.address = (TextView)view2.findViewById (R.id.tvAddress);
            ((Button)view2.findViewById (R.id.bChangeAddress)).setOnClickListener (new SwitchClickListener (this, 2));
            view2.setTag (addressholder);
        } else
        {
            AddressHolder addressholder1 = (AddressHolder)view.getTag ();
            view2 = view;
            addressholder = addressholder1;
        }
        // The text is set on both paths, so a recycled view shows this row's address and not the
        // one it was inflated for.
        addressholder.address.setText (text);
        return view2;
    }

    @Override
    public final int getViewType ()
    {
        return 0;
    }
}
