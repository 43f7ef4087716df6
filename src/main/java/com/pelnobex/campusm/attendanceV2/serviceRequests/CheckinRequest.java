/*
 * Builds the XML payload and connection object for an attendance check-in call.
 * getServiceConnectInstanceForCheckin copies fields from a CheckinRequestDataModel into child
 * elements of an attendanceCheckInRequest root, adding some only for particular check-in types or
 * when their values are present. It then appends beacon readings, Bluetooth state, a scanned QR
 * code and a hybrid event payload. It finishes by creating a ServiceConnect that carries the
 * document, the check-in URL built from the app's addonURL default, and an HMAC computed from the
 * request's hmacSource. The result is kept in a field, and any exception ends the build early and
 * is logged.
 */
package com.pelnobex.campusm.attendanceV2.serviceRequests;

import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.attendanceV2.util.AttendanceV2JSONDataGenerator;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.CodeHelpers;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckinRequest {
    /**
     * Assigned only at the end of a successful build and returned by the builder, so after a
     * failure the caller gets null or the instance left by an earlier successful call on this
     * object.
     */
    ServiceConnect serviceConnect;

    public CheckinRequest() {

    }

    public void setData(CheckinRequestDataModel checkinRequestData) {

    }


    public ServiceConnect getServiceConnectInstanceForCheckin(CheckinRequestDataModel checkinRequest, cmApp app) {
        Element e;
        Namespace ns;
        try {
            // Child elements appear in the document in the same order as the calls below create
            // them.
            Document doc = DocumentHelper.createDocument();
            ns = new Namespace("", "http://vendor.example/ns");
            e = doc.addElement(new QName("attendanceCheckInRequest", ns));
            // The endpoint is the configured addonURL property with /attendanceCheckIn appended.
            String url = ((cmApp) app.getApplicationContext()).defaults.getProperty("addonURL") + "/attendanceCheckIn";

            NetworkHelper.createdom4jElementWithContent(e, "personId", checkinRequest.orgPerson);

            // checkInType is compared as a string: "1" adds studentPersonId and userEmail when
            // they are non-empty, and "0" adds otc; a null checkInType throws and aborts the whole
            // build.
            if (checkinRequest.checkInType.equals("1")) {
                if (checkinRequest.studentPersonId != null && !checkinRequest.studentPersonId.equals("")) {
                    NetworkHelper.createdom4jElementWithContent(e, "studentPersonId", checkinRequest.studentPersonId);
                }
            }
            NetworkHelper.createdom4jElementWithContent(e, "password", checkinRequest.password);
            NetworkHelper.createdom4jElementWithContent(e, "eventRef", checkinRequest.eventRef);
            // eventStart and eventEnd must be numeric strings for Long.parseLong, so a non-numeric
            // value throws and no ServiceConnect is built.
            NetworkHelper.createdom4jElementWithContent(e, "eventStart", DateHelper.getTimeStamp(Long.parseLong(checkinRequest.eventStart)));
            NetworkHelper.createdom4jElementWithContent(e, "eventEnd", DateHelper.getTimeStamp(Long.parseLong(checkinRequest.eventEnd)));
            NetworkHelper.createdom4jElementWithContent(e, "eventDesc", checkinRequest.eventDesc);
            NetworkHelper.createdom4jElementWithContent(e, "deviceId", checkinRequest.deviceId);
            NetworkHelper.createdom4jElementWithContent(e, "deviceTime", checkinRequest.deviceTime);
            // Location is all-or-nothing: if any one of latitude, longitude or precision is null,
            // none of the three is written.
            if (checkinRequest.deviceLat != null && checkinRequest.deviceLong != null && checkinRequest.devicePrecision != null) {
                NetworkHelper.createdom4jElementWithContent(e, "deviceLat", checkinRequest.deviceLat);
                NetworkHelper.createdom4jElementWithContent(e, "deviceLong", checkinRequest.deviceLong);
                NetworkHelper.createdom4jElementWithContent(e, "devicePrecision", checkinRequest.devicePrecision);
            }
            NetworkHelper.createdom4jElementWithContent(e, "devicePlatform", "android");


            NetworkHelper.createdom4jElementWithContent(e, "locationRef", checkinRequest.locationRef);
            NetworkHelper.createdom4jElementWithContent(e, "ipAddress", "127.0.0.0");

            NetworkHelper.createdom4jElementWithContent(e, "isOffline", checkinRequest.isOffline);
            NetworkHelper.createdom4jElementWithContent(e, "checkInType", checkinRequest.checkInType);
            if (checkinRequest.checkInType.equals("0")) {
                if (checkinRequest.otc != null && !checkinRequest.otc.equals("")) {
                    NetworkHelper.createdom4jElementWithContent(e, "otc", checkinRequest.otc);
                }
            }
            if (checkinRequest.checkInType.equals("1")) {
                if (checkinRequest.userEmail != null && !checkinRequest.userEmail.equals("")) {
                    NetworkHelper.createdom4jElementWithContent(e, "userEmail", checkinRequest.userEmail);
                }
            }
            //Time stamp
            NetworkHelper.createdom4jElementWithContent(e, "timeStamp", checkinRequest.timeStamp);

            Branch beaconsInfoBranch = null;
            JSONArray jsonArray;
            // beaconsJson must be a JSON array of objects whose uuid, major, minor and accuracy
            // values are strings; a numeric value fails the String cast and aborts the build.
            if (checkinRequest.beaconsJson != null && !checkinRequest.beaconsJson.equals("")) {
                jsonArray = new JSONArray(checkinRequest.beaconsJson);
                for (int j = 0; j < jsonArray.length(); j++) {
                    // The beaconsInfo wrapper is created only for the first element, so "[]" adds
                    // no wrapper, and three beacons give one beaconsInfo holding three beaconInfo
                    // children.
                    if (j == 0) {
                        beaconsInfoBranch = e.addElement("beaconsInfo");
                    }
                    JSONObject beaconInfo = jsonArray.getJSONObject(j);
                    Element b = beaconsInfoBranch.addElement("beaconInfo");
                    NetworkHelper.createdom4jElementWithContent(b, "uuid", (String) beaconInfo.get("uuid"));
                    NetworkHelper.createdom4jElementWithContent(b, "major", (String) beaconInfo.get("major"));
                    NetworkHelper.createdom4jElementWithContent(b, "minor", (String) beaconInfo.get("minor"));
                    NetworkHelper.createdom4jElementWithContent(b, "accuracy", (String) beaconInfo.get("accuracy"));
                }
            }

            String absenceReason = checkinRequest.absenceReason;
            // This is checked only for null, so an empty reason is still sent as an empty element.
            if (absenceReason != null) {
                NetworkHelper.createdom4jElementWithContent(e, "absenceReason", absenceReason);
            }

            // bluetoothEnabled is written on every request, as 1 or 0, even when no beacons were
            // supplied.
            if (AttendanceV2JSONDataGenerator.isBluetoothEnabled()) {
                NetworkHelper.createdom4jElementWithContent(e, "bluetoothEnabled", "1");
            } else {
                NetworkHelper.createdom4jElementWithContent(e, "bluetoothEnabled", "0");
            }

            if (checkinRequest.hasScannedQr()) {
                NetworkHelper.createdom4jElementWithContent(e, "qr", checkinRequest.getScannedQr());
            }

            if (checkinRequest.getHybridEventPayload() != null && !checkinRequest.getHybridEventPayload().isEmpty()) {
                NetworkHelper.createdom4jElementWithContent(e, "hybridEventPayload", checkinRequest.getHybridEventPayload());
            }

            serviceConnect = new ServiceConnect();
            AttendanceV2DataHelper attendanceV2DataHelper = new AttendanceV2DataHelper(app);
            // The HMAC is derived from hmacSource by the data helper and is attached to the
            // connection object, not to the XML body.
            serviceConnect.atm2HMAC = attendanceV2DataHelper.getHMACValue(checkinRequest.hmacSource);

            serviceConnect.app = app;
            serviceConnect.dom4jpayload = doc;
            serviceConnect.url = url;
        } catch (Exception e2) {
            CodeHelpers.logError(e2, new StringBuilder(""), "CheckinRequest : getServiceConnectInstanceForCheckin : ");
        }
        return serviceConnect;
    }
}
