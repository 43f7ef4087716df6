/*
 * Reads attendance parameters out of a URI's query string. Each getter names one query key and
 * delegates to getUriParameterAndDecode, which parses the URI, fetches that parameter and
 * URL-decodes it. The boolean getters accept only the exact text true, and getBeaconsToRange
 * splits a comma-separated list. The class holds no state, and parse or decode failures are logged
 * and turned into an empty string.
 */
package com.pelnobex.campusm.attendanceV2.util;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.util.CodeHelpers;

import java.net.URLDecoder;
import java.util.Objects;

public class AttendanceURLHelper {

    public static final String UTF_8_FORMAT = "UTF-8";
    /**
     * These are the query-parameter names the getters look up, so changing one changes which key
     * is read from incoming URIs.
     */
    public static final String KEY_BEACONS_REQUIRED = "needsCrowdsource";
    public static final String KEY_GPS_REQUIRED = "needsGPS";
    public static final String KEY_PERSONID = "personId";
    public static final String KEY_EVENTREF = "eventRef";
    public static final String KEY_EVENT_START_DATE = "start";
    public static final String KEY_EVENT_END_DATE = "end";
    public static final String KEY_OTC = "otc";
    public static final String KEY_SCANNED_QR = "qr";
    public static final String KEY_ABSENCE_REASON = "absenceReason";
    public static final String KEY_SHOULD_GET_LOCATION = "shouldGetLocation";
    public static final String KEY_STUDENT_EMAIL = "email";
    public static final String KEY_BEACONS_LIST = "beaconsToRange";
    public static final String KEY_EVENT_LOCCODE = "locCode";
    public static final String KEY_EVENT_DESC1 = "desc1";
    public static final String KEY_AHE_EVENT_NAME = "aheEventName";


    public static boolean shouldGetLocation(String uri) {
        String shouldGetLocationString = getUriParameterAndDecode(KEY_SHOULD_GET_LOCATION, uri);
        // Objects.equals handles a null or empty result and is case-sensitive, so "TRUE" and a
        // missing key both give false.
        return Objects.equals(shouldGetLocationString, "true");
    }

    public static String getStudentEmailFromUrl(String uri) {
        return getUriParameterAndDecode(KEY_STUDENT_EMAIL, uri);
    }

    public static String getEventStartDateFromUrl(String uri) {
        return getUriParameterAndDecode(KEY_EVENT_START_DATE, uri);
    }

    public static String getAdhocEventNameFromUrl(String uri) {
        return getUriParameterAndDecode(KEY_AHE_EVENT_NAME, uri);
    }

    public static String getEventEndDateFromUrl(String uri) {
        return getUriParameterAndDecode(KEY_EVENT_END_DATE, uri);
    }

    public static String getEventRefFromUrl(String uri) {
        return getUriParameterAndDecode(KEY_EVENTREF, uri);
    }

    public static String getPersonIdFromUrl(String uri) {
        return getUriParameterAndDecode(KEY_PERSONID, uri);
    }

    public static String getOTCFromUrl(String uri) {
        return getUriParameterAndDecode(KEY_OTC, uri);
    }

    public static String getQrFromUrl(String uri) {
        return getUriParameterAndDecode(KEY_SCANNED_QR, uri);
    }

    public static String getEventLocCodeFromUrl(String uri) {
        return getUriParameterAndDecode(KEY_EVENT_LOCCODE, uri);
    }

    public static String getEventDesc1(String uri) {
        return getUriParameterAndDecode(KEY_EVENT_DESC1, uri);
    }

    @Nullable
    public static String getUriParameterAndDecode(String key, String uri) {
        String result = "";

        try {
            Uri parsedUri = Uri.parse(uri);
            result = parsedUri.getQueryParameter(key);
            // An absent key gives a null value, which makes the decode throw, as does a malformed
            // escape; the catch turns either case into an empty string.
            result = URLDecoder.decode(result, UTF_8_FORMAT);
        } catch (Exception e) {
            CodeHelpers.logError(e, new StringBuilder(""), "AttendanceURLHelper : getUriParameter : ");
            result = "";
        }

        return result;
    }

    public static boolean getNeedsBeacons(String uri) {

        String needsBeacons = getUriParameterAndDecode(KEY_BEACONS_REQUIRED, uri);
        return Objects.equals(needsBeacons, "true");
    }

    public static boolean getNeedsGPS(String uri) {
        String needsGPS = getUriParameterAndDecode(KEY_GPS_REQUIRED, uri);
        return Objects.equals(needsGPS, "true");
    }

    public static String getAbsenceReason(String uri) {
        return getUriParameterAndDecode(KEY_ABSENCE_REASON, uri);
    }

    @Nullable
    public static String[] getBeaconsToRange(String uri) {

        try {
            String beaconsToRange = getUriParameterAndDecode(KEY_BEACONS_LIST, uri);
            // A missing key normally arrives here as an empty string rather than null, because
            // getUriParameterAndDecode maps failures to "".
            if (beaconsToRange == null)
                return null;

            // split drops trailing empty pieces and does not trim, so "a, b," gives ["a", " b"],
            // and an empty value gives an array holding a single empty string.
            String[] beaconsToRangeArray = beaconsToRange.split(",");

            return beaconsToRangeArray;
        } catch (Exception e) {
            // The error is logged under a fixed tag, and the method then returns null.
            Dbg.e("TAG", e.getMessage());
        }
        return null;
    }
}
