/*
 * Dialog click handler that finishes the given Main activity on any button press, whichever button
 * was tapped and whichever dialog sent the click.
 */
package com.pelnobex.campusm.startup;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    final Main activity;

    public FinishOnClickListener(Main main, int i) {
        this.mode = i;
        this.activity = main;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
