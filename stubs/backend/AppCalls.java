/*
 * Stand-in for the app's backend (see BackendServer): the app's own bookkeeping calls, made by
 * the Application (cmApp): the list of a profile's resources (the documents campusm://resource
 * opens) and the upload of the analytics hits the app logged.
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.checkOrg;
import static backend.BackendServer.copy;
import static backend.BackendServer.data;
import static backend.BackendServer.profile;

import org.dom4j.Element;

class AppCalls {

    static void register() {
        BackendServer.register("resources", AppCalls::resources);
        BackendServer.register("insight", AppCalls::insight);
    }

    /**
     * resourcesRequest{orgCode, orgMobilePassword, personId, password, profileId,
     * resourcesLastUpdated} -> resourcesResponse{resourcesLastUpdated, resources: resource{id,
     * desc, lastUpdated, type, url}...}: always the whole list (the app replaces its own with it),
     * or returnStatus E when the password is wrong.
     */
    static void resources(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        String profileId = request.required("profileId");
        if (profile(profileId) == null) {
            throw new BackendServer.Fault("Unknown profile " + profileId);
        }
        if (StartCalls.signedIn(request, body) == null) {
            return;
        }
        Element response = body.addElement("resourcesResponse");
        Element list = response.addElement("resources");
        Element resources = resources(profileId);
        add(response, "resourcesLastUpdated", resources == null ? null : resources.attributeValue("lastUpdated"));
        if (resources != null) {
            for (Element resource : resources.elements("resource")) {
                copy(resource, list);
            }
        }
    }

    /** The profile's resources in the data (content/resources), or null. */
    static Element resources(String profileId) {
        for (Element content : data().elements("content")) {
            if (profileId.equals(content.attributeValue("profileId"))) {
                return content.element("resources");
            }
        }
        return null;
    }

    /**
     * insightRequest{orgCode, orgMobilePassword, personId, sessionId, hits: hit{profileid,
     * hittype, hitdesc, datetime, st?, mt?, mc?, p1?, p2?, p3?}...} -> insightResponse{received}:
     * the hits are kept (data's insight: hit{personId, sessionId, ...as sent}...).
     */
    static void insight(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        Element hits = request.root.element("hits");
        if (hits == null) {
            throw new BackendServer.Fault("Missing hits");
        }
        Element kept = data().element("insight");
        if (kept == null) {
            kept = data().addElement("insight");
        }
        for (Element hit : hits.elements("hit")) {
            if (hit.element("hittype") == null || hit.element("profileid") == null) {
                throw new BackendServer.Fault("A hit needs its hittype and profileid");
            }
        }
        for (Element hit : hits.elements("hit")) {
            Element k = kept.addElement("hit");
            add(k, "personId", request.field("personId"));
            add(k, "sessionId", request.field("sessionId"));
            for (Element field : hit.elements()) {
                add(k, field.getName(), field.getText().trim());
            }
        }
        add(body.addElement("insightResponse"), "received", String.valueOf(hits.elements("hit").size()));
    }
}
