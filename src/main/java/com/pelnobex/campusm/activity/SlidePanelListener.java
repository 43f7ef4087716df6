/*
 * Tracks a sliding side panel. Closing hides the back content from accessibility services, and
 * opening exposes it again. While the panel slides, passing 65% open swaps the toolbar title to
 * the app name after saving the current title, and dropping back below restores the saved title.
 * panelOpen makes each swap happen once per crossing rather than on every slide event.
 */
package com.pelnobex.campusm.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.pelnobex.campusm.keele.R;

//Basic listener to handle various slide panel events and handle the enabling/disabling
//of the side panel accessibility, and resetting the title on panel close.
final class SlidePanelListener implements SlidingPaneLayout.PanelSlideListener {
    private final FragmentHolder holder;
    /**
     * Keeps the last title that was neither empty nor the app name, so opening the panel while the
     * app name is showing does not overwrite it.
     */
    String savedTitle;
    boolean panelOpen;

    SlidePanelListener(FragmentHolder activity) {
        this.holder = activity;

        this.savedTitle = "";
        this.panelOpen = false;
    }

    public void onPanelClosed(View panel) {
        ((FrameLayout)this.holder.findViewById(R.id.fvBackContent)).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    public void onPanelOpened(View panel) {
        ((FrameLayout)this.holder.findViewById(R.id.fvBackContent)).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public void onPanelSlide(View panel, float offset) {
        FragmentHolder activity = this.holder;

        // For example, offsets 0.5, 0.7, 0.8 and 0.3 in turn switch to the app name at 0.7, do
        // nothing at 0.8, and restore the saved title at 0.3.
        if (offset >= 0.65d) {
            if (!this.panelOpen) {

                String currentTitle;
                if (activity.toolbar != null && activity.toolbar.getTitle() != null) {
                    currentTitle = activity.getSupportActionBar().getTitle().toString();
                } else {
                    currentTitle = "";
                }
                String appName = activity.app.appName;

                if (!currentTitle.equals(appName) && !currentTitle.equals("")) {
                    this.savedTitle = currentTitle;
                }
                FragmentHolder.setPanelTitle(activity, true,  activity.app.appName);
            }
            this.panelOpen = true;
        } else {
            if (this.panelOpen) {
                FragmentHolder.setPanelTitle(activity, false, this.savedTitle);
            }
            this.panelOpen = false;
        }
    }
}
