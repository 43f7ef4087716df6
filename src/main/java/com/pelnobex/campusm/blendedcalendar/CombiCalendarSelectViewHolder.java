/*
 * Holds the views of one row in the calendar selection list, looking up the colour swatch, check
 * icon, title, check frame and last-updated icon and text once per inflated row.
 * CalendarItemClickListener animates checkIcon through this holder and reads its adapter position
 * at click time.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

final class CombiCalendarSelectViewHolder extends RecyclerView.ViewHolder {

    public View          colourView;
    public ImageView     checkIcon;
    public TextView      title;
    public FrameLayout   checkFrame;
    public ImageView     lastUpdatedIcon;
    public TextView      lastUpdatedText;

    public CombiCalendarSelectViewHolder(View itemView) {

        super(itemView);

        colourView = itemView.findViewById(R.id.vColour);
        checkIcon = (ImageView) itemView.findViewById(R.id.ivCheck);
        title = (TextView) itemView.findViewById(R.id.tvTitle);
        checkFrame = (FrameLayout) itemView.findViewById(R.id.fvCheck);
        lastUpdatedText = (TextView) itemView.findViewById(R.id.tvLUD);
        lastUpdatedIcon = (ImageView) itemView.findViewById(R.id.ivLUD);
    }
}
