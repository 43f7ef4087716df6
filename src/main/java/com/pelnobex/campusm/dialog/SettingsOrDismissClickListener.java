/*
 * Handles a dialog button: action 0 only dismisses, and any other action opens the app settings
 * through the FragmentHolder activity before dismissing.
 */
package com.pelnobex.campusm.dialog;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class SettingsOrDismissClickListener implements DialogInterface.OnClickListener
{
    public final int action;
    final ShareImagePermissionListener holder;
    
    public SettingsOrDismissClickListener(ShareImagePermissionListener holder, int action) {
        this.action = action;
        this.holder = holder;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch(this.action) {
            case 0:                
                dialogInterface.dismiss();
                break;
            default:                
                ((FragmentHolder)this.holder.clickListener.dialog.getActivity()).launchAppSettingsIntent();                
                dialogInterface.dismiss();                
                break;
        }
    }
}
