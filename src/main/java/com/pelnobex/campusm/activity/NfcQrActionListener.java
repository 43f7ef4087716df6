/*
 * Receives the actions parsed from an NFC tag or QR code and acts on how many are valid. One
 * action runs at once, several open a choice dialog, and none shows a message.
 */
package com.pelnobex.campusm.activity;

import android.app.AlertDialog;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.dialog.NFCQRMultipleChoiceDialog;
import com.pelnobex.campusm.object.ActionBroker;

import java.util.ArrayList;

final class NfcQrActionListener extends ActionBroker.OnActionParsedListener {

    final FragmentHolder holder;

    NfcQrActionListener(FragmentHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public final void onParsed(ArrayList arrValid)
    {
        Dbg.e("FRAGHOLDER", "NFC/QR Action");

        if (arrValid.size() == 1) {
            holder.performAction((ActionBroker.ActionInstance) arrValid.get(0));

        } else if (arrValid.size() > 1) {
            // The dialog is stored on the holder, and its selection listener is given this object,
            // which carries the holder.
            holder.nfcQrChoiceDialog = new NFCQRMultipleChoiceDialog();
            holder.nfcQrChoiceDialog.setItems(arrValid);
            holder.nfcQrChoiceDialog.setListener(new ActionSelectedListener(this));
            holder.nfcQrChoiceDialog.show(holder.getSupportFragmentManager(), "_NFCQRCHOICE");

        } else if (arrValid.size() == 0) {
            // The message text comes from startup data under doNotRunNonAppQRMsg, and the button
            // only closes the dialog.
            new AlertDialog.Builder(holder).setMessage(holder.app.startupData.get("doNotRunNonAppQRMsg")).setPositiveButton("OK", null).show();
            Dbg.e("FRAGHOLDER", "No items.");
        }
    }
}
