/*
 * Answers a web page's location request once the permission prompt resolves. On grant it runs the
 * supplied success runnable. On denial it stops GPS and calls the page's named JavaScript callback
 * with "error" and a JSON object of type "permission".
 */
package com.pelnobex.campusm.activity;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.pelnobex.campusm.fragment.PostActionBrokerInterface;
import com.pelnobex.campusm.fragment.map.OnLocationPermissionGrantedListener;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.LocationHelper;

//Listener to fulfil/deny map location request via JS.
final class LocationPermissionListener extends OnLocationPermissionGrantedListener {
    private final FragmentHolder holder;
    private final Runnable successRunnable;
    private final String callbackName;
    private final Fragment fragment;

    LocationPermissionListener(FragmentHolder activity, Runnable successRunnable,
                               String callbackName, Fragment fragment) {
        this.holder = activity;
        this.successRunnable = successRunnable;
        this.callbackName = callbackName;
        this.fragment = fragment;
    }

    public final void onPermissionDenied() {
        LocationHelper.stopGPS(holder);

        JsonObject json = new JsonObject();
        json.addProperty("errorType", "permission");
        json.addProperty("errorDescription", DataHelper.getDatabaseString(
                "User has not granted location permission."));

        // With callback cb, the message is
        // javascript:cb("error",{"errorType":"permission","errorDescription":...}). It is
        // delivered by loading it into the fragment, which must implement
        // PostActionBrokerInterface; with no fragment, nothing is sent.
        final String returnMessage = "javascript:" + callbackName + "(\"error\"," + json.toString() + ")";

        if (this.fragment != null) {
            ((PostActionBrokerInterface) this.fragment).loadData(returnMessage);
        }
    }

    public final void onRequestGranted() {
        this.successRunnable.run();
    }
}
