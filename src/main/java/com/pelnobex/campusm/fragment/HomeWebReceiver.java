/*
 * Broadcast receiver that forwards an event to the home web fragment, with the action chosen by
 * kind. Kind 0 sends a services update, kind 1 an attendance update, and any other kind pushes a
 * CampusM.page.setState message into the page.
 */
package com.pelnobex.campusm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HomeWebReceiver extends BroadcastReceiver
{
    public final int kind;
    final HomeWeb homeWeb;
    
    public HomeWebReceiver(final HomeWeb homeWeb, final int kind) {
        this.kind = kind;
        this.homeWeb = homeWeb;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        switch (this.kind) {
            default: {
                if (intent != null && intent.getBooleanExtra("sendATM2Data", false)) {
                    this.homeWeb.getClass();
                }
                // Every broadcast reaching the default kind ends in this setState call, whatever
                // its sendATM2Data extra holds.
                this.homeWeb.sendDataToWebview("CampusM.page.setState");
                return;
            }
            case 0: {
                this.homeWeb.sendServicesUpdate();
                return;
            }
            case 1: {
                this.homeWeb.sendAttendanceUpdate();
                return;
            }
        }
    }
}
