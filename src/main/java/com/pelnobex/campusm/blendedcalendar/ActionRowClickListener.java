/*
 * Click handler for an ActionItem row: a tap calls performDetailAction on the adapter's fragment
 * with the item's code, which ActionItem fixes at 5.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;

final class ActionRowClickListener implements View.OnClickListener {

    final CombiCalendarDetailsAdapter holder;
    final ActionItem item;

    ActionRowClickListener(CombiCalendarDetailsAdapter holder, ActionItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        CombiCalendarDetailsFragment.performDetailAction(holder.fragment, item.getCode());
    }
}
