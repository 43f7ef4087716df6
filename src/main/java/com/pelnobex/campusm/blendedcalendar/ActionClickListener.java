/*
 * Click handler that forwards a tap to CombiCalendarDetailsFragment.performDetailAction, passing
 * the fragment held by the given adapter and the action type of the bound Action.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

    final CombiCalendarDetailsAdapter       holder;
    final CombiCalendarDetailsFragment.Action action;

    ActionClickListener(CombiCalendarDetailsAdapter holder, CombiCalendarDetailsFragment.Action action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        CombiCalendarDetailsFragment.performDetailAction(holder.fragment, action.getActionType());
    }
}
