/*
 * Click listener for the dialogs around the browser's location permission. Kind 0 answers the
 * request through the listener's callback with the origin and both flags false. Any other kind
 * opens the app's settings screen through the hosting FragmentHolder and then dismisses the
 * dialog.
 */
package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class SettingsDialogClickListener implements DialogInterface.OnClickListener
{
    public final int kind;
    final LocationPermissionListener2 listener;
    
    public SettingsDialogClickListener(final LocationPermissionListener2 listener, final int kind) {
        this.kind = kind;
        this.listener = listener;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.kind) {
            case 0: {
                // The origin is the one stored on LocationPermissionListener2 when the request
                // arrived.
                this.listener.callback.invoke(this.listener.origin, false, false);
                return;
            }
            default: {
                ((FragmentHolder)this.listener.chromeClient.browser.getActivity()).launchAppSettingsIntent();
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
