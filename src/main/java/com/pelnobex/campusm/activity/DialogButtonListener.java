/*
 * Dialog button handler whose behaviour is fixed by the action code given at construction. Code 0
 * logs the user out through the app; code 1 and every other code only dismiss the dialog.
 */
package com.pelnobex.campusm.activity;

import android.content.DialogInterface;

//Action 0 logs the user out; any other action dismisses the dialog.
final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int buttonAction;
    private final FragmentHolder holder;

    public DialogButtonListener(FragmentHolder activity, int action) {
        this.buttonAction = action;
        this.holder = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch(this.buttonAction){
            case(0):
                // This branch does not dismiss the dialog itself.
                this.holder.app.doLogout(this.holder);
                break;
            case(1):
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
