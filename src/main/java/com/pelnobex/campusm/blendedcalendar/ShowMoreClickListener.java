/*
 * Toggles the details description between clamped and full height, using the button's current
 * label as the state.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ShowMoreClickListener implements View.OnClickListener {

    final CombiCalendarDetailsFragment fragment;

    ShowMoreClickListener(CombiCalendarDetailsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        CombiCalendarDetailsFragment fragment = this.fragment;
        String showMore = DataHelper.getDatabaseString(fragment.getString(R.string.lp_eventdesc_showmore));
        CharSequence showMoreTxt = fragment.showMoreView.getText();
        // The label is compared with the localized show-more string: if equal, the description
        // expands to unlimited lines and the label becomes show less; any other label collapses it
        // back to 15 lines.
        if(showMoreTxt.equals(showMore)){
            fragment.descriptionView.setMaxLines(Integer.MAX_VALUE);
            fragment.showMoreView.setText(DataHelper.getDatabaseString(fragment.getString(R.string.lp_eventdesc_showless)));
        }else{
            fragment.descriptionView.setMaxLines(15);
            fragment.showMoreView.setText(DataHelper.getDatabaseString(fragment.getString(R.string.lp_eventdesc_showmore)));
        }
    }
}
