/*
 * Click handler for a DetailItem row: only the first entry of the item's action list is run, via
 * performDetailAction on the adapter's fragment, using that Action's type.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;

final class DetailItemClickListener implements View.OnClickListener {

    final CombiCalendarDetailsAdapter holder;
    final DetailItem                  item;

    DetailItemClickListener(CombiCalendarDetailsAdapter holder, DetailItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        CombiCalendarDetailsFragment.performDetailAction(holder.fragment, ((CombiCalendarDetailsFragment.Action) item.getActions().get(0)).getActionType());
    }
}
