/*
 * Collects diagnostic events in a shared in-memory list and uploads them, together with device
 * details, as one JSON request to a debug-log URL. setProperties must run first: it fills
 * baseMessageParams, app, context and debugLogUrl, and addEventLog and uploadEventLogs return
 * early while app is null. setStartupLogLevel must also run, since a NOT_SET level blocks both
 * recording and upload. addEventLog builds a TrackEvent, appends it under the list's lock and
 * hands a TrackEventsRunnable to the debouncer. uploadEventLogs copies the list into request,
 * flags the copied events and removes flagged events only when the server reports success.
 */
package com.pelnobex.campusm.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.microsoft.appcenter.crashes.Crashes;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackEventsHelper {
    /**
     * Order matters: filtering compares ordinals (NONE=0, ERROR=1, INFO=2, DEBUG=3, NOT_SET=4),
     * and the ordinal is also what is sent as an event's logLevel.
     */
    public enum LogLevel {
        NONE, ERROR, INFO, DEBUG, NOT_SET
    }

    /**
     * Device details filled by setProperties. addEventLog reads them for the hash, and each upload
     * copies them field by field into request.
     */
    public static DeviceDetails baseMessageParams = null;
    /**
     * Pending events. Every iteration in this class holds the list's own lock, as a synchronized
     * list needs, so adds and removals cannot interleave with a copy or a removal pass.
     */
    private static final List<TrackEvent> events = Collections.synchronizedList(new ArrayList<TrackEvent>());

    private static Map properties;
    private static cmApp app = null;
    private static Context context;
    private static String debugLogUrl;
    /**
     * Stays NOT_SET, which blocks both addEventLog and uploadEventLogs, until setStartupLogLevel
     * assigns it.
     */
    private static LogLevel logLevel = LogLevel.NOT_SET;
    private static final String logTag = "AttendanceV2WebViewClient";

    /**
     * Reused request body. Each upload overwrites the device-detail keys and replaces the events
     * array, so any other key put earlier is kept.
     */
    public static JSONObject request = new JSONObject();

    static final Debouncer debouncer = new Debouncer();
    /**
     * Counts upload attempts that pass the app and level guard, including attempts with no events
     * to send.
     */
    public static Integer counter = 0;

    /**
     * Captures device, network, locale, build and user details for later requests. It assigns
     * baseMessageParams before app, so once app is non-null the hash in addEventLog has its
     * inputs.
     */
    public static void setProperties(cmApp app, Context context) {
        DeviceDetails deviceDetails = new DeviceDetails();
        deviceDetails.platform = "android";
        deviceDetails.deviceBrand = android.os.Build.BRAND;
        deviceDetails.deviceModel = Build.MODEL;

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();

        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        Network[] allNetworks = connectivityManager.getAllNetworks();
        boolean wifiStatus = false;
        // wifiStatus ends true if any Wi-Fi network is connected, and the result is appended to
        // the carrier name as Wifi or No Wifi.
        for (Network network : allNetworks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiStatus |= networkInfo.isConnected();
            }
        }
        String additionalInfo = wifiStatus ? "Wifi" : "No Wifi";
        String network = carrierName + " " + additionalInfo;
        deviceDetails.network = network;

        String currentLang = Locale.getDefault().getDisplayLanguage();
        deviceDetails.language = currentLang;

        String countryName = Locale.getDefault().getDisplayCountry();
        deviceDetails.country = countryName;

        deviceDetails.os = TrackEventsHelper.getOS();

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceDetails.udid = androidId;

        deviceDetails.languagePackId = app.getLanguageIDByProfileID(app.profileId);

        deviceDetails.firebaseToken = app.deviceToken;

        deviceDetails.orgCode = cmApp.getMasterOrgCode(context);

        deviceDetails.personId = app.personId;
        // profileId is sent empty when a personId is present, and is the app's profileId only when
        // personId is null or empty.
        deviceDetails.profileId = app.personId != null && !app.personId.isEmpty() ? "" : app.profileId;

        String buildInfo = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pinfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // buildNumber takes the form versionName/versionCode, for example 4.2/120, and stays
            // empty if the package cannot be found.
            buildInfo = pinfo.versionName + "/" + pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        deviceDetails.buildNumber = String.valueOf(buildInfo);
        TrackEventsHelper.baseMessageParams = deviceDetails;

        Map workProperties = null;

        try {
            workProperties = new HashMap();
            // Only the first declared field's name and string value go into properties. With no
            // declared fields, or if the field cannot be read, properties becomes null.
            Field[] fields = TrackEventsHelper.baseMessageParams.getClass().getDeclaredFields();
            if (fields.length > 0) {
                Field field = fields[0];
                field.setAccessible(true);
                String name = field.getName();
                Object value = field.get(TrackEventsHelper.baseMessageParams);
                workProperties.put(name, value.toString());
            } else {
                workProperties = null;
            }
        } catch (IllegalAccessException e) {
            Dbg.e("Field is not accessible", e.getMessage());
            workProperties = null;
        }
        TrackEventsHelper.properties = workProperties;
        TrackEventsHelper.app = app;
        TrackEventsHelper.context = context;

        // The debug-log URL is the web host followed by a resource path whose {orgCode}
        // placeholder is replaced with the org code.
        debugLogUrl = cmApp.getWebHost(TrackEventsHelper.context) + TrackEventsHelper.app.getString(R.string.campusmUrlShcmeforDebugLogger).replace("{orgCode}", cmApp.getOrgCode(TrackEventsHelper.context));

    }

    /**
     * Replaces properties outright. trackError later adds a tag key to whatever map is held here.
     */
    public static void setProperties(Map<String, String> pMap) {
        TrackEventsHelper.properties = pMap;
    }

    /**
     * This two-argument form passes an empty name and description and a null level, and the null
     * level becomes DEBUG.
     */
    public static void addEventLog(String tag, String payload) {
        addEventLog(tag, "", "", payload, null);
    }

    public static void addEventLog(String tag, String payload, @Nullable LogLevel level) {
        addEventLog(tag, null, null, payload, level);
    }

    public static void addEventLog(String tag, @Nullable String name, String payload, @Nullable LogLevel level) {
        addEventLog(tag, name, null, payload, level);
    }

    public static void addEventLog(String tag, @Nullable String name, @Nullable String description, String payload, @Nullable LogLevel pLevel) {
        if (app == null) {
            return;
        }
        // A null pLevel, as passed by the two-argument overload, is treated as DEBUG.
        if (pLevel == null) {
            pLevel = LogLevel.DEBUG;
        }
        // An event is kept only when its ordinal does not exceed the configured level. With
        // logLevel INFO (2), ERROR (1) and INFO (2) pass and DEBUG (3) is dropped. With NONE (0),
        // ERROR, INFO and DEBUG events are all dropped.
        if (logLevel == LogLevel.NOT_SET || pLevel.ordinal() > logLevel.ordinal()) {
            return;
        }
        TrackEvent entity = new TrackEvent();
        entity.tag = tag;
        entity.name = name == null ? "" : name;
        entity.description = description == null ? "" : description;
        entity.eventPayload = payload;
        entity.startupTimeLastUpdated = String.valueOf(app == null ? "" : app.startupTime);

        String currentLocation = "";
        if (app != null && cmApp.currentLocation != null) {
            // The location is embedded as a preformatted, escaped JSON string, with longitude as
            // the first argument and latitude as the second.
            final String format = "\"{\\\"position\\\":{\\\"longtitue\\\":\\\"%1$s\\\",\\\"latitude\\\":\\\":%2$s\\\"}}";

            currentLocation = String.format(format, cmApp.currentLocation.getLongitude(), cmApp.currentLocation.getLatitude());
        }

        entity.currentLocation = currentLocation;
        entity.rolesLastUpdated = app == null ? "" : app.rolesLastUpdated;
        entity.profilesLastUpdated = app == null ? "" : app.profilesLastUpdated;

        String cmAuthTokens = "";
        if (app != null) {
            cmAuthTokens = "";
            HashMap<String, Object> allTokens = app.CMAUTHTokens;
            int size = (allTokens != null) ? allTokens.size() : 0;
            if (size != 0) {
                String jsonString = "";
                // Underscores are removed from each token key before lookup, so key a_1 is read as
                // a1. Each record becomes one escaped JSON fragment followed by a comma.
                Iterator<Map.Entry<String, Object>> it = allTokens.entrySet().iterator();
                while (it.hasNext()) {
                    String serviceAccessId = it.next().getKey();
                    serviceAccessId = serviceAccessId.replace("_", "");

                    HashMap<String, Object> authTokenRec = app.getCMAUTHToken(serviceAccessId);

                    final String format = "{\\\"serviceAccessId\\\":\\\"%1$s\\\",\\\"token\\\":\\\":%2$s\\\",\\\"expiryDate\\\":\\\"%3$s\\\"}";
                    String jsonTokenElement = String.format(format, serviceAccessId, authTokenRec.get("token"), authTokenRec.get("expiryDate"));

                    jsonString += jsonTokenElement + ",";
                }
                // Drops the trailing comma. This runs only when size is non-zero, so the loop has
                // added at least one fragment.
                jsonString = jsonString.substring(0, jsonString.length() - 1);
                final String format = "\"{\\\"cmAuthTokens\\\":%1$s}";
                cmAuthTokens = String.format(format, jsonString);
            }
        }

        entity.cmauthToken = cmAuthTokens;

        String beaconUIDs = "";
        if (app != null) {
            ArrayList<Beacon> interactiveBeaconList = app.getInteractiveBeacons();
            if (interactiveBeaconList != null && interactiveBeaconList.size() != 0) {
                // Each beacon contributes its three identifiers joined with no separator, then a
                // comma. The final comma is trimmed after the loop.
                for (Beacon beacon : interactiveBeaconList) {
                    beaconUIDs = new StringBuilder().append(beaconUIDs).append(beacon.getId1()).append(beacon.getId2()).append(beacon.getId3()).append(",").toString();
                }

                beaconUIDs = beaconUIDs.substring(0, beaconUIDs.length() - 1);
            }
        }
        entity.beaconIds = beaconUIDs;

        entity.userAgent = "user-agent";

        entity.logLevel = String.valueOf(pLevel.ordinal());
        // Epoch milliseconds; the UTC calendar does not change this value.
        entity.clientTimestamp = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
        // hash is the decimal String.hashCode of org code, profile id, person id, tag and
        // timestamp joined together, so it can be negative. baseMessageParams must already be set.
        entity.hash = String.valueOf((baseMessageParams.orgCode + baseMessageParams.profileId + baseMessageParams.personId + entity.tag + entity.clientTimestamp).hashCode());
        entity.clientSessionId = app != null ? cmApp.getCurrentClientSessionId() : "";

        // Takes the same lock as the upload copy and the removal pass.
        synchronized (events) {
            events.add(entity);
        }

        // Every call passes the same key, Void.class, and a 1000 ms delay to the debouncer.
        debouncer.debounce(Void.class, new TrackEventsRunnable(), 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds JSON from a TrackEvent by reflection, putting only fields declared as String and
     * keying each by its field name. deleteFlag, which is set to true and tested as a condition,
     * is therefore left out. If an exception is thrown, the fields put so far are returned.
     */
    private static JSONObject toJsonObject(TrackEvent event) {
        JSONObject object = new JSONObject();
        try {
            Field[] fields = event.getClass().getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);

                final String name = f.getName();
                if (f.getType().getName() == String.class.getName()) {
                    object.put(name, f.get(event));
                }
            }
        } catch (JSONException e) {
            Dbg.e("Field is not accessible", e.getMessage());
        } catch (IllegalAccessException e) {
            Dbg.e("Field is not accessible", e.getMessage());
        }
        return object;
    }

    static void uploadEventLogs() {
        if (app == null || logLevel == LogLevel.NOT_SET) {
            return;
        }
        // Order matters: events are copied into request before they are flagged, and flagged
        // events are removed only after a successful response. On failure or an exception the
        // events stay queued for the next attempt.
        TrackEventsHelper.generateDebugLogRequestBody();
        TrackEventsHelper.flagEventsToRemove();

        TrackEventsHelper.counter++;

        JSONObject response;
        JSONArray events;
        LogEventResponse responseObject;
        ServiceConnect serviceConnect;
        try {
            events = request.getJSONArray("events");
            // With no events nothing is sent, although counter has already been incremented.
            if (events.length() > 0) {
                serviceConnect = new ServiceConnect(app, debugLogUrl);
                response = serviceConnect.callJSONService(TrackEventsHelper.request);
                responseObject = LogEventResponseParseHelper.INSTANCE.parseFromJSON(response);
                if (responseObject.getSuccess()) {
                    TrackEventsHelper.removeFlaggedEvents();
                    String successMessage = responseObject.getMessage();
                } else {
                    final String errorMsg = responseObject.getErrorMsg();
                    final String message = responseObject.getMessage();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(logTag, "uploadEventLogs: failed", e);
        }
    }

    /**
     * Copies every declared field of baseMessageParams into request as a string, so a null value
     * becomes the text null. It then replaces events with the JSON of every queued event.
     */
    public static void generateDebugLogRequestBody() {
        try {
            if (TrackEventsHelper.baseMessageParams != null) {
                Field[] fields = TrackEventsHelper.baseMessageParams.getClass().getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    String name = field.getName();
                    Class<?> aClass = field.getType();
                    Object value = field.get(TrackEventsHelper.baseMessageParams);
                    request.put(name, String.valueOf(value));
                }
            }

            JSONArray eventArray = new JSONArray();
            synchronized (events) {
                for (TrackEvent event : events) {
                    JSONObject json = toJsonObject(event);
                    eventArray.put(json);
                }
            }

            request.put("events", eventArray);

        } catch (JSONException e) {
            Dbg.e("Field is not accessible", e.getMessage());
        } catch (IllegalAccessException e) {
            Dbg.e("Field is not accessible", e.getMessage());
        }
    }

    /**
     * Marks every event queued at this moment. Events added afterwards stay unflagged and survive
     * removeFlaggedEvents.
     */
    public static void flagEventsToRemove() {
        synchronized (events) {
            Iterator<TrackEvent> iterator = events.iterator();
            while (iterator.hasNext()) {
                TrackEvent event = iterator.next();
                event.deleteFlag = true;
            }
        }
    }

    public static Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Removal goes through the iterator, which allows elements to be deleted during the loop.
     */
    public static void removeFlaggedEvents() {
        synchronized (events) {
            Iterator<TrackEvent> iterator = events.iterator();
            while (iterator.hasNext()) {
                TrackEvent event = iterator.next();
                if (event.deleteFlag) {
                    iterator.remove();
                }
            }
        }
    }

    public static void removeAllEventLogs() {
        synchronized (events) {
            events.clear();
        }
    }

    /**
     * Sends the exception to App Center Crashes with properties as extra data. The tag is written
     * into the shared properties map, so it remains there for later calls and for getProperties.
     * Any failure is logged and not rethrown.
     */
    public static void trackError(final Exception e, final String context) {
        try {
            if (properties == null) {
                properties = new HashMap();
            }
            properties.put("tag", context);
            Crashes.trackError(e, properties, null);

        } catch (Exception e5) {
            Dbg.e("trackEvent error: ", e5.getMessage());
        }
    }

    /**
     * Builds a string such as "android : 13 : TIRAMISU : sdk=33" by finding each VERSION_CODES
     * constant equal to SDK_INT. If several constants share that value, each one is appended.
     */
    public static String getOS() {
        final StringBuilder builder = new StringBuilder();
        builder.append("android : ").append(Build.VERSION.RELEASE);

        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // The fields are static, so the object argument is ignored. If reading fails,
                // fieldValue stays -1 and matches no SDK level.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                builder.append(" : ").append(fieldName).append(" : ");
                builder.append("sdk=").append(fieldValue);
            }
        }

        return builder.toString();
    }

    /**
     * Maps "1", "2" and "3" to ERROR, INFO and DEBUG, and any other string to NONE. A null
     * argument throws NullPointerException from the string switch.
     */
    public static void setStartupLogLevel(String pLevel) {
        switch (pLevel) {
            case "1":
                logLevel = LogLevel.ERROR;
                break;
            case "2":
                logLevel = LogLevel.INFO;
                break;
            case "3":
                logLevel = LogLevel.DEBUG;
                break;
            default:
                logLevel = LogLevel.NONE;
        }
    }
}
