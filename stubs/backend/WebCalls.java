/*
 * Stand-in for the app's backend (see BackendServer): the web apps' side of the web host
 * (startupData.webHost = {base}/web). The web-app screen fetches a page as
 * <webHost><path>?ombl_person_id=&ombl_password=&... and reads <root>{view_id, content, assets,
 * authentication}; it then fetches each asset as POST <webHost>/inlineAsset.php?path=<src>, and a
 * page's campusm://filestore link makes it download a file from <webHost>/files/.... The pages,
 * assets, files and what the pages list (books, loans, courses, print credit) are the data's
 * webApps; a page checks the person, and by its access the SSO session cookie, the CMAUTH token
 * or the service account the app sends. Renewing loans (loans?renew=all) is kept in the data.
 *
 * Assets, files and the SSO sign-in redirect page are not SOAP replies: they are written to the
 * exchange as they are, and BackendServer's envelope, which then can't be sent, is dropped.
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.data;
import static backend.BackendServer.person;
import static backend.BackendServer.status;
import static backend.BackendServer.text;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

class WebCalls {

    static final String[] PAGES = {"/library/home", "/library/search", "/library/loans", "/courses", "/printing"};
    static final String[] FILES = {"/files/reading-list.txt"};

    static void register() {
        for (String path : PAGES) {
            BackendServer.register("web" + path, (request, body) -> page(path, request, body));
        }
        for (String path : FILES) {
            BackendServer.register("web" + path, (request, body) -> file(path, request));
        }
        BackendServer.register("web/inlineAsset.php", WebCalls::asset);
    }

    /**
     * A web-app page: the person must be the app's account (ombl_person_id, ombl_password) and,
     * by the page's access, signed in to SSO, CMAUTH or the service; otherwise returnStatus E
     * "Not authorised" (for SSO: the sign-in redirect page, an html reply).
     */
    static void page(String path, BackendServer.Request request, Element body) {
        Map<String, String> query = query(request);
        Element page = byPath("page", path);
        Element person = person("personId", query.get("ombl_person_id"));
        if (page == null || person == null || !text(person, "password").equals(query.get("ombl_password"))) {
            status(body, "E", "Not authorised");
            return;
        }
        String account = null;
        switch (page.attributeValue("access")) {
            case "service":
                account = serviceAccount(query);
                break;
            case "sso":
                account = ssoAccount(request);
                if (account == null) {
                    raw(request, 200, "text/html; charset=UTF-8", ("<html><body><p>Please sign in.</p><a href=\""
                            + BackendServer.baseUrl() + "/ssoSignIn\">Sign in</a></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                break;
            case "cmauth":
                String token = request.header("X-CM-Authorization");
                account = token == null ? null : SignInCalls.tokenUser(token);
                break;
            default:
                account = "";
        }
        if (account == null) {
            status(body, "E", "Not authorised");
            return;
        }
        String webHost = BackendServer.baseUrl() + "/web";
        String content = text(page, "content")
                .replace("{firstName}", text(person, "firstName"))
                .replace("{webHostEncoded}", URLEncoder.encode(webHost, StandardCharsets.UTF_8))
                .replace("{webHost}", webHost)
                .replace("{account}", escape(account))
                .replace("{q}", escape(query.getOrDefault("q", "")))
                .replace("{results}", results(page.attributeValue("kind"), account, query));
        Element root = body.addElement("root");
        add(root, "view_id", page.attributeValue("viewId"));
        add(root, "content", content);
        if (!page.elements("asset").isEmpty()) {
            Element assets = root.addElement("assets");
            for (Element a : page.elements("asset")) {
                Element asset = assets.addElement("asset");
                add(asset, "id", a.attributeValue("id"));
                add(asset, "src", a.attributeValue("src"));
            }
        }
        if (page.element("authentication") != null) {
            add(root.addElement("authentication"), "auth_redirect_base_url",
                    text(page, "authentication").replace("{base}", BackendServer.baseUrl()));
        }
    }

    /** What a page lists for the account: books matching q, the account's loans (renewed by renew=all), courses or print credit. */
    static String results(String kind, String account, Map<String, String> query) {
        StringBuilder out = new StringBuilder();
        switch (kind) {
            case "search":
                String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                for (Element book : webApps().elements("book")) {
                    if (!q.isEmpty() && (text(book, "title").toLowerCase(Locale.ROOT).contains(q)
                            || text(book, "author").toLowerCase(Locale.ROOT).contains(q))) {
                        out.append("<li>").append(escape(text(book, "title"))).append(", ").append(escape(text(book, "author")))
                                .append(" (").append(escape(text(book, "shelf"))).append(")</li>");
                    }
                }
                return out.toString();
            case "loans":
                for (Element loan : webApps().elements("loan")) {
                    if (account.equals(loan.attributeValue("account"))) {
                        if ("all".equals(query.get("renew"))) {
                            BackendServer.set(loan, "due", LocalDate.parse(text(loan, "due")).plusDays(21).toString());
                        }
                        out.append("<li>").append(escape(text(loan, "title"))).append(", due ").append(text(loan, "due")).append("</li>");
                    }
                }
                return out.toString();
            case "courses":
                for (Element course : webApps().elements("course")) {
                    if (account.equals(course.attributeValue("account"))) {
                        out.append("<li>").append(text(course, "code")).append(" ").append(escape(text(course, "title"))).append("</li>");
                    }
                }
                return out.toString();
            case "printing":
                for (Element credit : webApps().elements("printCredit")) {
                    if (account.equals(credit.attributeValue("account"))) {
                        return credit.getText().trim();
                    }
                }
                return "0.00";
            default:
                return "";
        }
    }

    /** An asset a page inlines (POST inlineAsset.php?path=<src>), as text; 404 for an unknown one. */
    static void asset(BackendServer.Request request, Element body) {
        String path = query(request).get("path");
        for (Element asset : webApps().elements("asset")) {
            if (asset.attributeValue("src").equals(path)) {
                raw(request, 200, "text/plain; charset=UTF-8", asset.getText().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        raw(request, 404, "text/plain", new byte[0]);
    }

    /** A file a page offers for download, as its bytes. */
    static void file(String path, BackendServer.Request request) {
        Element file = byPath("file", path);
        if (file == null) {
            raw(request, 404, "text/plain", new byte[0]);
            return;
        }
        raw(request, 200, file.attributeValue("type"), file.getText().getBytes(StandardCharsets.UTF_8));
    }

    /** The directory account named by the page's service credentials (ombl_service_username_<sid>, ombl_service_password_<sid>), or null. */
    static String serviceAccount(Map<String, String> query) {
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (e.getKey().startsWith("ombl_service_username_")) {
                String sid = e.getKey().substring("ombl_service_username_".length());
                Element account = SignInCalls.signIn(e.getValue(), query.get("ombl_service_password_" + sid));
                if (account != null) {
                    return text(account, "username");
                }
            }
        }
        return null;
    }

    /** The directory account of the request's SSO session (the sso endpoint's answer to it), or null. */
    static String ssoAccount(BackendServer.Request request) {
        Element scratch = DocumentHelper.createElement("scratch");
        SignInCalls.sso(request, scratch);
        Element login = scratch.element("loginResponse");
        if (login == null) {
            return null;
        }
        String mail = null;
        for (Element item : login.element("attrs").elements("attributeitem")) {
            if ("mail".equals(text(item, "attributeDisplayName"))) {
                mail = text(item, "attributeValue");
            }
        }
        for (Element account : data().element("directory").elements("account")) {
            if (account.element("attributes") != null && text(account.element("attributes"), "mail").equals(mail)) {
                return text(account, "username");
            }
        }
        return null;
    }

    static Element byPath(String name, String path) {
        for (Element e : webApps().elements(name)) {
            if (path.equals(e.attributeValue("path"))) {
                return e;
            }
        }
        return null;
    }

    static Element webApps() {
        return data().element("webApps");
    }

    static Map<String, String> query(BackendServer.Request request) {
        return fields(request.exchange.getRequestURI().getRawQuery(), new HashMap<>());
    }

    /** Adds the fields of a URL-encoded query or form (name=value&...) to these. */
    static Map<String, String> fields(String raw, Map<String, String> fields) {
        if (raw != null) {
            for (String part : raw.split("&")) {
                String[] pair = part.split("=", 2);
                fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    /** Answers with these bytes as they are. */
    static void raw(BackendServer.Request request, int status, String type, byte[] bytes) {
        try {
            request.exchange.getResponseHeaders().set("Content-Type", type);
            request.exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = request.exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
