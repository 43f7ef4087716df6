/*
 * Holds the title, description, action-button container and divider of a detail row so the adapter
 * can bind them without looking them up again; the title takes the owning fragment's colour once,
 * at creation.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

public class DetailViewHolder extends RecyclerView.ViewHolder
{
    public TextView title, description;
    public LinearLayout actions;
    public View divider;

    public DetailViewHolder(CombiCalendarDetailsAdapter adapter, View itemView)
    {
        super(itemView);
        title = itemView.findViewById(R.id.tvTitle);
        description = itemView.findViewById(R.id.tvDescription);
        actions = itemView.findViewById(R.id.llActions);
        divider = itemView.findViewById(R.id.vDivider);

        title.setTextColor(adapter.fragment.colour);
    }
}
