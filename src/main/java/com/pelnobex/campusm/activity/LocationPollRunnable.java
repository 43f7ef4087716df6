/*
 * Polls the app's shared current location once per second until it finds a fix good enough for a
 * web page, or until the time limit runs out. A good fix stops GPS and sends the page's JavaScript
 * callback "location" with a JSON object of coordinates plus whichever optional fields the fix
 * has. A timeout stops GPS and sends "error" with type "timeout". Each unfinished run reposts
 * itself on the same Handler.
 */
package com.pelnobex.campusm.activity;

import android.location.Location;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.PostActionBrokerInterface;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.LocationHelper;

final class LocationPollRunnable implements Runnable {
    private final FragmentHolder holder;
    /**
     * A fix's accuracy, as returned by getAccuracy, must be strictly below this value.
     */
    private final int maxAccuracy;
    private final int timeoutSeconds;
    private final String callbackName;
    private final Fragment fragment;
    /**
     * Start of polling in milliseconds, compared against System.currentTimeMillis(), so it must
     * come from that same clock.
     */
    private final long startTime;
    private final Handler handler;

    LocationPollRunnable(FragmentHolder holder, int maxAccuracy,
                         int timeoutSeconds, String callbackName,
                         Fragment fragment, long startTime, Handler handler) {
        this.holder = holder;
        this.maxAccuracy = maxAccuracy;
        this.timeoutSeconds = timeoutSeconds;
        this.callbackName = callbackName;
        this.fragment = fragment;
        this.startTime = startTime;
        this.handler = handler;
    }

    public final void run() {
        final Location location = cmApp.currentLocation;
        final Fragment ff = this.fragment;
        final String callbackName = this.callbackName;
        final FragmentHolder activity = this.holder;
        final int timeoutSeconds = this.timeoutSeconds;

        final String returnMessage;

        // A fix qualifies only if it is accurate enough and newer than timeoutSeconds; for
        // example, with a timeout of 30, a fix taken 31 s ago is rejected however accurate it is.
        // timeoutSeconds * 1000 is int arithmetic and overflows above 2147483 seconds.
        if (location != null && location.hasAccuracy()
                && location.getAccuracy() < maxAccuracy
                && location.getTime() > System.currentTimeMillis() - (timeoutSeconds * 1000)) {
            LocationHelper.stopGPS(activity);

            JsonObject json = new JsonObject();
            // Latitude and longitude are sent as strings, while the optional fields below are sent
            // as JSON numbers.
            json.addProperty("latitude", Double.toString(location.getLatitude()));
            json.addProperty("longitude", Double.toString(location.getLongitude()));

            if (location.hasAccuracy()) {
                json.addProperty("horizontalAccuracy", location.getAccuracy());
            }
            if (location.hasAltitude()) {
                json.addProperty("altitude", location.getAltitude());
            }
            if (location.hasVerticalAccuracy()) {
                json.addProperty("verticalAccuracy", location.getVerticalAccuracyMeters());
            }
            if (location.hasBearing()) {
                json.addProperty("bearing", location.getBearing());
            }
            if (location.hasSpeed()) {
                json.addProperty("speed", location.getSpeed());
            }

            returnMessage = "javascript:" + callbackName + "(\"location\"," + json.toString() + ")";
            if (ff != null) {
                ((PostActionBrokerInterface) ff).loadData(returnMessage);
            }
        } else {
            // The same limit bounds both a fix's age and the total wait; with a timeout of 10, the
            // first run more than 10000 ms after startTime gives up, after about ten polls.
            if (System.currentTimeMillis() - startTime > timeoutSeconds * 1000) {
                LocationHelper.stopGPS(activity);

                JsonObject json = new JsonObject();
                json.addProperty("errorType", "timeout");
                json.addProperty("errorDescription", DataHelper.getDatabaseString(
                        "A suitable location could not be obtained in the time available."));

                returnMessage = "javascript:" + callbackName + "(\"error\"," + json.toString() + ")";
                if (ff != null) {
                    ((PostActionBrokerInterface) ff).loadData(returnMessage);
                }
            } else {
                // Reposts this same instance one second later; its fields are final, so every poll
                // measures from the original start time.
                handler.postDelayed(this, 1000);
            }
        }
    }
}
