/*
 * Stand-in for the app's backend (see BackendServer): the calls of the background jobs,
 * answered from and kept in the data (data.xml):
 *  - saveStudentData: a prospective student's details entered by staff, kept in the data's
 *    <prospectiveStudents> (one record per e-mail address; a later entry replaces it);
 *  - web/debuglogger/<orgCode>: the app's diagnostic event log, a JSON post under the web host
 *    (startupData.webHost = {base}/web), kept in the data's <debugLogs>.
 * The device token the app registers comes with its setup and startup calls (StartCalls).
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.checkOrg;
import static backend.BackendServer.data;
import static backend.BackendServer.status;
import static backend.BackendServer.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

class PushCalls {

    /** The fields a prospective student's entry must have. */
    static final String[] REQUIRED = {"firstName", "lastName", "emailAddress", "addressLine1", "postCode", "subject1"};

    static void register() {
        BackendServer.register("saveStudentData", PushCalls::saveStudentData);
        BackendServer.register("web/debuglogger", PushCalls::debugLogger);
    }

    /**
     * saveStudentDataRequest{orgCode, orgMobilePassword, personId, password, profileId,
     * student{currentDateTime, title, firstName, lastName, sex, dateOfBirth, emailAddress, ...}}:
     * the signed-in person enters the student -> saveStudentDataResponse{studentRef, enteredBy},
     * or returnStatus E (not signed in, a required field empty, an e-mail address without @).
     */
    static void saveStudentData(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        Element person = StartCalls.signedIn(request, body);
        if (person == null) {
            return;
        }
        Element student = request.root.element("student");
        if (student == null) {
            throw new BackendServer.Fault("Missing student");
        }
        for (String field : REQUIRED) {
            String value = text(student, field);
            if (value == null || value.isEmpty()) {
                status(body, "E", "Missing " + field);
                return;
            }
        }
        String email = text(student, "emailAddress");
        if (!email.contains("@")) {
            status(body, "E", "Invalid emailAddress " + email);
            return;
        }
        Element students = data().element("prospectiveStudents");
        Element record = null;
        for (Element s : students.elements("student")) {
            if (email.equalsIgnoreCase(text(s, "emailAddress"))) {
                record = s;
            }
        }
        String ref = record != null ? record.attributeValue("ref") : "PS" + (students.elements("student").size() + 1);
        if (record != null) {
            students.remove(record);
        }
        record = students.addElement("student").addAttribute("ref", ref).addAttribute("enteredBy", text(person, "personId"));
        for (Element field : student.elements()) {
            add(record, field.getName(), field.getText().trim());
        }
        Element response = body.addElement("saveStudentDataResponse");
        add(response, "studentRef", ref);
        add(response, "enteredBy", text(person, "personId"));
    }

    /**
     * POST {webHost}/debuglogger/<orgCode> with JSON {platform, deviceBrand, ..., orgCode,
     * personId, profileId, events: [{tag, name, description, eventPayload, logLevel,
     * clientSessionId, clientTimestamp, hash, ...}]}: keeps each event not kept before (by hash)
     * -> JSON {success, message, errorMsg}; success false for another organisation, a body that
     * isn't such JSON, or no events.
     */
    @SuppressWarnings("unchecked")
    static void debugLogger(BackendServer.Request request, Element body) {
        String path = request.exchange.getRequestURI().getPath();
        String orgCode = path.substring(path.lastIndexOf('/') + 1);
        String error = null;
        int kept = 0;
        if (!orgCode.equals(text(data(), "orgCode"))) {
            error = "Unknown organisation " + orgCode;
        } else {
            Object json;
            try {
                json = new Json(request.text).value();
            } catch (RuntimeException e) {
                json = null;
            }
            Object events = json instanceof Map ? ((Map<String, Object>) json).get("events") : null;
            if (!(events instanceof List) || ((List<Object>) events).isEmpty()) {
                error = json == null ? "The request is not JSON" : "No events";
            } else {
                Element logs = data().element("debugLogs");
                for (Object e : (List<Object>) events) {
                    Map<String, Object> event = e instanceof Map ? (Map<String, Object>) e : new LinkedHashMap<>();
                    String hash = String.valueOf(event.get("hash"));
                    boolean seen = false;
                    for (Element old : logs.elements("event")) {
                        seen |= hash.equals(old.attributeValue("hash"));
                    }
                    if (seen) {
                        continue;
                    }
                    Element logged = logs.addElement("event").addAttribute("hash", hash)
                            .addAttribute("personId", String.valueOf(((Map<String, Object>) json).get("personId")));
                    for (String field : new String[] {"tag", "name", "description", "eventPayload", "logLevel", "clientSessionId", "clientTimestamp"}) {
                        add(logged, field, event.get(field) == null ? "" : String.valueOf(event.get(field)));
                    }
                    kept++;
                }
            }
        }
        String reply = "{\"success\":" + (error == null) + ",\"message\":\"" + (error == null ? kept + " events logged" : "")
                + "\",\"errorMsg\":\"" + (error == null ? "" : error.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"}";
        BackendServer.json(request, reply);
    }

    /** Reads JSON text into maps, lists, strings, numbers (as their text), booleans and null. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s == null ? "" : s;
        }

        /**
         * Reads one value and leaves i just after it. Nothing checks that the text ends there, so
         * trailing characters are ignored, whereas strict JSON rejects them.
         */
        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("} expected at " + i);
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("] expected at " + i);
                }
                return list;
            }
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                            i += 4;
                            continue;
                        }
                        // An escape other than n, t, r, b, f or u gives the character itself, so
                        // "\q" reads as q, where strict JSON rejects it.
                        ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
                    }
                    out.append(ch);
                }
                i++;
                return out.toString();
            }
            // Any other run up to a delimiter comes back as its text unchecked, so a bare word or
            // a malformed number is accepted, where strict JSON rejects it.
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            return word.equals("null") ? null : word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word;
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException(c + " expected at " + i);
            }
        }
    }
}
