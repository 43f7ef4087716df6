/*
 * Row with a checkbox for receiving notifications, shown ticked. Toggling it goes to
 * CheckedChangeHandler index 0, which calls tickbox when ticked and, when unticked, switches the
 * service off and goes back.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class PushNotificationItem extends ListItemRow {
    final FlowServiceDetailForSchool school;

    public PushNotificationItem(FlowServiceDetailForSchool fragment) {
        super();
        this.school = fragment;
    }

    public final View getView(LayoutInflater inflater, View view) {
        ItemViewHolder holder;
        // Layout, text, checked state and listener are set only on first inflation, and a reused
        // view keeps whatever its holder already shows.
        if (view == null) {
            holder = new ItemViewHolder();
            view = inflater.inflate(R.layout.listitem_startupflow_item, null);
            ((TextView) view.findViewById(R.id.tvTitle)).setText(DataHelper.getDatabaseString(this.school.getString(R.string.lp_receive_notification)));
            CheckBox checkbox = view.findViewById(R.id.cbPush);
            holder.checkBox = checkbox;
            checkbox.setChecked(true);
            view.setTag(holder);
            holder.checkBox.setOnCheckedChangeListener(new CheckedChangeHandler(this, 0));
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        return view;
    }

    /**
     * View type 2, the highest of the three types the school detail adapter declares.
     */
    public final int getViewType() {
        return 2;
    }
}
