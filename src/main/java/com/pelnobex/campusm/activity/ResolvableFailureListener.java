/*
 * Failure handler for the location settings check. When the exception is resolvable, it starts the
 * resolution on the activity held by the owning LocationSettingsClickListener, and the result
 * comes back to that activity with request code 5003. Any other failure is ignored.
 */
package com.pelnobex.campusm.activity;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

//Simple OnFailureListener to handle resolvable failures calling location APIs.
final class ResolvableFailureListener implements OnFailureListener {
    private final LocationSettingsClickListener holderRef;

    ResolvableFailureListener(LocationSettingsClickListener denied) {
        this.holderRef = denied;
    }

    public final void onFailure(Exception e) {
        if (e instanceof ResolvableApiException) {
            try {
                ((ResolvableApiException) e).startResolutionForResult(this.holderRef.holder, 5003);
            } catch (IntentSender.SendIntentException sendEx) {

            }
        }
    }
}
