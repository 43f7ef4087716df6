/*
 * Stand-in for the app's backend (see BackendServer): the calls of the beacon attendance register
 * (attendance V1) besides the check-in itself, which AttendanceCalls answers (attendanceCheckIn,
 * with isCheckOut Y for a check-out; getMyAttendanceCheckInsRequest for the history):
 *  - roomCalendar: the classes running in a room (its attendance events), for the ROOMCAL service;
 *  - enterBeaconRegion: a person's phone entering a beacon's region, for the ENTERBEACONREGION
 *    service, recorded under <attendance><beaconVisits>;
 *  - checkInProblem: a report of a check-in problem, recorded under <attendance><problemReports>.
 * Rooms, beacons and events are the data's <attendance> locations and <calendar> events.
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.data;
import static backend.BackendServer.set;
import static backend.BackendServer.status;
import static backend.BackendServer.text;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.dom4j.Element;

class BeaconCalls {

    static void register() {
        BackendServer.register("roomCalendar", BeaconCalls::roomCalendar);
        BackendServer.register("enterBeaconRegion", BeaconCalls::enterBeaconRegion);
        BackendServer.register("checkInProblem", BeaconCalls::checkInProblem);
    }

    /**
     * retrieveCalendar{username, password (a directory account), locationRef, start, end} ->
     * roomCalendarResponse{calendar: calitem{id, calDate, start, end, duration, durationUnit, desc1,
     * locCode, locRef, locAdd1, eventRef, attendanceExclude}...}: the classes that take check-ins
     * (the data's attendance events) in that room that have begun by start and not ended before
     * end (the app asks from now plus and minus its paddings), by start; returnStatus E for an
     * unknown account.
     */
    static void roomCalendar(BackendServer.Request request, Element body) throws BackendServer.Fault {
        if (CalendarCalls.account(request, body) == null) {
            return;
        }
        String room = request.required("locationRef");
        long from = AttendanceCalls.time(request.required("start"));
        long to = AttendanceCalls.time(request.required("end"));
        List<Element> events = new ArrayList<>();
        for (Element event : data().element("attendance").elements("event")) {
            if (room.equals(text(event, "locCode")) && AttendanceCalls.start(event) <= from && AttendanceCalls.end(event) >= to) {
                events.add(event);
            }
        }
        events.sort(Comparator.comparingLong(AttendanceCalls::start));
        Element calendar = body.addElement("roomCalendarResponse").addElement("calendar");
        for (Element event : events) {
            Element item = calendar.addElement("calitem");
            long start = AttendanceCalls.start(event);
            add(item, "id", text(event, "eventRef"));
            add(item, "calDate", CalendarCalls.date(Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault()).toLocalDate()
                    .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            add(item, "start", CalendarCalls.date(start));
            add(item, "end", CalendarCalls.date(AttendanceCalls.end(event)));
            add(item, "duration", text(event, "durationMinutes"));
            add(item, "durationUnit", "minutes");
            add(item, "desc1", text(event, "desc1"));
            add(item, "locCode", room);
            add(item, "locRef", room);
            add(item, "locAdd1", text(AttendanceCalls.location(event), "locAdd1"));
            add(item, "eventRef", text(event, "eventRef"));
            add(item, "attendanceExclude", "false");
        }
    }

    /**
     * enterBeaconRegionRequest{username, password (the service's own), email, UUID, major, minor,
     * locRef, longitude, latitude, accuracy, profiles: profile...} -> the visit recorded ->
     * enterBeaconRegionResponse{locRef, visits (the person's visits to the room so far)}; a Fault
     * for other credentials or a beacon that no room has.
     */
    static void enterBeaconRegion(BackendServer.Request request, Element body) throws BackendServer.Fault {
        if (!serviceAccount("ENTERBEACONREGION", request.field("username"), request.field("password"))) {
            throw new BackendServer.Fault("Not authorised");
        }
        Element room = null;
        for (Element location : data().element("attendance").element("locations").elements("location")) {
            Element beacon = location.element("beacon");
            if (beacon != null && text(beacon, "uuid").equalsIgnoreCase(request.required("UUID"))
                    && text(beacon, "major").equals(request.required("major")) && text(beacon, "minor").equals(request.required("minor"))) {
                room = location;
            }
        }
        if (room == null) {
            throw new BackendServer.Fault("No room has this beacon");
        }
        Element visits = child(data().element("attendance"), "beaconVisits");
        Element visit = visits.addElement("visit");
        set(visit, "email", request.field("email"));
        set(visit, "locRef", text(room, "locCode"));
        set(visit, "latitude", request.field("latitude"));
        set(visit, "longitude", request.field("longitude"));
        set(visit, "time", String.valueOf(System.currentTimeMillis()));
        int count = 0;
        for (Element v : visits.elements("visit")) {
            if (text(room, "locCode").equals(text(v, "locRef")) && String.valueOf(request.field("email")).equals(text(v, "email"))) {
                count++;
            }
        }
        Element response = body.addElement("enterBeaconRegionResponse");
        add(response, "locRef", text(room, "locCode"));
        add(response, "visits", String.valueOf(count));
    }

    /**
     * checkInProblem{personId, password, orgCode, currentProblem (Y or N), source, problemCategory,
     * eventPlace, locationAddress, eventName, problemDetail, beacons: beacon (uuid_major_minor)...}
     * -> the report recorded -> returnStatus{S, "Report <reference> received"}; returnStatus E for a
     * person not signed in or a report without its answers.
     */
    static void checkInProblem(BackendServer.Request request, Element body) throws BackendServer.Fault {
        BackendServer.checkOrg(request);
        Element person = StartCalls.signedIn(request, body);
        if (person == null) {
            return;
        }
        String current = request.field("currentProblem");
        if (!"Y".equals(current) && !"N".equals(current) || AttendanceCalls.empty(request.field("problemCategory"))) {
            status(body, "E", "Please answer both questions");
            return;
        }
        Element reports = child(data().element("attendance"), "problemReports");
        String reference = "PR-" + (reports.elements("report").size() + 1);
        Element report = reports.addElement("report");
        set(report, "reference", reference);
        set(report, "personId", text(person, "personId"));
        for (String field : new String[] {"currentProblem", "source", "problemCategory", "eventPlace", "locationAddress", "eventName", "problemDetail"}) {
            set(report, field, request.field(field));
        }
        Element beacons = report.addElement("beacons");
        Element sent = request.root.element("beacons");
        if (sent != null) {
            for (Element beacon : sent.elements("beacon")) {
                add(beacons, "beacon", beacon.getText().trim());
            }
        }
        status(body, "S", "Report " + reference + " received");
    }

    /** True when a profile's service of this code has these username and password. */
    static boolean serviceAccount(String code, String username, String password) {
        for (Element content : data().elements("content")) {
            Element services = null;
            for (Element section : content.elements("section")) {
                if ("services".equals(section.attributeValue("name"))) {
                    services = section;
                }
            }
            for (Element service : services == null ? new ArrayList<Element>() : services.elements("service")) {
                if (code.equals(text(service, "code")) && username != null && username.equals(text(service, "username"))
                        && password != null && password.equals(text(service, "password"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The parent's child of this name, added when missing. */
    static Element child(Element parent, String name) {
        Element e = parent.element(name);
        return e != null ? e : parent.addElement(name);
    }
}
