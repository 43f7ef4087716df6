/*
 * Sets the final visibility of the GuideList suggestions panel after its 200 ms fade has run.
 * hideSuggestions posts it with mode 1 and showSuggestions with mode 0.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.view.View;

final class VisibilityRunnable implements Runnable {
    public final int mode;
    final GuideList guideList;

    public VisibilityRunnable(GuideList guideList, int mode) {
        this.mode = mode;
        this.guideList = guideList;
    }

    @Override
    public final void run() {
        // Mode 0 shows the suggestions, any other mode hides them
        switch (this.mode) {
            case 0:
                this.guideList.suggestionsLayout.setVisibility(View.VISIBLE);
                return;
            default:
                this.guideList.suggestionsLayout.setVisibility(View.GONE);
                return;
        }
    }
}
