/*
 * Logs the error code when the Google API client fails to connect, and changes no state.
 */
package com.pelnobex.campusm;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

final class GooglePlayConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        Dbg.e("GOOGLEPLAYSERVICES", "Failed to connect, reasoning: "+ result.getErrorCode());
    }
}
