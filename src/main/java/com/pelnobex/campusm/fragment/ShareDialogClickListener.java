/*
 * Opens a ShareDialog as a child of the Settings fragment with the dialog theme and tag
 * _SHAREDIALOG. The skipToAction argument of 1 is put in the arguments bundle before show, so it
 * is in place when the dialog is created.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;
import android.view.View;

import com.pelnobex.campusm.dialog.ShareDialog;
import com.pelnobex.campusm.keele.R;

final class ShareDialogClickListener implements View.OnClickListener {
    final Settings settings;

    ShareDialogClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("skipToAction", 1);
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
        shareDialog.setArguments(bundle);
        shareDialog.show(this.settings.getChildFragmentManager(), "_SHAREDIALOG");
    }
}
