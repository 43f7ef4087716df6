package com.pelnobex.campusm.util;

import android.content.Intent;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.startup.Main;

/**
 * Logs failures to fetch dynamic link data. A dynamic link's link goes where the link of an NFC
 * tag or QR code goes: Main hands it to the home screen, which acts on it; when Main has already
 * gone on, a new start of Main takes it.
 */
final class DynamicLinkListener implements OnFailureListener, OnSuccessListener {
    private final Main main;

    DynamicLinkListener(Main main) {
        this.main = main;
    }

    @Override
    public void onFailure(Exception e) {
        Dbg.e("handleDynamicLinks", "error getting dynamic link data: " + e.toString());
    }

    @Override
    public void onSuccess(Object result) {
        PendingDynamicLinkData data = (PendingDynamicLinkData) result;
        // Main calls for the link twice (onCreate, onStart): it is taken once
        if(data != null && !data.getLink().toString().equals(main.nfcUrl)) {
            main.hasNfcNotification = true;
            main.nfcUrl = data.getLink().toString();
            if (main.isFinishing()) {
                // Main has already gone on: the link starts the app again, as NFCInboundBroker does
                main.startActivity(new Intent(main, Main.class).putExtra("nfcnotification", true).putExtra("nfcurl", main.nfcUrl));
            }
        }
    }
}
