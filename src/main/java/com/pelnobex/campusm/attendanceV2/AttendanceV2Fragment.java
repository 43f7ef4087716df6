/*
 * Hosts the attendance check-in page in a WebView and ranges nearby Bluetooth beacons for it. When
 * the network is up, onCreate caches check-in history and starts the upload service. It then binds
 * the beacon manager and registers AttendanceReceiver. Once the beacon service connects, ranging
 * starts with a BeaconRangeListener that fills the static beaconsToSend list. onResume reads the
 * URL and screen type from the arguments and builds the AttendanceV2WebViewClient that the
 * receiver calls back into. onPause unregisters the receiver and listeners, and onDestroy stops
 * ranging.
 */
package com.pelnobex.campusm.attendanceV2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.attendanceV2.jobServices.CheckinHistoryCacher;
import com.pelnobex.campusm.attendanceV2.util.BeaconDataModel;
import com.pelnobex.campusm.attendanceV2.util.BeaconListParser;
import com.pelnobex.campusm.attendanceV2.util.BeaconUUIDList;
import com.pelnobex.campusm.attendanceV2.util.BeaconUUIDListener;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.LocationUtil;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;

/**
 * The BeaconConsumer methods hand the beacon manager this fragment's activity for binding.
 * BeaconUUIDListener lets the shared UUID list change which beacons are kept.
 */
public class AttendanceV2Fragment extends Fragment implements BeaconConsumer, BeaconUUIDListener {

    String screenType = "";
    AttendanceV2WebViewClient webViewClient;
    private WebView webView;

    private View rootView;
    /**
     * This list is static so BeaconRangeListener and getBeaconsList reach it without a fragment
     * reference. It is replaced, not cleared, in onCreate and onBeaconServiceConnect, so a caller
     * still holding a list from getBeaconsList keeps the old one.
     */
    public static ArrayList<BeaconDataModel> beaconsToSend = new ArrayList<>();
    private BeaconManager beaconManager = null;

    public static final String ACTION_LOCATION_PERMISSION_GRANTED = "com.pelnobex.campusm.ACTION_LOCATION_PERMISSION_GRANTED";
    public static final String ACTION_ATTENDANCEV2_DATA_CHANGED = "com.pelnobex.campusm.ATTENDANCE_DATA_CHANGED";
    public static final String ACTION_STUDENT_LIST_DOWNLOAD_COMPLETE = "come.pelnobex.campusm.ATTENDANCE_STUDENT_LIST_DOWNLOADED";
    public static final String ACTION_STUDENT_DOWNLOAD_LIST_SERVICE_ERROR = "come.pelnobex.campusm.ATTENDANCE_STUDENT_LIST_DOWNLOAD_ERROR";
    public static final String ACTION_STOP_RANGING_BEACONS = "com.pelnobex.campusm.ACTION_STOP_RANGING_BEACONS";
    public static final String DEVICE_PLATFORM = "android";
    public static final String PERMISSION_TO_CAPTURE_LOCATION = "_permission_to_capture_location";
    public static final String CHECK_LOCATION_SETTING_FOR_GPSCAPTURE = "check_location_setting_for_gpscapture";
    public static final int ATM2_LOCATION_SERVICE_REQUEST_CODE = 5003;

    public static String EXTRA_SCREEN_TYPE_LECTURER = "lecturer";
    public static String EXTRA_SCREEN_TYPE_STUDENT = "student";
    /**
     * Set to "SERVERERROR" by AttendanceReceiver when the student list download fails. Reset to ""
     * in onCreateView.
     */
    public static String studentsFetchError = "";

    /**
     * These flags and the error string are static, so they outlive one fragment instance until
     * onCreateView resets them.
     */
    public static boolean studentsFetching = false;
    public static boolean eventsFetching = false;
    public static Long eventsLastUpdated = null;

    public AttendanceV2Fragment() {
        // The filter starts empty, so no beacon is recorded until onListUpdated supplies UUIDs.
        rangeNotifier = new BeaconRangeListener(new String[0]);
    }

    public static ArrayList<BeaconDataModel> getBeaconsList(){
        return beaconsToSend;
    }

    public static Long getEventsLastUpdated() {
        return eventsLastUpdated;
    }

    public static void setEventsLastUpdated(Long eventsLastUpdated) {
        AttendanceV2Fragment.eventsLastUpdated = eventsLastUpdated;
    }

    cmApp.OnRetrieveCalendarRequestComplete calendarListener = new CalendarRetrieveListener();

    private final BroadcastReceiver attendanceReceiver = new AttendanceReceiver(this);

    cmApp app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // app is set here, and onCreateView and onResume depend on it. The Fragment lifecycle runs
        // onCreate before both.
        app = (cmApp) getActivity().getApplication();
        if(NetworkHelper.isNetworkConnected(getApplicationContext())){
            new CheckinHistoryCacher(app).execute();
            // check-ins kept while offline are sent now the network is there
            AttendanceV2WebViewClient.startUploadATM2EventsService(app, null);
        }
        // bind is asynchronous. Ranging only begins when the library calls onBeaconServiceConnect.
        setupAndStartBeaconRanging();
        new BeaconListParser(getApplicationContext());
        // The list is reset after binding starts, so a connect callback replaces it again with a
        // fresh list.
        beaconsToSend = new ArrayList<>();

        //checkLocationPermission
        boolean permissionToCaptureLocation = SharedPreferencesHelper.getBoolean(app, PERMISSION_TO_CAPTURE_LOCATION);
        if(permissionToCaptureLocation) {
            SharedPreferencesHelper.saveBoolean(app, PERMISSION_TO_CAPTURE_LOCATION, true);
        }

        //checkLocationSetting
        boolean checkLocationSettingForGpsCapture = SharedPreferencesHelper.getBoolean(app, CHECK_LOCATION_SETTING_FOR_GPSCAPTURE);
        if(checkLocationSettingForGpsCapture) {
            SharedPreferencesHelper.saveBoolean(app, CHECK_LOCATION_SETTING_FOR_GPSCAPTURE, true);
        }
        IntentFilter intentFilter = new IntentFilter(ACTION_ATTENDANCEV2_DATA_CHANGED);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app's own package. The
        // same receiver object is registered under each filter, and one unregisterReceiver call
        // removes all of them.
        getActivity().registerReceiver(attendanceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter listDownloadFilter = new IntentFilter(ACTION_STUDENT_LIST_DOWNLOAD_COMPLETE);
        getActivity().registerReceiver(attendanceReceiver, listDownloadFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter listDownloadServiceErrorFilter = new IntentFilter(ACTION_STUDENT_DOWNLOAD_LIST_SERVICE_ERROR);
        getActivity().registerReceiver(attendanceReceiver, listDownloadServiceErrorFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter locationPermissionFilter = new IntentFilter(ACTION_LOCATION_PERMISSION_GRANTED);
        getActivity().registerReceiver(attendanceReceiver, locationPermissionFilter, Context.RECEIVER_NOT_EXPORTED);


        IntentFilter stopRangingBeaconsFilter = new IntentFilter(ACTION_STOP_RANGING_BEACONS);
        getActivity().registerReceiver(attendanceReceiver, stopRangingBeaconsFilter, Context.RECEIVER_NOT_EXPORTED);

        // The listener is removed again in onDestroy.
        app.addOnonRetrieveCalendarRequestListeners(calendarListener);
    }

    private RangeNotifier rangeNotifier;


    @Override
    public void onBeaconServiceConnect() {
        try{
            beaconsToSend = new ArrayList<>();
            // A Region with all three identifiers null matches every beacon. UUID filtering
            // happens in BeaconRangeListener instead.
            final Region region = new Region("myBeaons", null, null, null);
            try {
                // A RemoteException here is only printed. The notifier is still added below.
                beaconManager.startRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Ranged beacons reach whichever notifier is current. onListUpdated swaps it out
            // later.
            beaconManager.addRangeNotifier(rangeNotifier);
        }catch(Exception e){
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceFragmentV2 : onBeaconServiceConnect : ");
        }
    }

    public void setupAndStartBeaconRanging() {
        try{
            beaconManager = BeaconManager.getInstanceForApplication(getActivity());
            // Parse iBeacon advertisements
            beaconManager.getBeaconParsers().add(new BeaconParser().
                    setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
            beaconManager.bind(this);
        }catch (Exception e){
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceFragmentV2 : setupBeaconRanging : ");
        }
    }

    /**
     * The Region must have the same unique id as the one passed to startRangingBeaconsInRegion for
     * ranging to stop. This method runs from onDestroy and from the stop broadcast, so it can run
     * twice. Any failure is logged.
     */
    public void stopRangingBeacons() {
        try{
            try {
                Region region = new Region("myBeaons", null, null, null);
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            beaconManager.unbind(this);
        }catch(Exception e){
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceFragmentV2 : stopRangingBeacons : ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This relies on app, which onCreate has already set.
        setScreenTitle();
        //ATM2 insights hit
        app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE,ATMV2Insights.HIT_DESCRIPTION_ATMV2_CHECKIN_PAGE);

        // Each new view starts with no fetch in progress and no error, whatever an earlier
        // instance left behind.
        studentsFetching = false;
        eventsFetching = false;
        studentsFetchError = "";

        screenType = "";

        // The layout is inflated with no parent, and the returned root becomes the fragment's
        // view.
        rootView = inflater.inflate(R.layout.fragment_attendance_fragment_v2, null);
        webView = rootView.findViewById(R.id.webView_attendance);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        app.removeRetrieveCalendarListeners(calendarListener);
        stopRangingBeacons();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Beacon UUID updates arrive only between onResume and onPause.
        BeaconUUIDList.INSTANCE.addListener(this);

        IntentFilter intentFilter = new IntentFilter(ACTION_ATTENDANCEV2_DATA_CHANGED);
        getActivity().registerReceiver(attendanceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter listDownloadFilter = new IntentFilter(ACTION_STUDENT_LIST_DOWNLOAD_COMPLETE);
        getActivity().registerReceiver(attendanceReceiver, listDownloadFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter listDownloadServiceErrorFilter = new IntentFilter(ACTION_STUDENT_DOWNLOAD_LIST_SERVICE_ERROR);
        getActivity().registerReceiver(attendanceReceiver, listDownloadServiceErrorFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter locationPermissionFilter = new IntentFilter(ACTION_LOCATION_PERMISSION_GRANTED);
        getActivity().registerReceiver(attendanceReceiver, locationPermissionFilter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter stopRangingBeaconsFilter = new IntentFilter(ACTION_STOP_RANGING_BEACONS);
        getActivity().registerReceiver(attendanceReceiver, stopRangingBeaconsFilter, Context.RECEIVER_NOT_EXPORTED);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        String atmUrl = "";
        Bundle extras = getArguments();
        if (extras != null) {
            // With no arguments, or a bundle without the keys, the URL and screen type stay empty.
            atmUrl = extras.getString("atmUrl", "");
            // screenType is passed to the web view client built below.
            screenType = extras.getString("screenType", "");
        }

        getActivity().getApplicationContext().getCacheDir().getAbsolutePath();

        WebSettings webSettings = webView.getSettings();
        // The loaded page relies on JavaScript, DOM storage and a web database, which is kept in
        // the app-private "databases" directory.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setDatabasePath(getActivity().getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setDomStorageEnabled(true);

        // Enable Database
        webView.setWebChromeClient(new QuotaWebChromeClient());

        // Clear the WebView's HTTP cache
        webView.clearCache(true);

        // A new client is built on every resume. The receiver always reads fragment.webViewClient,
        // so it reaches the newest one.
        webViewClient = new AttendanceV2WebViewClient(webView, app, getActivity(),screenType);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(atmUrl);

        webView.onResume();
    }


    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        // These three methods let the beacon library bind and unbind its service through the host
        // activity.
        return getActivity().bindService(intent, serviceConnection, i);
    }

    @Override
    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onListUpdated(@NonNull String[] beaconStringUUIDs) {
        // The old notifier is removed first so beacons are not matched against both the old and
        // new UUID lists.
        beaconManager.removeRangeNotifier(rangeNotifier);
        rangeNotifier = new BeaconRangeListener(beaconStringUUIDs);
        beaconManager.addRangeNotifier(rangeNotifier);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This removes the receiver under all its filters. onResume registers it again.
        getActivity().unregisterReceiver(attendanceReceiver);
        webView.onPause();
        BeaconUUIDList.INSTANCE.removeListener(this);
        LocationUtil.INSTANCE.stopScanning(getContext());
    }


    public void setScreenTitle() {
        try {
            AttendanceV2DataHelper dataHelper = new AttendanceV2DataHelper(getApplicationContext());
            // A null config leaves the title unchanged. A config without a "screenTitle" key makes
            // getString throw, which is logged and also leaves the title unchanged.
            String configData = dataHelper.getConfigDataForATM2(app.profileId);
            if (configData != null) {
                String defaultProductName;
                String screenTitle;
                JSONObject jsonObject = new JSONObject(configData);
                screenTitle = jsonObject.getString("screenTitle");
                if (screenTitle != null && !screenTitle.equals("")) {
                    ((FragmentHolder) getActivity()).getSupportActionBar().setTitle(screenTitle);
                } else {
                    // With no stored product name, the fallback is "Attendance".
                    String productName = app.getSharedPreferences("cmPrefs", app.MODE_PRIVATE).getString("ATM2_PRODUCT_NAME", "Attendance");
                    // The first letter is uppercased and the rest lowercased. For example,
                    // "ATTENDANCE" becomes "Attendance" and "check in" becomes "Check in". An
                    // empty name throws and is logged.
                    defaultProductName = productName.substring(0, 1).toUpperCase() + productName.substring(1).toLowerCase();
                    ((FragmentHolder) getActivity()).getSupportActionBar().setTitle(defaultProductName);
                }
            }
        }catch (Exception e){
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceFragmentV2 : stopRangingBeacons : ");
        }
    }

    /**
     * Returns true only when the web view had history and went back. With history, handled becomes
     * true. Without history, it returns false and leaves the back press to the caller. With no web
     * view, the activity's back handling runs here and false is returned.
     */
    public boolean onKeyDown() {
        boolean handled = false;

        try {
            if (webView != null) {
                if (webView.canGoBack() == true) {
                    webView.goBack();
                    handled = true;
                }
            } else {
                getActivity().onBackPressed();
            }
        } catch (Exception e){
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceFragmentV2 : onKeyDown : ");
        }

        return handled;
    }

}
