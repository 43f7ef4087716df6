/*
 * Stand-in for the app's backend (see BackendServer): the calls of the app's start, made by the
 * Application (cmApp): the profile list, the set-up of a person on a profile, the current
 * profile, and the startup sync of a profile's content.
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.checkOrg;
import static backend.BackendServer.copy;
import static backend.BackendServer.data;
import static backend.BackendServer.person;
import static backend.BackendServer.profile;
import static backend.BackendServer.set;
import static backend.BackendServer.status;
import static backend.BackendServer.text;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

class StartCalls {

    static final String ANON_DOMAIN = "@anonymous_campusm.com";

    static void register() {
        BackendServer.register("listProfiles", StartCalls::listProfiles);
        BackendServer.register("setup", StartCalls::setup);
        BackendServer.register("getCurrentProfile", StartCalls::getCurrentProfile);
        BackendServer.register("startup", StartCalls::startup);
    }

    /**
     * listProfilesRequest{orgCode, orgMobilePassword, platform, personId?, password?} ->
     * listProfilesResponse{appName, appIcon (a universal app's organisation's own), welcomeMessage, androidMarketplaceUrl,
     * profilesLastUpdated, profileGroups: profileGroup... (by sortOrder), and with a person's
     * id and password: roleNames: roleName..., rolesLastUpdated}.
     */
    static void listProfiles(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        Element response = body.addElement("listProfilesResponse");
        Element organisation = BackendServer.organisation(request.field("orgCode"));
        for (String field : new String[] {"appName", "appIcon", "welcomeMessage", "androidMarketplaceUrl", "profilesLastUpdated"}) {
            // a universal app's organisation goes by its own name and icon
            copy(organisation != null && organisation.element(field) != null ? organisation.element(field) : data().element(field), response);
        }
        List<Element> groups = new ArrayList<>(data().element("profileGroups").elements("profileGroup"));
        groups.sort(Comparator.comparingInt(g -> Integer.parseInt(text(g, "sortOrder"))));
        Element list = response.addElement("profileGroups");
        for (Element group : groups) {
            copy(group, list);
        }
        String personId = request.field("personId");
        if (personId != null && !personId.isEmpty()) {
            Element person = signedIn(request, body);
            if (person != null) {
                copyRoles(person, response);
                add(response, "rolesLastUpdated", text(person, "rolesLastUpdated"));
            }
        }
    }

    /**
     * setupRequest{orgCode, orgMobilePassword, profileId, firstName, surname, emailAddress,
     * password, deviceToken?, platform?, optedIn?, rolesLoadFailed?, roleNames: roleName...?}:
     * registers the person (a new one for a new or empty address; an empty address makes an
     * anonymous person) or takes the existing one when the password matches or the address is
     * one of the directory's (the app has just signed the person in there) ->
     * setupResponse{personId, firstName, surname, emailAddress, optOut, profileId}, or
     * returnStatus E.
     */
    static void setup(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        String profileId = request.required("profileId");
        if (profile(profileId) == null) {
            throw new BackendServer.Fault("Unknown profile " + profileId);
        }
        String password = request.field("password");
        if (password == null || password.isEmpty()) {
            status(body, "E", "password is empty");
            return;
        }
        String email = request.field("emailAddress");
        Element person = person("emailAddress", email);
        if (person != null && !password.equals(text(person, "password")) && !directoryMail(email)) {
            status(body, "E", "The e-mail address " + email + " is already registered");
            return;
        }
        if (person == null) {
            person = data().element("people").addElement("person");
            int next = 1000;
            for (Element p : data().element("people").elements("person")) {
                String id = text(p, "personId");
                if (id != null) {
                    next = Math.max(next, Integer.parseInt(id));
                }
            }
            set(person, "personId", String.valueOf(next + 1));
            set(person, "emailAddress", email == null || email.isEmpty() ? "anon" + (next + 1) + ANON_DOMAIN : email);
            set(person, "optOut", "N");
        }
        for (String field : new String[] {"firstName", "surname", "deviceToken"}) {
            String value = request.field(field);
            if (value != null && !value.isEmpty()) {
                set(person, field, value);
            }
        }
        set(person, "password", password);
        set(person, "profileId", profileId);
        if ("false".equals(request.field("optedIn"))) {
            set(person, "optOut", "Y");
        }
        Element roles = request.root.element("roleNames");
        if (roles != null && !"true".equals(request.field("rolesLoadFailed"))) {
            if (person.element("roleNames") != null) {
                person.remove(person.element("roleNames"));
            }
            Element kept = person.addElement("roleNames");
            for (Element role : roles.elements()) {
                add(kept, "roleName", role.getText().trim());
            }
            set(person, "rolesLastUpdated", OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString());
        }
        Element response = body.addElement("setupResponse");
        for (String field : new String[] {"personId", "firstName", "surname", "emailAddress", "optOut", "profileId"}) {
            add(response, field, text(person, field));
        }
    }

    /** getCurrentProfileRequest{orgCode, personId, password} -> getCurrentProfileResponse{profileId}, or returnStatus E. */
    static void getCurrentProfile(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        Element person = signedIn(request, body);
        if (person != null) {
            add(body.addElement("getCurrentProfileResponse"), "profileId", text(person, "profileId"));
        }
    }

    /**
     * startupRequest{orgCode, orgMobilePassword, personId, password, profileId, full?, deviceToken? (kept on the person), platform?,
     * device?, appVersion?, and the app's startupData timestamps by their keys (menuLastUpdated,
     * hpNewsLastUpdated, advertsLastUpdated, rssLastUpdated, ...) and languagePackLastUpdated} ->
     * startupResponse{
     *   startupData{profileid, the profile's settings (webHost, aboutMenu, colours, ...), the
     *     server's timestamp of each section under its key, of the pocket guide
     *     (latestPocketGuideLastUpdated), the maps and locations (latestMapsLastUpdated,
     *     latestLocationsLastUpdated), the resources (resourcesLastUpdated) and the person's
     *     favourites (favouritesLastUpdated)},
     *   for each section newer than the app's timestamp (or all when it sent none):
     *     menu: menuItem..., hpNews: hpNewsItem..., adverts: advert..., feeds: feed...,
     *   forceUpgrade Y|N (appVersion before the data's androidMinimumVersion), forceLogout Y|N
     *   (the person's flag, sent once), biometricEnabled (the organisation's device-credential gate),
     *   roleNames: roleName... (the person's) when full is Y,
     *   validValues: validValue{valuetype, valuecode, valueid, content}... (the organisation's texts),
     *   languagePack{languagePackId, lastUpdated, strings: string{key, text}...} when newer}
     * or returnStatus E when the password is wrong or the person's roles don't match the profile.
     */
    static void startup(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        String profileId = request.required("profileId");
        Element profile = profile(profileId);
        if (profile == null) {
            throw new BackendServer.Fault("Unknown profile " + profileId);
        }
        Element person = signedIn(request, body);
        if (person == null) {
            return;
        }
        Set<String> matching = roleNames(profile.element("matchingRoles"));
        if (!matching.isEmpty()) {
            matching.retainAll(roleNames(person.element("roleNames")));
            if (matching.isEmpty()) {
                status(body, "E", "Not authorised for this profile");
                return;
            }
        }
        set(person, "profileId", profileId);
        if (request.field("deviceToken") != null && !request.field("deviceToken").isEmpty()) {
            // the device's push token, new when Firebase issued another one
            set(person, "deviceToken", request.field("deviceToken"));
        }
        Element content = null;
        for (Element c : data().elements("content")) {
            if (profileId.equals(c.attributeValue("profileId"))) {
                content = c;
            }
        }
        if (content == null) {
            throw new BackendServer.Fault("No content for profile " + profileId);
        }
        Element response = body.addElement("startupResponse");
        Element startupData = response.addElement("startupData");
        add(startupData, "profileid", profileId);
        for (Element setting : content.element("startupData").elements()) {
            copy(setting, startupData);
        }
        if (content.element("pocketGuide") != null) {
            // the server's date of the guide; the guide itself comes with the pocketGuide call (NewsCalls)
            add(startupData, "latestPocketGuideLastUpdated", content.element("pocketGuide").attributeValue("lastUpdated"));
        }
        if (MapsCalls.locations(profileId) != null) {
            // the server's date of the maps and locations; they come with the mapPositions call (MapsCalls)
            add(startupData, "latestMapsLastUpdated", MapsCalls.locations(profileId).attributeValue("lastUpdated"));
            add(startupData, "latestLocationsLastUpdated", MapsCalls.locations(profileId).attributeValue("lastUpdated"));
        }
        if (content.element("resources") != null) {
            // the list itself comes with the resources call (AppCalls)
            add(startupData, "resourcesLastUpdated", content.element("resources").attributeValue("lastUpdated"));
        }
        if (person.element("favourites") != null && person.element("favourites").attributeValue("lastUpdated") != null) {
            // the favourites themselves come with the favourites call (MapsCalls)
            add(startupData, "favouritesLastUpdated", person.element("favourites").attributeValue("lastUpdated"));
        }
        add(response, "biometricEnabled", text(data(), "biometricEnabled"));
        add(response, "forceUpgrade", older(request.field("appVersion"), text(data(), "androidMinimumVersion")) ? "Y" : "N");
        // a sign-out the organisation asked for is sent once
        add(response, "forceLogout", "Y".equals(text(person, "forceLogout")) ? "Y" : "N");
        if (person.element("forceLogout") != null) {
            person.remove(person.element("forceLogout"));
        }
        for (Element section : content.elements("section")) {
            String key = section.attributeValue("key");
            add(startupData, key, section.attributeValue("lastUpdated"));
            if (newer(section.attributeValue("lastUpdated"), request.field(key))) {
                Element items = response.addElement(section.attributeValue("name"));
                for (Element item : section.elements()) {
                    copy(item, items);
                }
            }
        }
        if ("Y".equals(request.field("full"))) {
            copyRoles(person, response);
        }
        copy(data().element("validValues"), response);
        String packId = text(profile, "languagePackId");
        for (Element pack : data().element("languagePacks").elements("languagePack")) {
            if (pack.attributeValue("id").equals(packId)
                    && newer(pack.attributeValue("lastUpdated"), request.field("languagePackLastUpdated"))) {
                Element out = response.addElement("languagePack");
                add(out, "languagePackId", packId);
                add(out, "lastUpdated", pack.attributeValue("lastUpdated"));
                Element strings = out.addElement("strings");
                for (Element s : pack.elements("string")) {
                    copy(s, strings);
                }
            }
        }
    }

    /** The person named by the request's personId whose password matches; otherwise answers returnStatus E and gives null. */
    static Element signedIn(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element person = person("personId", request.required("personId"));
        String password = request.field("password");
        if (password == null || password.isEmpty()) {
            status(body, "E", "password is empty");
            return null;
        }
        if (person == null || !password.equals(text(person, "password"))) {
            status(body, "E", "Not authorised");
            return null;
        }
        return person;
    }

    static void copyRoles(Element person, Element parent) {
        Element roles = parent.addElement("roleNames");
        for (String role : roleNames(person.element("roleNames"))) {
            add(roles, "roleName", role);
        }
    }

    static Set<String> roleNames(Element roles) {
        Set<String> names = new HashSet<>();
        if (roles != null) {
            for (Element role : roles.elements("roleName")) {
                names.add(role.getText().trim());
            }
        }
        return names;
    }

    static boolean directoryMail(String email) {
        for (Element account : data().element("directory").elements("account")) {
            if (email != null && email.equalsIgnoreCase(text(account.element("attributes"), "mail"))) {
                return true;
            }
        }
        return false;
    }

    /** True when the app's version (dotted numbers) is before the minimum; a missing one is not. */
    static boolean older(String version, String minimum) {
        if (version == null || minimum == null) {
            return false;
        }
        String[] v = version.split("\\."), m = minimum.split("\\.");
        for (int i = 0; i < Math.max(v.length, m.length); i++) {
            int a = i < v.length ? Integer.parseInt("0" + v[i].replaceAll("\\D", "")) : 0;
            int b = i < m.length ? Integer.parseInt("0" + m[i].replaceAll("\\D", "")) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    /** True when the server's timestamp is after the app's (or the app's is missing or unreadable). */
    static boolean newer(String server, String app) {
        OffsetDateTime theirs = time(app);
        return theirs == null || time(server).isAfter(theirs);
    }

    static OffsetDateTime time(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        text = text.trim().replace("GMT", "");
        try {
            return OffsetDateTime.parse(text);
        } catch (Exception e) {
            // no offset given: taken as UTC
        }
        try {
            return LocalDateTime.parse(text.replace(' ', 'T')).atOffset(ZoneOffset.UTC);
        } catch (Exception e) {
            // a date only
        }
        try {
            return LocalDate.parse(text).atStartOfDay().atOffset(ZoneOffset.UTC);
        } catch (Exception e) {
            return null;
        }
    }
}
