/*
 * Stand-in for the app's backend (see BackendServer): the council's services. properties is the
 * council's address service (the ADDRESS profile group's authAccess.authEndpoint and the BINS flow
 * service point at it), schoolfinder its school finder (the SCHOOLS flow service), both behind
 * Basic auth with the data's credentials; setupCouncilAlerts records what each person has opted
 * in to; reportIt takes the reports of the NATIVE Report It entries (their link).
 * The data is the data file's <council> element.
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.checkOrg;
import static backend.BackendServer.copy;
import static backend.BackendServer.data;
import static backend.BackendServer.profile;
import static backend.BackendServer.set;
import static backend.BackendServer.status;
import static backend.BackendServer.text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.dom4j.Element;

class CouncilCalls {

    static void register() {
        BackendServer.register("properties", CouncilCalls::properties);
        BackendServer.register("schoolfinder", CouncilCalls::schoolfinder);
        BackendServer.register("setupCouncilAlerts", CouncilCalls::setupCouncilAlerts);
        BackendServer.register("reportIt", CouncilCalls::reportIt);
    }

    static Element council() {
        return data().element("council");
    }

    /** Faults a client whose Basic auth is not the service's username:password. */
    static void checkClient(BackendServer.Request request, Element service) throws BackendServer.Fault {
        if (!(text(service, "username") + ":" + text(service, "password")).equals(request.basicAuth())) {
            throw new BackendServer.Fault("This client may not use the " + service.getName());
        }
    }

    /** A postcode without spaces, in upper case. */
    static String postcode(String text) {
        return text == null ? "" : text.replaceAll("\\s", "").toUpperCase(Locale.UK);
    }

    /**
     * propertiesRequest{searchType "properties", postcode} (Basic auth) ->
     * propertiesResponse{postcode, locations...{propertyID, description, category, postcode, X
     * (latitude), Y (longitude), roleNames{roleName...}}}, one per property at the postcode
     * (compared without spaces or case); an empty postcode gives the properties kept for no
     * address. No property: returnStatus E.
     */
    static void properties(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element service = council().element("addressService");
        checkClient(request, service);
        if (!"properties".equals(request.field("searchType"))) {
            throw new BackendServer.Fault("Unknown searchType " + request.field("searchType"));
        }
        String wanted = postcode(request.required("postcode"));
        List<Element> found = new ArrayList<>();
        for (Element property : service.element("properties").elements("property")) {
            if (wanted.equals(postcode(text(property, "postcode")))) {
                found.add(property);
            }
        }
        if (found.isEmpty()) {
            status(body, "E", "No properties found for " + request.field("postcode"));
            return;
        }
        Element response = body.addElement("propertiesResponse");
        add(response, "postcode", request.field("postcode"));
        for (Element property : found) {
            Element location = response.addElement("locations");
            for (Element field : property.elements()) {
                copy(field, location);
            }
        }
    }

    /**
     * schoolfinderRequest{orgCode, orgMobilePassword, latitude, longitude} (Basic auth) ->
     * schoolfinderResponse{latitude, longitude, schools...{identifier, schoolName, latitude,
     * longitude, distance}}: the schools within the finder's radius (miles) of the point, nearest
     * first, with their distance in miles.
     */
    static void schoolfinder(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element finder = council().element("schoolFinder");
        checkClient(request, finder);
        checkOrg(request);
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(request.required("latitude"));
            lon = Double.parseDouble(request.required("longitude"));
        } catch (NumberFormatException e) {
            throw new BackendServer.Fault("latitude and longitude must be numbers");
        }
        double radius = Double.parseDouble(text(finder, "radiusMiles"));
        List<Object[]> near = new ArrayList<>();
        for (Element school : finder.element("schools").elements("school")) {
            double miles = miles(lat, lon, Double.parseDouble(text(school, "latitude")), Double.parseDouble(text(school, "longitude")));
            if (miles <= radius) {
                near.add(new Object[] {miles, school});
            }
        }
        near.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        Element response = body.addElement("schoolfinderResponse");
        add(response, "latitude", request.field("latitude"));
        add(response, "longitude", request.field("longitude"));
        for (Object[] o : near) {
            Element school = response.addElement("schools");
            for (Element field : ((Element) o[1]).elements()) {
                copy(field, school);
            }
            add(school, "distance", String.format(Locale.UK, "%.2f", (Double) o[0]));
        }
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * setupCouncilAlerts{orgCode, orgMobilePassword, personId, password, profileId, postcode?,
     * addressDescription?, uprn?, propertyCategory?, flowDetails?{flowDetail...{nativeComponent,
     * flowId, capturedFlowDatasets{capturedFlowDataset...{key, value}}}}}: replaces the person's
     * council alerts for the profile (the person's councilAlerts element, profileId attribute) ->
     * setupCouncilAlertsResponse{personId, profileId, flows (the count recorded)}. A flow the
     * profile doesn't have is a Fault; a wrong password returnStatus E.
     */
    static void setupCouncilAlerts(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        String profileId = request.required("profileId");
        if (profile(profileId) == null) {
            throw new BackendServer.Fault("Unknown profile " + profileId);
        }
        Element person = StartCalls.signedIn(request, body);
        if (person == null) {
            return;
        }
        Element flows = flows(profileId);
        Element record = null;
        for (Element r : person.elements("councilAlerts")) {
            if (profileId.equals(r.attributeValue("profileId"))) {
                record = r;
            }
        }
        if (record != null) {
            person.remove(record);
        }
        record = person.addElement("councilAlerts").addAttribute("profileId", profileId);
        for (String field : new String[] {"postcode", "addressDescription", "uprn", "propertyCategory"}) {
            if (request.field(field) != null) {
                set(record, field, request.field(field));
            }
        }
        int count = 0;
        Element details = request.root.element("flowDetails");
        if (details != null) {
            for (Element detail : details.elements("flowDetail")) {
                String flowId = text(detail, "flowId");
                if (!hasFlow(flows, flowId)) {
                    throw new BackendServer.Fault("Unknown flow " + flowId + " for profile " + profileId);
                }
                Element flow = record.addElement("flow");
                add(flow, "flowId", flowId);
                add(flow, "nativeComponent", text(detail, "nativeComponent"));
                Element datasets = detail.element("capturedFlowDatasets");
                if (datasets != null) {
                    for (Element dataset : datasets.elements("capturedFlowDataset")) {
                        Element kept = flow.addElement("dataset");
                        add(kept, "key", text(dataset, "key"));
                        add(kept, "value", text(dataset, "value"));
                    }
                }
                count++;
            }
        }
        Element response = body.addElement("setupCouncilAlertsResponse");
        add(response, "personId", text(person, "personId"));
        add(response, "profileId", profileId);
        add(response, "flows", String.valueOf(count));
    }

    /** The startupFlows section of the profile's content, or null. */
    static Element flows(String profileId) {
        Element content = content(profileId);
        if (content != null) {
            for (Element section : content.elements("section")) {
                if ("startupFlows".equals(section.attributeValue("name"))) {
                    return section;
                }
            }
        }
        return null;
    }

    static boolean hasFlow(Element flows, String flowId) {
        if (flows != null) {
            for (Element flow : flows.elements("startupFlow")) {
                if (text(flow, "flowId").equals(flowId)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Element content(String profileId) {
        for (Element c : data().elements("content")) {
            if (profileId.equals(c.attributeValue("profileId"))) {
                return c;
            }
        }
        return null;
    }

    /**
     * reportItRequest{orgCode, orgMobilePassword, personId, password, profileId, description,
     * items{item...{type, title, text | photos{photo...} | address{...}}}}: a report of the
     * profile's NATIVE entry with that description; every mandatory option of the entry must be
     * among the items (by title) -> reportItResponse{reportId}, kept under the person's reports.
     * Unknown entry or a missing mandatory item: returnStatus E.
     */
    static void reportIt(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        String profileId = request.required("profileId");
        Element person = StartCalls.signedIn(request, body);
        if (person == null) {
            return;
        }
        String description = request.required("description");
        Element entry = null;
        Element content = content(profileId);
        for (Element section : content == null ? new ArrayList<Element>() : content.elements("section")) {
            if ("reportIt".equals(section.attributeValue("name"))) {
                for (Element category : section.elements("category")) {
                    for (Element e : category.element("entries").elements("entry")) {
                        if ("NATIVE".equals(text(e, "type")) && description.equals(text(e, "description"))) {
                            entry = e;
                        }
                    }
                }
            }
        }
        if (entry == null) {
            status(body, "E", "Unknown report " + description);
            return;
        }
        Element items = request.root.element("items");
        for (Element option : entry.element("options").elements("option")) {
            if ("Y".equals(text(option, "mandatory")) && !hasItem(items, text(option, "description"))) {
                status(body, "E", "Missing " + text(option, "description"));
                return;
            }
        }
        Element reports = person.element("reports");
        if (reports == null) {
            reports = person.addElement("reports");
        }
        String reportId = "R" + (1000 + reports.elements("report").size() + 1);
        Element report = reports.addElement("report");
        add(report, "reportId", reportId);
        add(report, "profileId", profileId);
        add(report, "description", description);
        if (items != null) {
            copy(items, report);
        }
        add(body.addElement("reportItResponse"), "reportId", reportId);
    }

    static boolean hasItem(Element items, String title) {
        if (items != null) {
            for (Element item : items.elements("item")) {
                if (title.equals(text(item, "title"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
