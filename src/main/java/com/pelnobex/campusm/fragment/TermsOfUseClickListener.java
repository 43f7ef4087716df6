/*
 * Shows a TermsOfUseDialog through the Settings fragment's child fragment manager under the tag
 * _TERMSOFUSE, using the dialog theme for both style and theme, each time the view is clicked.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.dialog.TermsOfUseDialog;
import com.pelnobex.campusm.keele.R;

final class TermsOfUseClickListener implements View.OnClickListener {
    final Settings settings;

    TermsOfUseClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        DialogFragment termsOfUseDialog = new TermsOfUseDialog();
        termsOfUseDialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
        termsOfUseDialog.show(this.settings.getChildFragmentManager(), "_TERMSOFUSE");
    }
}
