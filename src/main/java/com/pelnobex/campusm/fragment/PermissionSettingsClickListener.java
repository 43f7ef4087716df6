/*
 * Handles the dialog buttons for AudioPermissionListener. Opcode 0 only dismisses the dialog.
 * Every other opcode launches the app settings intent through the FragmentHolder reached via the
 * listener's chrome client, then dismisses.
 */
package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class PermissionSettingsClickListener implements DialogInterface.OnClickListener {

    public final int opcode;
    final AudioPermissionListener host;

    public PermissionSettingsClickListener(AudioPermissionListener host, int opcode) {

        this.opcode = opcode;
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (this.opcode) {

            default:
                ((FragmentHolder)this.host.chromeClient.app.getActivity()).launchAppSettingsIntent();
                dialog.dismiss();
                break;

            case 0:
                dialog.dismiss();
                break;
        }
    }
}
