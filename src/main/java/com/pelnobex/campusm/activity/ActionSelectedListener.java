package com.pelnobex.campusm.activity;

import com.pelnobex.campusm.dialog.NFCQRMultipleChoiceDialog;
import com.pelnobex.campusm.object.ActionBroker;

//Simple listener to fire the action on the supplied action instance.
final class ActionSelectedListener extends NFCQRMultipleChoiceDialog.OnActionSelectedListener {
    private final NfcQrActionListener host;

    ActionSelectedListener(NfcQrActionListener host) {
        this.host = host;
    }

    public final void onActionSelected(ActionBroker.ActionInstance action) {
        // Delegates to the holder of the supplied NfcQrActionListener.
        this.host.holder.performAction(action);
    }
}
