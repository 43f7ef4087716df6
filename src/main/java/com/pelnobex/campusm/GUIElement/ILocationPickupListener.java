package com.pelnobex.campusm.GUIElement;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Gets the place chosen on the location picker (fragment/LocationPicker), which receives it as a
 * Parcelable argument. It is only handed over within the running app, so nothing is written to
 * the parcel.
 */
public abstract class ILocationPickupListener implements Parcelable {

    public abstract void onPickupLocation(Address address, String callback);

    public abstract void onCancelLocationPickup(String callback);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
