/*
 * Item-click handler for the flow services list. When the clicked position in the list's
 * extraItems holds a FlowServiceRow, it puts that flow's native component and id into a Bundle and
 * asks the hosting FragmentHolder activity to navigate.
 */
package com.pelnobex.councilm.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;

final class FlowServicesClickListener implements AdapterView.OnItemClickListener
{

    final FlowServicesList list;

    FlowServicesClickListener (FlowServicesList flowserviceslist)
    {
        super ();
        list = flowserviceslist;
    }

    @Override
    public final void onItemClick (AdapterView adapterview, View view, int i, long l)
    {
        // Positions index into extraItems, so section header rows fail this check and clicks on
        // them do nothing.
        if (list.extraItems.get (i) instanceof FlowServiceRow)
        {
            FlowServiceRow flowservicerow = (FlowServiceRow)list.extraItems.get (i);
            String s = flowservicerow.getEntry ().getFlow ().getFlowId ();
            Bundle bundle = new Bundle ();
            bundle.putString ("flowcomponent", flowservicerow.getEntry ().getFlow ().getNativeComponent ());
            bundle.putString ("flowid", s);
            Dbg.d("flowID", flowservicerow.getEntry ().getFlow ().getNativeComponent ());
            // Component names are compared ignoring case. SCHOOLS goes to destination 35, JOBS
            // goes to 34 with isJob set to true, and any other value goes to 34 without that flag.
            if (flowservicerow.getEntry ().getFlow ().getNativeComponent ().equalsIgnoreCase("SCHOOLS")){
                ((FragmentHolder)list.getActivity ()).navigate (35, bundle);
            }else{
                if (flowservicerow.getEntry ().getFlow ().getNativeComponent ().equalsIgnoreCase("JOBS")){
                    bundle.putBoolean("isJob", true);
                    ((FragmentHolder)list.getActivity ()).navigate (34, bundle);
                }else{
                    ((FragmentHolder)list.getActivity ()).navigate (34, bundle);
                }
            }
        }
    }
}
