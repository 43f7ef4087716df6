/*
 * Stand-in for the app's backend (see BackendServer): the calendar calls, calendarViews and
 * retrieveCalendar, answered per person from the data's <calendar> (data.xml): each view lists the
 * directory accounts that see it, and each event belongs to one view and one account. Events are
 * timed like the attendance events (minutes from the server's start, AttendanceCalls.BASE), so the
 * data always has events in the current weeks.
 *
 * The person is found the way each of the app's kinds of access sends them, from what the
 * sign-in calls (SignInCalls) issued:
 *  - plain: username and password of a directory account;
 *  - SSO: the session cookie (ssoSession) of an SSO sign-in, with empty username and password;
 *  - CMAUTH: the X-CM-Authorization token of a cmauth sign-in, with the token's username;
 *  - OAuth: a live accessToken of an OAuth sign-in.
 * A person who can't be found is answered returnStatus{E, "Not authorised"} (or "password is
 * empty"), which the app reads as "sign in again".
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.data;
import static backend.BackendServer.status;
import static backend.BackendServer.text;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.dom4j.Element;

class CalendarCalls {

    /** The app reads dates as yyyy-MM-dd'T'HH:mm:ss.SSS and a zone (DateHelper.getCalFromStringIncludeTimeZone). */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'GMT'xxx");

    static void register() {
        BackendServer.register("calendarViews", CalendarCalls::calendarViews);
        BackendServer.register("retrieveCalendar", CalendarCalls::retrieveCalendar);
    }

    /**
     * calendarViews{username, password} (or SSO cookie, CMAUTH token, accessToken) ->
     * calendarViewsResponse{calViews: vitem{order, desc, calType}...} with the person's views by
     * order.
     */
    static void calendarViews(BackendServer.Request request, Element body) throws BackendServer.Fault {
        String username = account(request, body);
        if (username == null) {
            return;
        }
        Element views = body.addElement("calendarViewsResponse").addElement("calViews");
        for (Element view : views(username)) {
            Element item = views.addElement("vitem");
            for (String field : new String[] {"order", "desc", "calType"}) {
                add(item, field, text(view, field));
            }
        }
    }

    /**
     * retrieveCalendar{username, password (or SSO cookie, CMAUTH token, accessToken), calType,
     * start, end} -> retrieveCalendarResponse{calendar: calitem{...}...}: the person's events of that
     * view starting within start..end (both included), by start; returnStatus E when the view is not
     * the person's.
     */
    static void retrieveCalendar(BackendServer.Request request, Element body) throws BackendServer.Fault {
        String username = account(request, body);
        if (username == null) {
            return;
        }
        String calType = request.required("calType");
        boolean known = false;
        for (Element view : views(username)) {
            known |= calType.equals(text(view, "calType"));
        }
        if (!known) {
            status(body, "E", "No calendar " + calType + " for this person");
            return;
        }
        long from = AttendanceCalls.time(request.required("start"));
        long to = AttendanceCalls.time(request.required("end"));
        List<Element> events = new ArrayList<>();
        for (Element event : data().element("calendar").element("events").elements("event")) {
            long start = AttendanceCalls.start(event);
            if (calType.equals(text(event, "calType")) && username.equals(text(event, "username")) && start >= from && start <= to) {
                events.add(event);
            }
        }
        events.sort(Comparator.comparingLong(AttendanceCalls::start));
        Element calendar = body.addElement("retrieveCalendarResponse").addElement("calendar");
        for (Element event : events) {
            Element item = calendar.addElement("calitem");
            long start = AttendanceCalls.start(event);
            long end = AttendanceCalls.end(event);
            add(item, "calDate", date(Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            add(item, "start", date(start));
            add(item, "end", date(end));
            add(item, "duration", text(event, "durationMinutes"));
            add(item, "durationUnit", "minutes");
            for (Element field : event.elements()) {
                String name = field.getName();
                if (!name.equals("calType") && !name.equals("username") && !name.equals("startMinutes") && !name.equals("durationMinutes")) {
                    add(item, name, field.getText().trim());
                }
            }
        }
    }

    /** The person's views, by order. */
    static List<Element> views(String username) {
        List<Element> views = new ArrayList<>();
        for (Element view : data().element("calendar").element("views").elements("view")) {
            for (Element owner : view.element("usernames").elements("username")) {
                if (username.equals(owner.getText().trim())) {
                    views.add(view);
                }
            }
        }
        views.sort(Comparator.comparingInt(v -> Integer.parseInt(text(v, "order"))));
        return views;
    }

    /** The directory username of the person asking; otherwise answers returnStatus E and gives null. */
    static String account(BackendServer.Request request, Element body) {
        String token = request.field("accessToken");
        if (token != null) {
            return known(body, SignInCalls.liveAccessUser(token));
        }
        String cmAuth = request.header("X-CM-Authorization");
        if (cmAuth != null) {
            String user = SignInCalls.tokenUser(cmAuth);
            return known(body, user != null && user.equals(request.field("username")) ? user : null);
        }
        String username = request.field("username");
        if (username != null && !username.isEmpty()) {
            String password = request.field("password");
            if (password == null || password.isEmpty()) {
                status(body, "E", "password is empty");
                return null;
            }
            for (Element account : data().element("directory").elements("account")) {
                if (username.equals(text(account, "username")) && password.equals(text(account, "password"))) {
                    return username;
                }
            }
            status(body, "E", "Not authorised");
            return null;
        }
        String session = SignInCalls.cookie(request, "ssoSession");
        return known(body, session == null ? null : SignInCalls.ssoSessions.get(session));
    }

    /** The username when the sign-in issued it; otherwise answers returnStatus E and gives null. */
    static String known(Element body, String username) {
        if (username == null) {
            status(body, "E", "Not authorised");
        }
        return username;
    }

    static String date(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(DATE);
    }
}
