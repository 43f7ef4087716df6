/*
 * Dialog button handler whose payload type depends on the action code. Code 0 needs a String[] of
 * permissions and an activity that is a FragmentHolder; it dismisses the dialog and requests the
 * permissions with request code 125. Any other code needs a Spinner and opens it, leaving the
 * dialog as it is. A payload of the wrong type throws ClassCastException.
 */
package com.pelnobex.campusm.activity;

import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

//Action 0 dismisses the dialog and requests the supplied permissions;
//any other action opens the supplied Spinner.
final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final int buttonAction;
    private final AppCompatActivity activity;
    private final Object payload;

    public PermissionDialogClickListener(AppCompatActivity activity, Object payload, int action) {
        this.buttonAction = action;
        this.activity = activity;
        this.payload = payload;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch(this.buttonAction) {
            case(0):
                dialog.dismiss();
                ActivityCompat.requestPermissions((FragmentHolder)activity, (String[])payload, 125);
                break;
            default:
                ((Spinner)payload).performClick();
                break;
        }
    }
}
