/*
 * Stand-in for the app's backend (the organisation's server that the app calls at
 * defaults.baseURL). Not part of the app: a small HTTP server on this machine (the JDK's
 * com.sun.net.httpserver) that answers the app's calls `baseURL + "/<operation>"` by reading the
 * request XML and computing the reply from its own data file (stubs/backend/data.xml) and from
 * the request. Changes the calls make (new people, passwords, ...) are kept in memory, so later
 * calls see them; the data file itself is never written.
 *
 * Replies are SOAP envelopes. A call's own result is the Body's child `<operation>Response`; an
 * outcome the app reports to the user is a Body child `returnStatus{type E|I|S, desc}`; a request
 * the server can't take (unknown organisation, unknown profile, missing fields, unknown
 * operation) is a SOAP Fault (HTTP 500) with `faultstring` and `detail/returnStatus{type E, desc}`.
 * A GET of a path under an operation (`files/...`) goes to that operation, which may answer with
 * a file of its own (a feed's RSS, a document) sent as it is.
 *
 * Start standalone: java -cp <classes>:<dom4j jar> backend.BackendServer [port] [data file]
 * (port also from -Dbackend.port, data file from -Dbackend.data; defaults 8765 and
 * stubs/backend/data.xml). Tests call BackendServer.start() and BackendServer.stop().
 * Needs only the JDK and dom4j.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class BackendServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String BASE_PATH = "/campusm";
    static final Namespace SOAP = new Namespace("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");

    /** One call of the app: answers into the reply's Body, or throws a Fault. */
    public interface Operation {
        void answer(Request request, Element body) throws Fault;
    }

    /** A request the server can't take; written as a SOAP Fault. */
    public static class Fault extends Exception {
        public Fault(String message) {
            super(message);
        }
    }

    private static final Map<String, Operation> operations = new HashMap<>();
    private static HttpServer server;
    private static Document data;
    private static String baseUrl;
    /** Mails the server has "sent" (forgotten passwords, ...), newest last. */
    public static final List<String> outbox = new ArrayList<>();
    /** How many times each operation has been called since the start. */
    private static final Map<String, Integer> calls = new HashMap<>();

    static {
        SignInCalls.register();
        StartCalls.register();
        AttendanceCalls.register();
        CouncilCalls.register();
        CalendarCalls.register();
        HomeCalls.register();
        WebCalls.register();
        NewsCalls.register();
        MapsCalls.register();
        BeaconCalls.register();
        PushCalls.register();
        FileCalls.register();
        AppCalls.register();
    }

    public static void register(String operation, Operation handler) {
        operations.put(operation, handler);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", DEFAULT_PORT);
        String file = args.length > 1 ? args[1] : System.getProperty("backend.data", "stubs/backend/data.xml");
        start(port, file);
        System.out.println("Backend stand-in listening at " + baseUrl);
    }

    /** Starts on the default port (or -Dbackend.port) with the default data file; returns the base URL. */
    public static String start() throws Exception {
        return start(Integer.getInteger("backend.port", DEFAULT_PORT), System.getProperty("backend.data", "stubs/backend/data.xml"));
    }

    public static synchronized String start(int port, String dataFile) throws Exception {
        if (server != null) {
            return baseUrl;
        }
        SAXReader reader = new SAXReader();
        data = reader.read(new File(dataFile));
        outbox.clear();
        calls.clear();
        // Robolectric loads this class once per sandbox, so a server started from another sandbox
        // of the same JVM may still hold the port: it is stopped first (the JDK's HttpServer is
        // shared across those class loaders through the system properties).
        Object previous = System.getProperties().get("backend.server");
        if (previous instanceof HttpServer) {
            ((HttpServer) previous).stop(0);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        System.getProperties().put("backend.server", server);
        server.createContext(BASE_PATH, BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            System.getProperties().remove("backend.server");
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public static String baseUrl() {
        return baseUrl;
    }

    /** How many times the app has called this operation since the start. */
    public static synchronized int calls(String operation) {
        return calls.getOrDefault(operation, 0);
    }

    /** The data, as changed by the calls so far. */
    public static Element data() {
        return data.getRootElement();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.length() > BASE_PATH.length() ? path.substring(BASE_PATH.length() + 1) : "";
        Document reply = DocumentHelper.createDocument();
        Element body = reply.addElement(new QName("Envelope", SOAP)).addElement(new QName("Body", SOAP));
        int status = 200;
        byte[] file = null;
        String fileType = null;
        try {
            Operation operation = operations.get(name);
            for (String under = name; operation == null && under.contains("/"); ) {
                // a path under an operation (files/..., web/debuglogger/<orgCode>): the nearest one answers
                under = under.substring(0, under.lastIndexOf('/'));
                operation = operations.get(under);
            }
            if (operation == null) {
                status = 404;
                throw new Fault("Unknown operation " + name);
            }
            byte[] raw = exchange.getRequestBody().readAllBytes();
            Request request = new Request(exchange, readBody(new java.io.ByteArrayInputStream(raw)));
            request.text = new String(raw, StandardCharsets.UTF_8);
            request.body = raw;
            synchronized (BackendServer.class) {
                calls.merge(name, 1, Integer::sum);
                operation.answer(request, body);
            }
            file = request.file;
            fileType = request.fileType;
        } catch (Fault f) {
            if (status == 200) {
                status = 500;
            }
            body.clearContent();
            Element fault = body.addElement(new QName("Fault", SOAP));
            add(fault, "faultcode", "soapenv:Client");
            add(fault, "faultstring", f.getMessage());
            status(fault.addElement("detail"), "E", f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body.clearContent();
            Element fault = body.addElement(new QName("Fault", SOAP));
            add(fault, "faultcode", "soapenv:Server");
            add(fault, "faultstring", "Server error: " + e);
        }
        byte[] bytes = file != null ? file : reply.asXML().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file != null ? fileType : "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The request's root element, taken out of a SOAP Body if it came in one; null for no body or one that isn't XML. */
    private static Element readBody(InputStream in) throws Fault {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            String text = buffer.toString(StandardCharsets.UTF_8).trim();
            if (!text.startsWith("<")) {
                // none, or not XML: JSON, a form, a file (Request.text, Request.body)
                return null;
            }
            SAXReader reader = new SAXReader();
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Element root = reader.read(new StringReader(text)).getRootElement();
            if (root.getName().equals("Envelope") && root.element("Body") != null && !root.element("Body").elements().isEmpty()) {
                root = root.element("Body").elements().get(0);
            }
            return root;
        } catch (Exception e) {
            throw new Fault("The request is not XML: " + e.getMessage());
        }
    }

    /** One call: the request XML's fields (by local name) and its HTTP headers. */
    public static class Request {
        public final HttpExchange exchange;
        public final Element root;
        /** The request body as sent (a JSON body has no root). */
        public String text;
        public byte[] body;
        /** Set by an operation whose reply is a file of its own (a feed, a document), sent as it is instead of an envelope. */
        public byte[] file;
        public String fileType;

        Request(HttpExchange exchange, Element root) {
            this.exchange = exchange;
            this.root = root;
        }

        /** The text of the request's field, or null when it isn't there. */
        public String field(String name) {
            Element e = root == null ? null : root.element(name);
            return e == null ? null : e.getText().trim();
        }

        public String required(String name) throws Fault {
            String value = field(name);
            if (value == null) {
                throw new Fault("Missing " + name);
            }
            return value;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** user:password of the Basic Authorization header, or null. */
        public String basicAuth() {
            String auth = header("Authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                return null;
            }
            return new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        }
    }

    public static Element add(Element parent, String name, String text) {
        Element e = parent.addElement(name);
        e.setText(text == null ? "" : text);
        return e;
    }

    /** Adds returnStatus{type, desc} to parent (a reply Body or a Fault detail). */
    public static Element status(Element parent, String type, String desc) {
        Element status = parent.addElement("returnStatus");
        add(status, "type", type);
        add(status, "desc", desc);
        return status;
    }

    /** Copies a data element under parent: names and text only, with {base} made this server's base URL. */
    public static Element copy(Element source, Element parent) {
        Element e = parent.addElement(source.getName());
        if (source.elements().isEmpty()) {
            e.setText(source.getText().trim().replace("{base}", baseUrl));
        }
        for (Element child : source.elements()) {
            copy(child, e);
        }
        return e;
    }

    /** The text of a data element's child, or null. */
    public static String text(Element parent, String name) {
        Element e = parent == null ? null : parent.element(name);
        return e == null ? null : e.getText().trim();
    }

    /** Faults a request that names an organisation other than the data's own or one its universal app lists. */
    public static void checkOrg(Request request) throws Fault {
        String orgCode = request.field("orgCode");
        if (orgCode != null && !orgCode.equals(text(data(), "orgCode")) && organisation(orgCode) == null) {
            throw new Fault("Unknown organisation " + orgCode);
        }
    }

    /** The organisation with this code that the data's universal app lists, or null. */
    public static Element organisation(String orgCode) {
        for (Element org : data().element("universalApp").element("organisations").elements("organisation")) {
            if (text(org, "orgCode").equals(orgCode)) {
                return org;
            }
        }
        return null;
    }

    /** The data's person with this field value (e-mail addresses compared without case), or null. */
    public static Element person(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Element p : data().element("people").elements("person")) {
            String v = text(p, field);
            if (field.equals("emailAddress") ? value.equalsIgnoreCase(v) : value.equals(v)) {
                return p;
            }
        }
        return null;
    }

    /** The profile with this id in the data's profile groups, or null. */
    public static Element profile(String profileId) {
        for (Element group : data().element("profileGroups").elements("profileGroup")) {
            for (Element p : group.element("profiles").elements("profile")) {
                if (text(p, "profileId").equals(profileId)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Sets a data element's child text, adding the child when missing. */
    public static void set(Element parent, String name, String text) {
        Element e = parent.element(name);
        if (e == null) {
            e = parent.addElement(name);
        }
        e.setText(text == null ? "" : text);
    }

    /** Answers with this JSON text as it is, instead of an envelope. */
    static void json(Request request, String reply) {
        request.file = reply.getBytes(StandardCharsets.UTF_8);
        request.fileType = "application/json; charset=UTF-8";
    }
}
