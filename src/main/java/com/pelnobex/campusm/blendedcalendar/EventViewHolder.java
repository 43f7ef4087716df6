/*
 * Holds the views of a calendar event row, resolving the date, title, description, colour swatch,
 * check-in container and image, and meeting label once when the row is inflated.
 * CalendarItemHolder fills these in onBindViewHolder and, when check-ins are shown, hides or shows
 * llCheckInType and sets ivCheckInType.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

final class EventViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout llCheckInType;
    public ImageView ivCheckInType;
    public TextView  title;
    public TextView  date;
    public TextView  description;
    public View      colourView;
    public TextView  meetingText;

    public EventViewHolder(View itemView) {

        super(itemView);

        date = (TextView) itemView.findViewById(R.id.tvDate);
        title = (TextView) itemView.findViewById(R.id.tvTitle);
        description = (TextView) itemView.findViewById(R.id.tvDescription);
        colourView = itemView.findViewById(R.id.vColour);
        llCheckInType = (LinearLayout) itemView.findViewById(R.id.llCheckInType);
        ivCheckInType = (ImageView) itemView.findViewById(R.id.ivCheckInType);
        meetingText = (TextView) itemView.findViewById(R.id.meetingDescription);
    }
}
