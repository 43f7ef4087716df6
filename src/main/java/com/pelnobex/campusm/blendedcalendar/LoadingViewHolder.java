/*
 * View holder for the loading row, which CalendarItemHolder creates for view type 3 and never
 * binds.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class LoadingViewHolder extends RecyclerView.ViewHolder {

    protected LoadingViewHolder() {
        super(null);
    }

    LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
