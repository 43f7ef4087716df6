/*
 * Handles a failed location settings check. When the failure can be resolved by the user, it
 * registers a ResolutionResultListener on the activity and then opens the system resolution dialog
 * with the helper's request code.
 */
package com.pelnobex.campusm.iaap.iaap_geolocation;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.pelnobex.campusm.activity.FragmentHolder;

final class LocationSettingsFailureListener implements OnFailureListener {
    final IaapGeoLocationHelper helper;

    LocationSettingsFailureListener(IaapGeoLocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onFailure(Exception e) {
        // A failure that cannot be resolved is dropped, so no location updates start from this
        // check.
        if ((e instanceof ResolvableApiException)) {

            try {



                // The earlier listener is removed first, so repeated failures don't leave several
                // listeners that would each start updates on one result.
                if (helper.activityResultListener!=null){
                    FragmentHolder activity = (FragmentHolder)helper.activity;
                    activity.removeOnActivityResultListener(helper.activityResultListener);
                    helper.activityResultListener = null;
                }

                helper.activityResultListener = new ResolutionResultListener(this);
                FragmentHolder activity = (FragmentHolder)helper.activity;
                activity.addOnActivityResultListener(helper.activityResultListener);
                ResolvableApiException resolvable = (ResolvableApiException) e;
                // The dialog's outcome comes back through the activity's result handling to the
                // listener registered just above. That is why registration comes before this call.
                resolvable.startResolutionForResult(helper.activity,
                        IaapGeoLocationHelper.REQUEST_CODE_IAAP_LOCATION);
            } catch (IntentSender.SendIntentException sendEx) {
                // Ignore the error.
            }
        }
    }
}
