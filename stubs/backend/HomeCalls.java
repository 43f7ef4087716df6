/*
 * Stand-in for the app's backend (see BackendServer): the calls of the home area. The person's
 * alerts (alerts, readAlert, deleteAlerts), the alert subscriptions (retrieveAlertSubscriptions,
 * updateAlertSubscriptions), the distance unit (updateDistanceSetting) and feedback
 * (submitUserFeedback, submitUserProblem, submitUserIdea). Every call names the signed-in person
 * (personId and password); changes are kept in the data so later calls see them. The terms of use
 * page (a GET of termsOfUse?orgCode=) is served for each organisation the stand-in knows, for anyone.
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.copy;
import static backend.BackendServer.data;
import static backend.BackendServer.set;
import static backend.BackendServer.status;
import static backend.BackendServer.text;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;

class HomeCalls {

    static void register() {
        BackendServer.register("alerts", HomeCalls::alerts);
        BackendServer.register("readAlert", HomeCalls::readAlert);
        BackendServer.register("deleteAlerts", HomeCalls::deleteAlerts);
        BackendServer.register("retrieveAlertSubscriptions", HomeCalls::retrieveAlertSubscriptions);
        BackendServer.register("updateAlertSubscriptions", HomeCalls::updateAlertSubscriptions);
        BackendServer.register("updateDistanceSetting", HomeCalls::updateDistanceSetting);
        BackendServer.register("termsOfUse", HomeCalls::termsOfUse);
        for (String service : new String[] {"submitUserFeedback", "submitUserProblem", "submitUserIdea"}) {
            BackendServer.register(service, (request, body) -> feedback(service, request, body));
        }
    }

    /** GET termsOfUse?orgCode= -> the terms of use page (html) of the data's organisation or one its universal app lists; another is a fault. */
    static void termsOfUse(BackendServer.Request request, Element body) throws BackendServer.Fault {
        String orgCode = WebCalls.query(request).get("orgCode");
        if (!text(data(), "orgCode").equals(orgCode) && BackendServer.organisation(orgCode) == null) {
            throw new BackendServer.Fault("Unknown organisation " + orgCode);
        }
        request.file = text(data(), "termsOfUse").getBytes(StandardCharsets.UTF_8);
        request.fileType = "text/html; charset=UTF-8";
    }

    /** alertsRequest{personId, password, profileId} -> alertsResponse{alerts: alert{code, note, message, action, read, dt, direction}...}. */
    static void alerts(BackendServer.Request request, Element body) throws BackendServer.Fault {
        String personId = text(AttendanceCalls.signedIn(request), "personId");
        Element list = body.addElement("alertsResponse").addElement("alerts");
        for (Element alert : data().element("alerts").elements("alert")) {
            if (personId.equals(alert.attributeValue("person"))) {
                copy(alert, list);
            }
        }
    }

    /** readAlertRequest{personId, password, code} -> readAlertResponse{code, read}; an unknown alert is an E status. */
    static void readAlert(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element alert = alert(text(AttendanceCalls.signedIn(request), "personId"), request.required("code"));
        if (alert == null) {
            status(body, "E", "No such alert");
            return;
        }
        set(alert, "read", "Y");
        Element response = body.addElement("readAlertResponse");
        add(response, "code", text(alert, "code"));
        add(response, "read", "Y");
    }

    /** deleteAlertsRequest{personId, password, alertCodes: code...} -> deleteAlertsResponse{deleted}: how many went. */
    static void deleteAlerts(BackendServer.Request request, Element body) throws BackendServer.Fault {
        String personId = text(AttendanceCalls.signedIn(request), "personId");
        Element codes = request.root.element("alertCodes");
        if (codes == null) {
            throw new BackendServer.Fault("Missing alertCodes");
        }
        int deleted = 0;
        for (Element code : codes.elements("code")) {
            Element alert = alert(personId, code.getText().trim());
            if (alert != null) {
                alert.detach();
                deleted++;
            }
        }
        add(body.addElement("deleteAlertsResponse"), "deleted", String.valueOf(deleted));
    }

    static Element alert(String personId, String code) {
        for (Element alert : data().element("alerts").elements("alert")) {
            if (personId.equals(alert.attributeValue("person")) && code.equals(text(alert, "code"))) {
                return alert;
            }
        }
        return null;
    }

    /**
     * retrieveAlertSubscriptions{personId, password} -> retrieveAlertSubscriptionsResponse{
     * alertSubscriptionGroups: alertSubscriptionGroup{description, alertSubscriptions: alertSubscription{id, description, subscribed}...}...}.
     */
    static void retrieveAlertSubscriptions(BackendServer.Request request, Element body) throws BackendServer.Fault {
        String personId = text(AttendanceCalls.signedIn(request), "personId");
        Element groups = body.addElement("retrieveAlertSubscriptionsResponse").addElement("alertSubscriptionGroups");
        for (Element group : data().element("alertSubscriptionGroups").elements("alertSubscriptionGroup")) {
            Element out = groups.addElement("alertSubscriptionGroup");
            add(out, "description", text(group, "description"));
            Element subscriptions = out.addElement("alertSubscriptions");
            for (Element s : group.element("alertSubscriptions").elements("alertSubscription")) {
                Element sub = subscriptions.addElement("alertSubscription");
                add(sub, "id", text(s, "id"));
                add(sub, "description", text(s, "description"));
                add(sub, "subscribed", String.valueOf(subscribers(s).contains(personId)));
            }
        }
    }

    /**
     * updateAlertSubscriptions{personId, password, alertSubscriptions: alertSubscription{id, description, subscribed}...}
     * -> updateAlertSubscriptionsResponse and an S status; an unknown id is a Fault.
     */
    static void updateAlertSubscriptions(BackendServer.Request request, Element body) throws BackendServer.Fault {
        String personId = text(AttendanceCalls.signedIn(request), "personId");
        Element changes = request.root.element("alertSubscriptions");
        if (changes == null) {
            throw new BackendServer.Fault("Missing alertSubscriptions");
        }
        for (Element change : changes.elements("alertSubscription")) {
            Element subscription = subscription(text(change, "id"));
            if (subscription == null) {
                throw new BackendServer.Fault("Unknown alert subscription " + text(change, "id"));
            }
            List<String> subscribers = subscribers(subscription);
            subscribers.remove(personId);
            if ("true".equals(text(change, "subscribed"))) {
                subscribers.add(personId);
            }
            subscription.addAttribute("subscribers", String.join(" ", subscribers));
        }
        body.addElement("updateAlertSubscriptionsResponse");
        status(body, "S", "Your alert settings have been saved");
    }

    static Element subscription(String id) {
        for (Element group : data().element("alertSubscriptionGroups").elements("alertSubscriptionGroup")) {
            for (Element s : group.element("alertSubscriptions").elements("alertSubscription")) {
                if (text(s, "id").equals(id)) {
                    return s;
                }
            }
        }
        return null;
    }

    static List<String> subscribers(Element subscription) {
        String value = subscription.attributeValue("subscribers", "").trim();
        return new ArrayList<>(value.isEmpty() ? List.of() : Arrays.asList(value.split("\\s+")));
    }

    /**
     * updateDistanceSetting{personId, password, profileId, setting: Miles|Kilometers} -> an S status,
     * the setting kept on the person; any other unit is an E status.
     */
    static void updateDistanceSetting(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element person = AttendanceCalls.signedIn(request);
        String setting = request.required("setting");
        if (!setting.equals("Miles") && !setting.equals("Kilometers")) {
            status(body, "E", "Unknown distance unit " + setting);
            return;
        }
        set(person, "distanceSetting", setting);
        status(body, "S", "Distance unit updated");
    }

    /**
     * submitUserFeedback / submitUserProblem / submitUserIdea{personId, password, profileId, platform,
     * osVersion, model, appVersion, [appOrPage, pageTitle], comments, [rating 1-5], [valueId]} ->
     * <service>Response and an S status; the message is kept under feedbackReceived. Feedback needs a
     * rating, the others a comment (a Fault otherwise).
     */
    static void feedback(String service, BackendServer.Request request, Element body) throws BackendServer.Fault {
        AttendanceCalls.signedIn(request);
        String comments = request.field("comments");
        if (service.equals("submitUserFeedback")) {
            String rating = request.field("rating");
            if (rating == null || !rating.matches("[1-5]")) {
                throw new BackendServer.Fault("A rating from 1 to 5 is needed");
            }
        } else if (comments == null || comments.isEmpty()) {
            throw new BackendServer.Fault("A comment is needed");
        }
        Element received = data().element("feedbackReceived").addElement(service);
        for (Element field : request.root.elements()) {
            if (!field.getName().equals("password")) {
                add(received, field.getName(), field.getText().trim());
            }
        }
        body.addElement(service + "Response");
        status(body, "S", "Thank you for your feedback");
    }
}
