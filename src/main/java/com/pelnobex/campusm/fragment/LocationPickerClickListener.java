/*
 * Handles the picker's confirm click. When online, it reports the picker's address and params to
 * the pickup listener, if one is set, and then closes the picker with a back key event. When
 * offline, it only shows an alert and the picker stays open.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;

final class LocationPickerClickListener implements View.OnClickListener
{
    final LocationPicker picker;
    
    LocationPickerClickListener(final LocationPicker picker) {
        super();
        this.picker = picker;
    }
    
    @Override
    public final void onClick(final View view) {
        if (NetworkHelper.isNetworkConnected(this.picker.getActivity())) {
            // The listener is optional; when it is null the picker closes without reporting a
            // location.
            if (this.picker.pickupListener != null) {
                this.picker.pickupListener.onPickupLocation(this.picker.address, this.picker.params);
            }
            // Simulate a back press to close the picker
            this.picker.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        else {
            // Both the message and the OK label are localised through
            // DataHelper.getDatabaseString, as in the other dialogs here.
            new AlertDialog.Builder(this.picker.getActivity()).setMessage(DataHelper.getDatabaseString(this.picker.getString(R.string.lp_cannot_pick_location_when_offline))).setPositiveButton(DataHelper.getDatabaseString(this.picker.getString(R.string.lp_OK)), null).show();
        }
    }
}
