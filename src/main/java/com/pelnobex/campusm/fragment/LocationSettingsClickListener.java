/*
 * Handles the buttons of BrowserChromeClient's location-denied dialog. Action 0 only dismisses the
 * dialog; any other action first asks the activity to open the app settings, then dismisses.
 */
package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    public final int action;
    final BrowserChromeClient chromeClient;

    public LocationSettingsClickListener(BrowserChromeClient browserChromeClient, int i) {
        this.action = i;
        this.chromeClient = browserChromeClient;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                dialogInterface.dismiss();
                break;
            default:
                ((FragmentHolder) this.chromeClient.browser.getActivity()).launchAppSettingsIntent();
                dialogInterface.dismiss();
                break;
        }
    }
}
