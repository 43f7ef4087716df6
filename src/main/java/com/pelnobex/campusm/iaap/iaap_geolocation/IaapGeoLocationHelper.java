/*
 * Feeds the device's location into a WebView page through the _mawiSetState JavaScript function,
 * getting permission and location settings in place first. handleGeoLocationCallback always pushes
 * the current state first. It then starts updates, asks for fine location permission, or checks
 * settings. The permission, settings-success, settings-failure and resolution listeners each call
 * back into this helper to carry the flow on to updateLocation. Those listeners read and write its
 * package-private fields directly, so the flags, the cached location and the registered activity
 * result listener are shared state.
 */
package com.pelnobex.campusm.iaap.iaap_geolocation;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.iaap.ProductsDataModel;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;
import com.pelnobex.campusm.util.CodeHelpers;

import org.json.JSONObject;

public class IaapGeoLocationHelper {
    /**
     * Passed to startResolutionForResult and matched again in ResolutionResultListener, so both
     * places must use this same constant.
     */
    public static final int REQUEST_CODE_IAAP_LOCATION = 20001;
    cmApp app;
    WebView webView;
    Activity activity;
    FusedLocationProviderClient fusedLocationClient;
    /**
     * Stays null until the first fix arrives; while null, the pushed state reports waiting with
     * zero coordinates.
     */
    Location lastLocation;
    public LocationUpdateCallback mLocationCallBack;
    private LocationRequest locationRequest;

    private boolean locationPermissionGranted = false;
    private OnPermissionRequestListener permissionListener;
    ProductsDataModel productsDataModel;
    /**
     * Set to true only by LocationSettingsSuccessListener and never reset here; together with
     * locationPermissionGranted it lets handleGeoLocationCallback go straight to updateLocation.
     */
    boolean settingsResolved = false;

    /**
     * Holds at most one registered listener, because the failure listener removes the previous one
     * before adding a new one.
     */
    FragmentHolder.OnActivityResultListener activityResultListener;


    /**
     * The callback and permission listener are created once per helper and bound to it; the
     * location client is created lazily in updateLocation.
     */
    public IaapGeoLocationHelper(Activity activity, cmApp app, WebView webView, ProductsDataModel productsDataModel){
        mLocationCallBack = new LocationUpdateCallback(this);
        permissionListener = new GeoPermissionListener(this);
        this.app = app;
        this.webView = webView;
        this.activity = activity;
        this.productsDataModel = productsDataModel;
    }

    /**
     * Checks the device settings against the same LocationRequest used for updates, so settings
     * that are good enough for the check are also good enough for the updates. Success leads to
     * updateLocation, and a resolvable failure leads to the system dialog.
     */
    public void checkLocationSettings(){

        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(getLocationRequest());

            SettingsClient client = LocationServices.getSettingsClient(this.activity.getApplicationContext());
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            // Listeners registered with an activity are removed by the Tasks library when that
            // activity stops, so a result arriving after that is not delivered.
            task.addOnSuccessListener(this.activity, new LocationSettingsSuccessListener(this));



            task.addOnFailureListener(this.activity, new LocationSettingsFailureListener(this));
        }
        catch (Exception ex){
            // An exception here is only logged, so neither listener runs and no updates start.
            CodeHelpers.logError(ex,new StringBuilder(""),"IaapGeoLocationHelper : checkLocationSetting : ");
        }

    }

    /**
     * Built on first use and cached: high accuracy, a 5000 ms interval and a 1000 ms fastest
     * interval. Returns null only if building the request throws.
     */
    public LocationRequest getLocationRequest(){
        try {
            if (locationRequest == null) {
                locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(5000);
                locationRequest.setFastestInterval(1000);
            }

            return locationRequest;
        }
        catch (Exception ex){
            CodeHelpers.logError(ex,new StringBuilder(""),"IaapGeoLocationHelper : getLocationRequest : ");
        }
        return null;
    }

    /**
     * Example: permission is granted but settings are not yet resolved, so the settings are
     * checked. With no permission, the request goes to the user first, and GeoPermissionListener
     * continues from there. The page is updated before either branch, so it sees a waiting state
     * even before any fix.
     */
    public void handleGeoLocationCallback(){
        try {
            sendGeoStateToWebview();
            if (locationPermissionGranted && settingsResolved){
                updateLocation();
            }
            else {
                if (!locationPermissionGranted) {
                    // The activity must be a FragmentHolder; a failed cast is caught below and
                    // logged.
                    FragmentHolder activity = (FragmentHolder)this.activity;
                    activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},null,permissionListener);
                }
                else {
                    checkLocationSettings();
                }
            }
        }
        catch (Exception ex){
            CodeHelpers.logError(ex,new StringBuilder(""),"IaapGeoLocationHelper : sendGeoLocationDataToWebview : ");
        }
    }

    /**
     * Builds the state object from the product config, which must parse as a JSON object, plus the
     * instance id, org code, geolocation and client session id. It runs the JavaScript call in the
     * page; any exception is logged and nothing is sent.
     */
    public void sendGeoStateToWebview(){
        try{
            JSONObject globalConfig = new JSONObject(productsDataModel.getProductConfig());
            JSONObject state = new JSONObject();
            state.put("config",globalConfig);

            state.put("instanceId",String.valueOf(productsDataModel.getProductInstanceId()));
            state.put("orgCode",cmApp.getOrgCode(app));

            JSONObject stateGeo = new JSONObject();
            stateGeo.put("waiting",lastLocation == null);
            stateGeo.put("timestamp",System.currentTimeMillis());


            if (lastLocation == null){
                stateGeo.put("latitude",0);
                stateGeo.put("longitude",0);
            }
            else {
                // With a fix, stateGeo is rebuilt from scratch, so the waiting and timestamp keys
                // appear only in the no-fix form.
                stateGeo = new JSONObject();
                stateGeo.put("latitude",lastLocation.getLatitude());
                stateGeo.put("longitude",lastLocation.getLongitude());
                stateGeo.put("altitude",lastLocation.getAltitude());
                stateGeo.put("accuracy",lastLocation.getAccuracy());
                stateGeo.put("speed",lastLocation.getSpeed());
            }
            state.put("geolocation",stateGeo);

            state.put("clientSessionId", cmApp.getCurrentClientSessionId());

            // The JSONObject's string form is placed directly as the argument, so the page
            // receives an object literal.
            String jsArray = "_mawiSetState("+state+")";

            webView.evaluateJavascript(jsArray,null);
        }
        catch (Exception ex){
            CodeHelpers.logError(ex,new StringBuilder(""),"IaapGeoLocationHelper : sendGeoStateToWebview : ");
        }
    }

    /**
     * The client is created once and reused. Updates are delivered on the calling thread's looper,
     * and a SecurityException from missing permission is logged rather than thrown.
     */
    protected void updateLocation() {
        try {
            if (fusedLocationClient == null) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(app);
            }


            fusedLocationClient.requestLocationUpdates(getLocationRequest(), mLocationCallBack, Looper.myLooper());
        }
        catch (SecurityException ex){
            Dbg.e("IaapGeoLocationHelper : startGoogleServiceLocationUpdates : ","" + ex.getMessage());
        }

    }

    /**
     * Called from GeoPermissionListener. A denial only records false. A grant, with settings not
     * yet resolved, leads to the settings check, and its success listener starts the updates.
     */
    static void onLocationPermissionChanged(IaapGeoLocationHelper helper, boolean isPermissionGranted){
        helper.locationPermissionGranted = isPermissionGranted;

        if (isPermissionGranted && !helper.settingsResolved){
            helper.checkLocationSettings();
        }
    }

}
