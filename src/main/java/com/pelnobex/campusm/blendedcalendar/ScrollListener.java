/*
 * Accumulates vertical scroll distance into the details fragment's scrollY, adding each dy as it
 * arrives, then asks the fragment to update its shadow for the new offset.
 */
package com.pelnobex.campusm.blendedcalendar;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollListener extends RecyclerView.OnScrollListener {

    final CombiCalendarDetailsFragment fragment;

    ScrollListener(CombiCalendarDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        
        super.onScrolled(recyclerView, dx, dy);
        
        CombiCalendarDetailsFragment fragment = this.fragment;
        
        fragment.scrollY += dy;

        CombiCalendarDetailsFragment.updateShadow(fragment);
    }
}
