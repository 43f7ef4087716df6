/*
 * Handles both buttons of the dialog that AudioPermissionResultListener shows after a denied audio
 * request. Id 0 only dismisses, while any other id first opens the app settings through the
 * hosting FragmentHolder activity and then falls through to dismiss.
 */
package com.pelnobex.campusm.iaap;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class PermissionDialogClickListener implements DialogInterface.OnClickListener
{
    public final int buttonId;

    final AudioPermissionResultListener owner;
    public PermissionDialogClickListener(final AudioPermissionResultListener parent, final int buttonId)
    {
        this.buttonId = buttonId;
        owner = parent;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id)
    {
        switch(this.buttonId)
        {
            default:
                ((FragmentHolder) owner.owner.fragment.getActivity()).launchAppSettingsIntent();
                //fall through intentionally to close dialog.
            case 0:
                dialog.dismiss();
        }
    }
}
