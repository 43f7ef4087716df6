/*
 * Handles the buttons of a permission dialog for WebAppChromeClient. Opcodes 0 and 2 only close
 * the dialog. Opcode 1 and any unlisted opcode first launch the app settings intent through the
 * hosting FragmentHolder, then close the dialog.
 */
package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class PermissionDialogClickListener implements DialogInterface.OnClickListener {

    public final int opcode;
    final WebAppChromeClient host;

    public PermissionDialogClickListener(WebAppChromeClient host, int opcode) {

        this.opcode = opcode;
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (this.opcode) {

            case 1:
            default:
                ((FragmentHolder)host.app.getActivity()).launchAppSettingsIntent();
                dialog.dismiss();
                break;

            case 0:
            case 2:
                dialog.dismiss();
                break;
        }
    }
}
