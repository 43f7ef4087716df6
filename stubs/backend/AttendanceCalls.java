/*
 * Stand-in for the app's backend (see BackendServer): the attendance calls of the add-on server
 * (defaults.addonURL). Check-ins are taken for the data's attendance events (data.xml
 * <attendance>): a student checks in with evidence (the event's one-time code or QR code, a
 * position near the room, or the room's beacon in range), a lecturer checks in the students of
 * their events, and each check-in is recorded under <attendance><checkIns> so the student list and
 * the histories show it.
 *
 * Event times are minutes from the server's start (startMinutes, durationMinutes), so the data's
 * events are always current; start(event) and end(event) give them in epoch milliseconds.
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.data;
import static backend.BackendServer.person;
import static backend.BackendServer.set;
import static backend.BackendServer.text;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.dom4j.Element;

public class AttendanceCalls {

    /** The minute the server's events are timed from. */
    static final long BASE = System.currentTimeMillis() / 60000L * 60000L;
    /** How long before an event's start check-ins open (the app's attendanceStartPadding). */
    static final long OPEN_BEFORE = 15 * 60000L;

    static void register() {
        BackendServer.register("attendanceCheckIn", AttendanceCalls::checkIn);
        BackendServer.register("retrieveLecturerStudentListService", AttendanceCalls::studentList);
        BackendServer.register("attendanceCheckInHistory", AttendanceCalls::checkInHistory);
        BackendServer.register("getMyAttendanceCheckInsRequest", AttendanceCalls::myCheckIns);
    }

    public static long start(Element event) {
        return BASE + Long.parseLong(text(event, "startMinutes")) * 60000L;
    }

    public static long end(Element event) {
        return start(event) + Long.parseLong(text(event, "durationMinutes")) * 60000L;
    }

    /** The data's attendance event with this reference, or null. */
    public static Element event(String eventRef) {
        for (Element event : data().element("attendance").elements("event")) {
            if (text(event, "eventRef").equals(eventRef)) {
                return event;
            }
        }
        return null;
    }

    /**
     * attendanceCheckInRequest{personId, password, eventRef, deviceTime, checkInType (0 the person
     * themself, 1 a lecturer for studentPersonId or userEmail), timeStamp, and evidence: otc, qr,
     * deviceLat/deviceLong, beaconsInfo: beaconInfo{uuid, major, minor, accuracy}..., or beaconID;
     * absenceReason; isCheckOut Y for a check-out} with header X-HMAC when signed ->
     * CheckinReturnStatus{type S, checkinStatus (validated, unvalidated, absent, checkedOut),
     * description} or, when the check-in can't be taken, CheckinReturnStatus{type E, description};
     * a SOAP Fault when the person is not signed in or the signature does not match.
     */
    static void checkIn(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element person = signedIn(request);
        Element event = event(request.required("eventRef"));
        if (event == null) {
            reply(body, "E", null, "Unknown event " + request.field("eventRef"));
            return;
        }
        String type = request.field("checkInType") == null ? "0" : request.field("checkInType");
        String signature = request.header("X-HMAC");
        if (signature != null) {
            String data = text(person, "personId") + "|" + text(event, "eventRef") + "|" + text(event, "locCode") + "|" + type
                    + "|" + request.field("timeStamp");
            if (!signature.equals(hmac(text(person, "password"), data))) {
                throw new BackendServer.Fault("The check-in's signature does not match");
            }
        }
        long time = time(request.field("deviceTime"));
        if (time < start(event) - OPEN_BEFORE || time > end(event)) {
            reply(body, "E", null, "Check-in is not open for this event");
            return;
        }
        Element student = person;
        if (type.equals("1")) {
            if (!text(person, "personId").equals(text(event, "lecturer"))) {
                reply(body, "E", null, "Only the event's lecturer can check students in");
                return;
            }
            student = student(event, request.field("studentPersonId"), request.field("userEmail"));
        } else {
            student = student(event, text(person, "personId"), null);
        }
        if (student == null) {
            reply(body, "E", null, "Not a student of this event");
            return;
        }
        String studentId = text(student, "personId");
        String absence = request.field("absenceReason");
        String status;
        String evidence;
        if ("Y".equals(request.field("isCheckOut"))) {
            status = "checkedOut";
            evidence = "checkOut";
        } else if (absence != null && !absence.isEmpty()) {
            status = "absent";
            evidence = "absence";
        } else if (type.equals("1")) {
            status = "validated";
            evidence = "lecturer";
        } else if (!empty(request.field("otc"))) {
            if (!request.field("otc").equals(text(event, "code"))) {
                reply(body, "E", null, "The code is not right for this event");
                return;
            }
            status = "validated";
            evidence = "otc";
        } else if (!empty(request.field("qr"))) {
            if (!request.field("qr").equals(text(event, "qr"))) {
                reply(body, "E", null, "The QR code is not for this event");
                return;
            }
            status = "validated";
            evidence = "qr";
        } else if (near(location(event), request.field("deviceLat"), request.field("deviceLong"))) {
            status = "validated";
            evidence = "gps";
        } else if (beaconSeen(location(event), request)) {
            status = "validated";
            evidence = "beacon";
        } else {
            status = "unvalidated";
            evidence = "none";
        }
        Element earlier = latest(studentId, text(event, "eventRef"));
        if (earlier != null && !status.equals("checkedOut") && text(earlier, "status").equals("validated")) {
            reply(body, "S", "validated", "Duplicate check-in");
            return;
        }
        Element checkIns = data().element("attendance").element("checkIns");
        Element record = checkIns.addElement("checkIn");
        set(record, "checkInId", String.valueOf(checkIns.elements("checkIn").size()));
        set(record, "personId", studentId);
        set(record, "byPersonId", text(person, "personId"));
        set(record, "eventRef", text(event, "eventRef"));
        set(record, "status", status);
        set(record, "checkInType", type);
        set(record, "evidence", evidence);
        set(record, "deviceTime", String.valueOf(time));
        set(record, "dateRecorded", String.valueOf(System.currentTimeMillis()));
        set(record, "locationRef", request.field("locationRef"));
        set(record, "absenceReason", absence);
        set(record, "typeOfCheckIn", request.field("typeOfCheckIn"));
        reply(body, "S", status, status.equals("absent") ? "Absence recorded" : status.equals("checkedOut") ? "Checked out" : "Checked in");
    }

    /**
     * retrieveLecturerStudentListRequest{personId, password, eventRef}, from the event's lecturer ->
     * retrieveLecturerStudentListResponse{students: student{firstName, lastName, email, personId,
     * checkinStatus}...}; a SOAP Fault for anyone else or an unknown event.
     */
    static void studentList(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element person = signedIn(request);
        Element event = event(request.required("eventRef"));
        if (event == null) {
            throw new BackendServer.Fault("Unknown event " + request.field("eventRef"));
        }
        if (!text(person, "personId").equals(text(event, "lecturer"))) {
            throw new BackendServer.Fault("Only the event's lecturer can see its students");
        }
        Element students = body.addElement("retrieveLecturerStudentListResponse").addElement("students");
        for (Element s : event.element("students").elements("student")) {
            Element student = student(event, text(s, "personId"), null);
            Element out = students.addElement("student");
            add(out, "firstName", text(student, "firstName"));
            add(out, "lastName", text(student, "surname"));
            add(out, "email", text(student, "emailAddress"));
            add(out, "personId", text(student, "personId"));
            Element checkIn = latest(text(student, "personId"), text(event, "eventRef"));
            add(out, "checkinStatus", checkIn == null ? "" : text(checkIn, "status"));
        }
    }

    /**
     * attendanceCheckInHistoryRequest{personId, password} -> AttCheckInHistoryResponse{
     * checkInEntries: checkInEntry{eventRef, checkinStatus, checkinTime, checkInType, eventDesc,
     * eventStart, eventEnd, locationRef}...} with the person's latest check-in at each event (times
     * in epoch milliseconds).
     */
    static void checkInHistory(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element person = signedIn(request);
        Element entries = body.addElement("AttCheckInHistoryResponse").addElement("checkInEntries");
        for (Element checkIn : latestByEvent(text(person, "personId")).values()) {
            Element event = event(text(checkIn, "eventRef"));
            Element entry = entries.addElement("checkInEntry");
            add(entry, "eventRef", text(checkIn, "eventRef"));
            add(entry, "checkinStatus", text(checkIn, "status"));
            add(entry, "checkinTime", text(checkIn, "deviceTime"));
            add(entry, "checkInType", text(checkIn, "checkInType"));
            add(entry, "eventDesc", text(event, "desc1"));
            add(entry, "eventStart", String.valueOf(start(event)));
            add(entry, "eventEnd", String.valueOf(end(event)));
            add(entry, "locationRef", text(location(event), "locAdd1"));
        }
    }

    /**
     * getMyAttendanceCheckInsRequest{personId, password, startDate, endDate} ->
     * getAttendanceCheckInsResponse{attendanceCheckIns: attendanceCheckIns{checkInId, personId,
     * isCheckOut, dateRecorded, positionId, positionDescription, eventReference, eventStartDate,
     * eventEndDate, eventDescription, deviceTime, customerLocationReference, typeOfCheckIn,
     * typeOfCheckInDescription, orgCode}...}: every check-in and check-out of the person at events
     * starting in the range (dates in the server's local time).
     */
    static void myCheckIns(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element person = signedIn(request);
        long from = empty(request.field("startDate")) ? Long.MIN_VALUE : time(request.field("startDate"));
        long to = empty(request.field("endDate")) ? Long.MAX_VALUE : time(request.field("endDate"));
        Element list = body.addElement("getAttendanceCheckInsResponse").addElement("attendanceCheckIns");
        for (Element checkIn : data().element("attendance").element("checkIns").elements("checkIn")) {
            Element event = event(text(checkIn, "eventRef"));
            if (!text(checkIn, "personId").equals(text(person, "personId")) || start(event) < from || start(event) > to) {
                continue;
            }
            Element location = location(event);
            Element out = list.addElement("attendanceCheckIns");
            add(out, "checkInId", text(checkIn, "checkInId"));
            add(out, "personId", text(checkIn, "personId"));
            add(out, "isCheckOut", text(checkIn, "status").equals("checkedOut") ? "Y" : "N");
            add(out, "dateRecorded", local(Long.parseLong(text(checkIn, "dateRecorded"))));
            add(out, "positionId", text(location, "locCode"));
            add(out, "positionDescription", text(location, "locAdd1"));
            add(out, "eventReference", text(event, "eventRef"));
            add(out, "eventStartDate", local(start(event)));
            add(out, "eventEndDate", local(end(event)));
            add(out, "eventDescription", text(event, "desc1"));
            add(out, "deviceTime", local(Long.parseLong(text(checkIn, "deviceTime"))));
            add(out, "customerLocationReference", text(checkIn, "locationRef"));
            String method = empty(text(checkIn, "typeOfCheckIn")) ? text(checkIn, "evidence") : text(checkIn, "typeOfCheckIn");
            add(out, "typeOfCheckIn", method);
            add(out, "typeOfCheckInDescription", text(checkIn, "status"));
            add(out, "orgCode", text(data(), "orgCode"));
        }
    }

    /** The person named by personId with this password; otherwise a Fault. */
    static Element signedIn(BackendServer.Request request) throws BackendServer.Fault {
        Element person = person("personId", request.required("personId"));
        String password = request.field("password");
        if (person == null || password == null || !password.equals(text(person, "password"))) {
            throw new BackendServer.Fault("Not authorised");
        }
        return person;
    }

    /**
     * The event's student with this person id (or, without one, this e-mail address): the data's
     * person, or the student's own details in the event for one without an account; null for
     * anyone not on the event.
     */
    static Element student(Element event, String personId, String email) {
        for (Element s : event.element("students").elements("student")) {
            Element person = person("personId", text(s, "personId"));
            Element details = person != null ? person : s;
            if (!empty(personId) ? personId.equals(text(details, "personId")) : email != null && email.equalsIgnoreCase(text(details, "emailAddress"))) {
                return details;
            }
        }
        return null;
    }

    public static Element location(Element event) {
        for (Element location : data().element("attendance").element("locations").elements("location")) {
            if (text(location, "locCode").equals(text(event, "locCode"))) {
                return location;
            }
        }
        return null;
    }

    /** True when the position is within the room's radius (metres). */
    static boolean near(Element location, String lat, String lon) {
        if (location == null || empty(lat) || empty(lon)) {
            return false;
        }
        double la1 = Math.toRadians(Double.parseDouble(text(location, "latitude")));
        double la2 = Math.toRadians(Double.parseDouble(lat));
        double dLa = la2 - la1;
        double dLo = Math.toRadians(Double.parseDouble(lon) - Double.parseDouble(text(location, "longitude")));
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        double metres = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return metres <= Double.parseDouble(text(location, "radius"));
    }

    /** True when the request names the room's beacon (beaconsInfo, or a beaconID holding its UUID). */
    static boolean beaconSeen(Element location, BackendServer.Request request) {
        Element beacon = location == null ? null : location.element("beacon");
        if (beacon == null) {
            return false;
        }
        Element info = request.root.element("beaconsInfo");
        if (info != null) {
            for (Element b : info.elements("beaconInfo")) {
                if (text(beacon, "uuid").equalsIgnoreCase(text(b, "uuid")) && text(beacon, "major").equals(text(b, "major"))
                        && text(beacon, "minor").equals(text(b, "minor"))) {
                    return true;
                }
            }
        }
        String beaconId = request.field("beaconID");
        return beaconId != null && beaconId.toLowerCase().contains(text(beacon, "uuid").toLowerCase());
    }

    /** The person's latest check-in (not check-out) at the event, or null. */
    static Element latest(String personId, String eventRef) {
        return latestByEvent(personId).get(eventRef);
    }

    static Map<String, Element> latestByEvent(String personId) {
        Map<String, Element> latest = new LinkedHashMap<>();
        for (Element checkIn : data().element("attendance").element("checkIns").elements("checkIn")) {
            if (text(checkIn, "personId").equals(personId) && !text(checkIn, "status").equals("checkedOut")) {
                latest.put(text(checkIn, "eventRef"), checkIn);
            }
        }
        return latest;
    }

    static void reply(Element body, String type, String status, String description) {
        Element reply = body.addElement("CheckinReturnStatus");
        add(reply, "type", type);
        if (status != null) {
            add(reply, "checkinStatus", status);
        }
        add(reply, "description", description);
    }

    /** A time the app sent (a timestamp with or without offset), in epoch milliseconds; now when missing. */
    static long time(String text) {
        OffsetDateTime t = StartCalls.time(text);
        return t == null ? System.currentTimeMillis() : t.toInstant().toEpochMilli();
    }

    /** yyyy-MM-ddTHH:mm:ss in the server's zone, as the app reads the check-in history's dates. */
    static String local(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
