package com.pelnobex.campusm.util;

import android.content.DialogInterface;

/**
 * OnClickListener that simply dismisses a dialog, can be used as a positive button listener
 * or a negative button listener depending on the variant value
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int variant;

    public DismissDialogListener(int variant) {
        this.variant = variant;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both branches just dismiss, so the variant does not change behaviour.
        switch (this.variant) {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
