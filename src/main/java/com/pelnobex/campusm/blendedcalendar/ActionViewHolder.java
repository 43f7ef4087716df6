/*
 * Holds the title and divider views of an action row in the calendar details list, and tints the
 * title with the colour of the fragment that owns the adapter.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

public class ActionViewHolder extends RecyclerView.ViewHolder
{
    public TextView title;
    public View divider;

    public ActionViewHolder(CombiCalendarDetailsAdapter adapter, View itemView)
    {
        super(itemView);
        title = itemView.findViewById(R.id.tvTitle);
        divider = itemView.findViewById(R.id.vDivider);
        title.setTextColor(adapter.fragment.colour);
    }
}
