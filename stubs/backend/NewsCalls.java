/*
 * Stand-in for the app's backend (see BackendServer): the calls of news, directory and pocket
 * guide, answered from the data's <news>, <directoryListing> and each profile content's
 * <pocketGuide> (data.xml):
 *  - availableFeeds / updateFeeds: the feeds a person may choose (by category, those offered to
 *    the person's profile) and the person's choice, kept on the person;
 *  - files/...: a feed's RSS (the feed whose url it is), made from its stories published by now,
 *    newest first, each description in the surrounding tags the app strips; otherwise a file of
 *    the data's <files>, or a PNG of one of its <image>s;
 *  - directorySearch: the listing's people matching every word of the search, for a directory
 *    account (or an SSO / CMAUTH session, as CalendarCalls finds them);
 *  - pocketGuide: the pocket guide of the person's profile.
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.copy;
import static backend.BackendServer.data;
import static backend.BackendServer.set;
import static backend.BackendServer.text;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

class NewsCalls {

    /** RSS dates (RFC 822), as the app parses them: "EEE, dd MMM yyyy HH:mm:ss z". */
    static final DateTimeFormatter RSS_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.UK);

    static void register() {
        BackendServer.register("availableFeeds", NewsCalls::availableFeeds);
        BackendServer.register("updateFeeds", NewsCalls::updateFeeds);
        BackendServer.register("files", NewsCalls::files);
        BackendServer.register("directorySearch", NewsCalls::directorySearch);
        BackendServer.register("pocketGuide", NewsCalls::pocketGuide);
    }

    /**
     * availableFeedsRequest{personId, password, profileId} -> availableFeedsResponse{categories:
     * category{desc, feeds: feed{code, desc, url, img}...}...} with the feeds offered to the
     * profile (a category without any is left out); returnStatus E for a wrong password.
     */
    static void availableFeeds(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element person = StartCalls.signedIn(request, body);
        if (person == null) {
            return;
        }
        String profileId = request.field("profileId") != null ? request.field("profileId") : text(person, "profileId");
        Element categories = body.addElement("availableFeedsResponse").addElement("categories");
        for (Element category : data().element("news").elements("category")) {
            List<Element> offered = new ArrayList<>();
            for (Element feed : category.elements("feed")) {
                if (List.of(feed.attributeValue("profiles").split(" ")).contains(profileId)) {
                    offered.add(feed);
                }
            }
            if (offered.isEmpty()) {
                continue;
            }
            Element out = categories.addElement("category");
            add(out, "desc", category.attributeValue("desc"));
            Element feeds = out.addElement("feeds");
            for (Element feed : offered) {
                Element f = feeds.addElement("feed");
                for (String field : new String[] {"code", "desc", "url", "img"}) {
                    copy(feed.element(field), f);
                }
            }
        }
    }

    /**
     * updateFeedsRequest{personId, password, profileId, feeds: feed{code, order}...} -> the
     * person's feeds kept in that order -> updateFeedsResponse{feeds: feed{code, order}...}; a
     * code the server doesn't know is a Fault.
     */
    static void updateFeeds(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element person = StartCalls.signedIn(request, body);
        if (person == null) {
            return;
        }
        Element sent = request.root.element("feeds");
        List<Element> chosen = sent == null ? new ArrayList<>() : new ArrayList<>(sent.elements("feed"));
        for (Element feed : chosen) {
            if (feed(text(feed, "code")) == null) {
                throw new BackendServer.Fault("Unknown feed " + text(feed, "code"));
            }
        }
        chosen.sort(Comparator.comparingInt(f -> Integer.parseInt(text(f, "order"))));
        if (person.element("feeds") != null) {
            person.remove(person.element("feeds"));
        }
        Element kept = person.addElement("feeds");
        for (Element feed : chosen) {
            Element k = kept.addElement("feed");
            set(k, "code", text(feed, "code"));
            set(k, "order", text(feed, "order"));
        }
        Element response = body.addElement("updateFeedsResponse");
        response.add(kept.createCopy());
    }

    /** GET files/<path>: the RSS of the feed with this url, or the data's file or image of this path; otherwise a Fault. */
    static void files(BackendServer.Request request, Element body) throws BackendServer.Fault {
        String path = request.exchange.getRequestURI().getPath().substring(BackendServer.BASE_PATH.length() + 1);
        for (Element category : data().element("news").elements("category")) {
            for (Element feed : category.elements("feed")) {
                if (text(feed, "url").equals("{base}/" + path)) {
                    request.file = rss(feed).asXML().getBytes(StandardCharsets.UTF_8);
                    request.fileType = "application/rss+xml; charset=UTF-8";
                    return;
                }
            }
        }
        for (Element file : data().element("files").elements("file")) {
            if (path.equals("files/" + file.attributeValue("path"))) {
                request.file = file.getText().trim().getBytes(StandardCharsets.UTF_8);
                request.fileType = file.attributeValue("type");
                return;
            }
        }
        for (Element image : data().element("files").elements("image")) {
            if (path.equals("files/" + image.attributeValue("path"))) {
                MapsCalls.png(request, image);
                return;
            }
        }
        throw new BackendServer.Fault("No file " + path);
    }

    /** The feed's RSS: its stories published by now, newest first. */
    static Document rss(Element feed) {
        Document doc = DocumentHelper.createDocument();
        Element channel = doc.addElement("rss").addAttribute("version", "2.0").addElement("channel");
        add(channel, "title", text(feed, "desc"));
        add(channel, "link", BackendServer.baseUrl() + "/web");
        add(channel, "description", text(feed, "desc"));
        List<Element> stories = new ArrayList<>();
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        for (Element story : feed.elements("story")) {
            if (!StartCalls.time(text(story, "pubDate")).isAfter(now)) {
                stories.add(story);
            }
        }
        stories.sort(Comparator.comparing((Element s) -> StartCalls.time(text(s, "pubDate"))).reversed());
        for (Element story : stories) {
            Element item = channel.addElement("item");
            for (String field : new String[] {"title", "link", "category"}) {
                if (story.element(field) != null) {
                    copy(story.element(field), item);
                }
            }
            if (story.element("description") != null) {
                // in the tags the app strips from a description (NewsView: its first 8 and last 3 characters)
                add(item, "description", "<center>" + text(story, "description") + "</>");
            }
            add(item, "pubDate", StartCalls.time(text(story, "pubDate")).atZoneSameInstant(ZoneOffset.UTC).format(RSS_DATE));
        }
        return doc;
    }

    static Element feed(String code) {
        for (Element category : data().element("news").elements("category")) {
            for (Element feed : category.elements("feed")) {
                if (text(feed, "code").equals(code)) {
                    return feed;
                }
            }
        }
        return null;
    }

    /**
     * directorySearch{username, password (or SSO cookie, CMAUTH token), maxList, searchPerson} ->
     * directorySearchResponse{people: person{title, firstName, lastName, jobTitle, dept,
     * addressContacts, phoneContacts, emailContacts}...}: the listing's people matching every word
     * of searchPerson (in a name, the job title, the department or an e-mail address), by last
     * name, at most maxList (an empty search matches nobody); returnStatus E "Not authorised" for
     * an unknown account.
     */
    static void directorySearch(BackendServer.Request request, Element body) throws BackendServer.Fault {
        if (CalendarCalls.account(request, body) == null) {
            return;
        }
        String search = request.required("searchPerson").toLowerCase(Locale.UK).trim();
        String[] words = search.isEmpty() ? new String[0] : search.split("\\s+");
        String max = request.field("maxList");
        int maxList = max == null || max.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(max);
        List<Element> found = new ArrayList<>();
        for (Element person : data().element("directoryListing").elements("person")) {
            StringBuilder searched = new StringBuilder();
            for (String field : new String[] {"firstName", "lastName", "jobTitle", "dept"}) {
                searched.append(' ').append(text(person, field));
            }
            for (Element email : person.element("emailContacts").elements("emailContact")) {
                searched.append(' ').append(text(email, "emailAddress"));
            }
            String fields = searched.toString().toLowerCase(Locale.UK);
            boolean all = words.length > 0;
            for (String word : words) {
                all &= fields.contains(word);
            }
            if (all) {
                found.add(person);
            }
        }
        found.sort(Comparator.comparing((Element p) -> text(p, "lastName")).thenComparing(p -> text(p, "firstName")));
        Element people = body.addElement("directorySearchResponse").addElement("people");
        for (Element person : found.subList(0, Math.min(maxList, found.size()))) {
            copy(person, people);
        }
    }

    /**
     * pocketGuideRequest{personId, password, profileId} -> pocketGuideResponse{
     * pocketGuideLastUpdated, items: item{itemNo, desc, menuCode, type, stylesheet, url,
     * parentItemNo, order, searchMenuCode, excludeFromSearch, content}...}: the guide of the
     * profile's content; returnStatus E for a wrong password.
     */
    static void pocketGuide(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element person = StartCalls.signedIn(request, body);
        if (person == null) {
            return;
        }
        String profileId = request.field("profileId") != null ? request.field("profileId") : text(person, "profileId");
        Element response = body.addElement("pocketGuideResponse");
        Element items = null;
        for (Element content : data().elements("content")) {
            Element guide = content.element("pocketGuide");
            if (profileId.equals(content.attributeValue("profileId")) && guide != null) {
                add(response, "pocketGuideLastUpdated", guide.attributeValue("lastUpdated"));
                items = response.addElement("items");
                for (Element item : guide.elements("item")) {
                    copy(item, items);
                }
            }
        }
        if (items == null) {
            response.addElement("items");
        }
    }
}
