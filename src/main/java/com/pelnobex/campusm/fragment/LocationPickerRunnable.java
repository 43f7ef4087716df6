/*
 * Runs one LocationPicker task chosen by mode. Mode 0 paints the map view light grey, modes 1 and
 * 2 resize the crosshairs to the map view's measured height and width, and any other mode
 * reverse-geocodes the picker's latLng. The geocoding branch posts its outcome to the picker's
 * handler: dispatch 8 with the address text when a match is found, or dispatch 12 when none is.
 */
package com.pelnobex.campusm.fragment;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;

import com.pelnobex.campusm.util.NetworkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class LocationPickerRunnable implements Runnable {
    public final int mode;
    final LocationPicker picker;

    public LocationPickerRunnable(LocationPicker locationPicker, int i) {
        this.mode = i;
        this.picker = locationPicker;
    }

    @Override
    public final void run() {
        int i = this.mode;
        LocationPicker locationPicker = this.picker;
        switch (i) {
            case 0:
                locationPicker.mapFragment.getView().setBackgroundColor(Color.LTGRAY);
                break;
            case 1:
                LocationPicker.resizeCrosshairs(locationPicker, locationPicker.mapFragment.getView().getMeasuredHeight(), locationPicker.mapFragment.getView().getMeasuredWidth());
                return;
            case 2:
                LocationPicker.resizeCrosshairs(locationPicker, locationPicker.mapFragment.getView().getMeasuredHeight(), locationPicker.mapFragment.getView().getMeasuredWidth());
                break;
            default:
                List arrayList = new ArrayList();
                // Geocoding is tried only when the network is connected; offline the list stays
                // empty and dispatch 12 follows.
                if (NetworkHelper.isNetworkConnected(locationPicker.getActivity())) {
                    Geocoder geocoder = new Geocoder(locationPicker.getActivity(), Locale.getDefault());
                    try {
                        // At most one result is requested; an IOException leaves the empty list in
                        // place.
                        arrayList = geocoder.getFromLocation(locationPicker.latLng.latitude, locationPicker.latLng.longitude, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // getFromLocation may return null, so both null and an empty list lead to dispatch
                // 12.
                if (arrayList != null && arrayList.size() > 0) {
                    locationPicker.address = (Address) arrayList.get(0);
                    // Three lines A, B and C become "A, B, C"; a max index of -1 means no lines
                    // and empty text.
                    int maxAddressLineIndex = locationPicker.address.getMaxAddressLineIndex();
                    StringBuilder sb = new StringBuilder();
                    // Lines 0 to maxIndex are joined with ", "
                    for (int i2 = 0; i2 <= maxAddressLineIndex; i2++) {
                        if (i2 == maxAddressLineIndex) {
                            sb.append(locationPicker.address.getAddressLine(i2));
                        } else {
                            sb.append(locationPicker.address.getAddressLine(i2) + ", ");
                        }
                    }
                    // The address keeps the picked coordinates rather than the geocoder's own.
                    locationPicker.address.setLatitude(locationPicker.latLng.latitude);
                    locationPicker.address.setLongitude(locationPicker.latLng.longitude);
                    locationPicker.handler.post(new DispatchRunnable2(8, this, sb.toString()));
                } else {
                    locationPicker.handler.post(new DispatchRunnable(this, 12));
                }
                return;
        }
    }
}
