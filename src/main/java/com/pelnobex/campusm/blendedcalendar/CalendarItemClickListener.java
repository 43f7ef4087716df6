package com.pelnobex.campusm.blendedcalendar;

import android.view.View;

import java.util.ArrayList;

final class CalendarItemClickListener implements View.OnClickListener {

    final CombiCalendarSelectAdapter       listAdapter;
    final CombiCalendarSelectViewHolder    holder;

    CalendarItemClickListener(CombiCalendarSelectAdapter listAdapter, CombiCalendarSelectViewHolder holder) {
        this.listAdapter = listAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {

        ArrayList<CalendarItem2> items = listAdapter.sheet.calendarItems;

        // Read at click time to match the current order. It is NO_POSITION, -1, while the row is
        // being removed, so the click is ignored then.
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        CalendarItem2 item = items.get(position);

        // Only the model flag changes here. DoneClickListener persists it.
        item.setSelected(!item.isSelected());

        // Select fades in and straightens over 150 ms. Deselect fades out with a -30 degree tilt
        // over 100 ms.
        if (item.isSelected()) {
            holder.checkIcon.animate().setDuration(150L).alpha(1).rotation(0).start();
        } else {
            holder.checkIcon.animate().setDuration(100L).alpha(0).rotation(-30).start();
        }
    }
}
