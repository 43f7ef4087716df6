/*
 * Hides the suggestions panel of a GuideList when the dismiss view wired up in onCreateView is
 * tapped.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final GuideList guideList;

    DismissClickListener(GuideList guideList) {
        this.guideList = guideList;
    }

    @Override
    public final void onClick(View view) {
        GuideList.hideSuggestions(this.guideList);
    }
}
