/*
 * Dismisses the calendar selection sheet as soon as its collapsing view reports that it has
 * collapsed.
 */
package com.pelnobex.campusm.blendedcalendar;

import com.pelnobex.campusm.view.CollapsingView;

final class CollapseStateListener implements CollapsingView.CollapseListener {

    final CombiCalendarSelectSheet sheet;

    CollapseStateListener(CombiCalendarSelectSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onCollapse() {
        sheet.dismiss();
    }
}
