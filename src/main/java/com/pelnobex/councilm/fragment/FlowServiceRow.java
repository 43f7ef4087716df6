/*
 * List row for one entry of a startup flow that shows its description and a push check box. Each
 * bind looks up the three views again and stores the holder as the tag. The check box container is
 * hidden when the flow's first service is on; otherwise it is shown unchecked with a new change
 * handler.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.councilm.object.FlowService;

final class FlowServiceRow extends ListEntryRowBase
{
    /**
     * Holds the views of whichever view this row bound most recently; every getView call assigns
     * it again.
     */
    FlowServiceHolder holder;
    final FlowServicesList list;
    FlowEntry entry;

    public FlowServiceRow (FlowServicesList flowserviceslist, FlowEntry flowentry)
    {
        super ();
        list = flowserviceslist;
        entry = flowentry;
    }

    @Override
    public final View getView (LayoutInflater layoutinflater, View view)
    {
        if (view == null)
        {
            holder = new FlowServiceHolder ();
            view = layoutinflater.inflate (R.layout.listitem_startupflow_item, null);
            ((TextView)view.findViewById (R.id.tvTitle)).setText (DataHelper.getDatabaseString (list.getString (R.string.lp_receive_notification)));
        } else
        {
            holder = (FlowServiceHolder)view.getTag ();
        }
        // These lookups run on both paths, so a recycled view's holder gets its fields refreshed
        // even if the holder was empty.
        holder.title = (TextView)view.findViewById (R.id.tvTitle);
        holder.checkBox = (CheckBox)view.findViewById (R.id.cbPush);
        holder.container = (LinearLayout)view.findViewById (R.id.llPushCheckbox);
        // Only element 0 of the flow's service list is read, so that list must be non-empty when
        // the row is bound.
        if (((FlowService)entry.getFlow ().getFlowServices ().get (0)).isOn ())
        {
            holder.container.setVisibility (View.GONE);
        } else
        {
            holder.container.setVisibility (View.VISIBLE);
            holder.checkBox.setChecked (false);
            holder.checkBox.setOnCheckedChangeListener (new CheckedChangeHandler (this, 2));
        }
        view.setTag (holder);
        // Whatever title the first inflation set is replaced here by the entry description.
        holder.title.setText (entry.getDescription ());
        return view;
    }

    @Override
    public final int getViewType ()
    {
        return 0;
    }

    public final FlowEntry getEntry ()
    {
        return entry;
    }
}
