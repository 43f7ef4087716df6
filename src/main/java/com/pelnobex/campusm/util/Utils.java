/*
 * Static helpers with no shared state: copying streams, choosing a cache directory, building a
 * GoogleApiClient with location services, finding a CM auth token among the app's stored tokens,
 * reading query parameters, logging heap usage and escaping text for use inside a JSON string.
 * Each method stands alone and can be called in any order.
 */
package com.pelnobex.campusm.util;

import android.content.Context;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utils {

    /**
     * Use this method to copy out of the specified input stream
     *
     * @param input  - input stream to copy from
     * @param output - output stream to copy into
     */
    public static void CopyStream(InputStream input, OutputStream output) {
        // Copies in chunks of up to 1024 bytes until read returns -1. Any exception ends the copy
        // silently and can leave output partly written, and neither stream is closed here.
        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (Exception ex) { /* drop exceptions */ }
    }

    /**
     * Uses the caller's context to work out the cache directory.
     *
     * @param context  Context. The caller's context
     * @param dirType: String identifying the type of directory to return, should
     *                 be one of the following: DIRECTORY_ALARMS, DIRECTORY_DCIM
     *                 DIRECTORY_DOWNLOADS, DIRECTORY_MOVIES, DIRECTORY_MUSIC
     *                 DIRECTORY_NOTIFICATIONS, DIRECTORY_PICTURES, DIRECTORY_PODCASTS
     *                 DIRECTORY_RINGTONES
     * @return the directory, or null on error
     */
    public static File GetFileCacheDir(Context context, String dirType) {
        File cacheDir = null;
        try {
            // Prefer the app's external files dir while external storage is mounted
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED))
                cacheDir = context.getExternalFilesDir(dirType);
            else
                cacheDir = context.getCacheDir();

        } catch (Exception ex) {
            // Any exception from the storage state or directory calls is logged and turns the
            // result into null.
            Dbg.e("Utils:GetFileCacheDir", "Error in GetFileCacheDir: ", ex);
            cacheDir = null;
        }

        return cacheDir;

    }

    /**
     * Synchronized on the Utils class. It only builds the client with location services and the
     * given callbacks; the caller still has to connect it.
     */
    public static synchronized GoogleApiClient buildGoogleApiClient(Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Create an instance of GoogleAPIClient.
        return new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }
    /**
     * Looks for a token in two steps. It first tries the token for the current profile group's
     * ldapServiceAccess id. If that yields none, it scans every stored token, and the last
     * non-null one in map iteration order wins. It returns null when no token is found or there is
     * no token map.
     */
    @Nullable
    public static String getCmAuthToken(cmApp app){
        String token = null;
        if (app.profileId != null && app.profileId.length() >= 1) {
            HashMap<String, Object> profileGroup = app.getProfileGroupByProfileID(app.profileId);
            HashMap<String, String> authInfo = app.getAuthInfoFromProfileGroup(profileGroup);

            if (authInfo != null) {
                if (authInfo.containsKey("ldapServiceAccess")) {
                    HashMap<String, Object> authToken = app.getCMAUTHToken(authInfo.get("ldapServiceAccess"));
                    if (authToken != null) {
                        token = (String) authToken.get("token");
                    }
                }
            }
        }

        if (token != null) {
            return token;
        }

        Map tokens = app.getCMAUTHToken();
        if (tokens == null) {
            return null;
        }
        Iterator it = tokens.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            // Keys are looked up with underscores removed, as in TrackEventsHelper.addEventLog.
            HashMap<String, Object> authToken = app.getCMAUTHToken(((String) pair.getKey()).replace("_", ""));
            String tempToken = (String) authToken.get("token");

            if (tempToken != null) {
                token = tempToken;
            }
        }

        return token;
    }

    /**
     * Returns an empty string instead of null when the parameter is absent.
     */
    public static String getStringParameter(Uri uri, String name) {
        String queryParameter = uri.getQueryParameter(name);
        return queryParameter == null ? "" : queryParameter;
    }

    public static void logHeap(Class<?> clazz) {
        // Byte counts are divided by 1048576 (1024 times 1024) to give megabytes. The format
        // prints exactly two decimals, so 12.5 prints as 12.50.
        Double allocated = Double.valueOf(Debug.getNativeHeapAllocatedSize()) / (1024.0 * 1024.0);
        Double available = Double.valueOf(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = Double.valueOf(Debug.getNativeHeapFreeSize()) / 1048576.0;

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Dbg.d("HEAP", "==== LOG HEAP ====");
        Dbg.d("HEAP", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName() + "]");
        Dbg.d("HEAP", "debug.memory: allocated: " + df.format(Double.valueOf(Runtime.getRuntime().totalMemory() / 1048576.0)) + "MB of " + df.format(Double.valueOf(Runtime.getRuntime().maxMemory() / 1048576.0)) + "MB (" + df.format(Double.valueOf(Runtime.getRuntime().freeMemory() / 1048576.0)) + "MB free)");
        // Requests a garbage collection after the figures are logged.
        System.gc();
    }

    /**
     * Escapes double quote, forward slash, newline, carriage return and tab so the text can sit
     * inside a JSON string. For example, a"b/c becomes a\"b\/c.
     */
    public static String stringEncodedJson(String inputString) {
        return inputString.
                replace("\"", "\\\"").
                replace("/", "\\/").
                replace("\n", "\\n").
                replace("\r", "\\r").
                replace("\t", "\\t")
                ;
    }
}
