/*
 * Tracks in cmApp.googleApiClientConnected whether the Google API client is connected, setting it
 * on connect and clearing it on suspension; failures are not recorded here.
 */
package com.pelnobex.campusm;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

final class GoogleApiConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final cmApp app;

    GoogleApiConnectionCallbacks(cmApp cmApp) {
        this.app = cmApp;
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        this.app.googleApiClientConnected = true;
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        this.app.googleApiClientConnected = false;
    }
}
