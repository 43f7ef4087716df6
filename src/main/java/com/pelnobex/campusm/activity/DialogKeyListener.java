/*
 * Key listener for dialogs that lets every key, Back included, reach the dialog's default
 * handling.
 */
package com.pelnobex.campusm.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    //Never consumes the key event.
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
