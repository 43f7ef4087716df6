/*
 * Holds the title text view of a day header row, which CalendarItemHolder fills with the header's
 * title and an accessibility id.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

final class HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView title;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.tvTitle);
    }
}
