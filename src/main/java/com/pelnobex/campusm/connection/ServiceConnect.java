package com.pelnobex.campusm.connection;

import android.content.Context;
import android.util.Base64;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.NetworkHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * The app's network layer: posts an XML payload (or a JSON object) to a service URL and hands back
 * the reply. XML replies come back as nested HashMap / ArrayList / String (see parsedom4jXMLDoc).
 * Any network or parse failure gives null.
 */
public class ServiceConnect {

	/**
	 * The service address; when proxying without a proxyAddress, it is also the value of
	 * X-Proxy-Address.
	 */
	public String url;
	public cmApp app;
	/** The request; null makes the call a GET of url. */
	public Document dom4jpayload;
	/** The body last sent, as text. */
	public String payload;
	public String basicAuthUser;
	public String basicAuthPassword;
	/** With uniProxy set and a proxyUrl, the request goes to proxyUrl, naming its target and key in headers. */
	public String proxyAddress;
	public String proxyKey;
	public String proxyUrl;
	public boolean uniProxy;
	/** Lets HttpClientGenerator file a CMAUTH token from the reply headers under this service access. */
	public String serviceAccessId;
	public String cmAuthToken;
	/** Signatures of attendance check-ins, sent as headers. */
	public String atm2HMAC;
	public String hmac;

	public ServiceConnect() {
	}

	public ServiceConnect(cmApp app, String url) {
		this.app = app;
		this.url = url;
	}

	/**
	 * Sends dom4jpayload as XML text, or makes a GET when it is null, with app as the context.
	 */
	public HashMap<String, Object> callService() {
		return callService(app, url, dom4jpayload == null ? null : dom4jpayload.asXML());
	}

	/**
	 * Posts payload (XML text) to url, or GETs url when payload is null, and parses the XML reply.
	 */
	public HashMap<String, Object> callService(Context context, String url, String payload) {
		// Set before sending, so it holds the last body even when the call fails.
		this.payload = payload;
		try {
			String reply = send(url, payload, false);
			if (reply == null) {
				return null;
			}
			SAXReader reader = new SAXReader();
			reader.setMergeAdjacentText(true);
			// Never resolve external entities from the reply
			reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = reader.read(new ByteArrayInputStream(reply.getBytes(Charset.forName("UTF-8"))));
			return parsedom4jXMLDoc(doc);
		} catch (Exception e) {
			Dbg.e("ServiceConnect", "callService failed for " + url, e);
			return null;
		}
	}

	public JSONObject callJSONService(JSONObject request) {
		// request must not be null: toString runs before the try and would throw out of this
		// method.
		this.payload = request.toString();
		try {
			String reply = send(url, payload, true);
			// A reply that isn't a JSON object throws inside the try and comes back as null.
			return reply == null ? null : new JSONObject(reply);
		} catch (Exception e) {
			Dbg.e("ServiceConnect", "callJSONService failed for " + url, e);
			return null;
		}
	}

	/**
	 * Asks the service for the real-time notes of the org's locations: a map of locRef to note.
	 * Throws when the service can't be reached or answers with a fault.
	 */
	public HashMap<String, String> callPCAvailabilityService(HashMap params) throws Exception {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement(new QName("pcAvailability", new Namespace("", "http://campusm.gw.com/campusm")));
		NetworkHelper.createdom4jElementWithContent(root, "orgCode", cmApp.getOrgCode(app));
		dom4jpayload = doc;
		HashMap<String, Object> reply = callService();
		if (reply == null) {
			throw new IOException("No reply from " + url);
		}
		// parsedom4jXMLDoc lifts a SOAP Fault's faultstring to the top level, so it is checked
		// before the response is read.
		if (reply.get("faultstring") != null) {
			throw new Exception((String) reply.get("faultstring"));
		}
		HashMap<String, String> notes = new HashMap<String, String>();
		Object response = reply.get("pcAvailabilityResponse");
		// A missing or oddly shaped response gives an empty map, not an error.
		Object locations = response instanceof HashMap ? ((HashMap) response).get("locations") : null;
		if (locations instanceof HashMap) {
			// a single location arrives as a map instead of a list
			locations = new ArrayList<Object>(((HashMap) locations).values());
		}
		if (locations instanceof List) {
			for (Object location : (List) locations) {
				if (location instanceof HashMap) {
					// A repeated locRef keeps the last note; a location without locRef is stored
					// under a null key.
					notes.put((String) ((HashMap) location).get("locRef"), (String) ((HashMap) location).get("note"));
				}
			}
		}
		return notes;
	}

	private String send(String url, String body, boolean json) throws IOException {
		String target = url;
		// uniProxy alone does nothing: an empty or null proxyUrl sends straight to url.
		if (uniProxy && proxyUrl != null && !proxyUrl.equals("")) {
			target = proxyUrl;
		}
		String method = body == null ? "GET" : "POST";
		HttpURLConnection connection = json ? HttpClientGenerator.getHttpURLConnectionJSON(target, method)
				: HttpClientGenerator.getHttpURLConnection(target, method);
		if (connection == null) {
			return null;
		}
		// When proxyUrl equals url, no X-Proxy headers are added.
		if (!target.equals(url)) {
			connection.addRequestProperty("X-Proxy-Address", proxyAddress != null && !proxyAddress.equals("") ? proxyAddress : url);
			if (proxyKey != null) {
				connection.addRequestProperty("X-Proxy-Key", proxyKey);
			}
		}
		if (basicAuthUser != null && !basicAuthUser.equals("")) {
			// A missing password is sent as empty: user "ab" gives "ab:" and the header "Basic
			// YWI6". NO_WRAP keeps the header on one line.
			String pair = basicAuthUser + ":" + (basicAuthPassword == null ? "" : basicAuthPassword);
			connection.addRequestProperty("Authorization", "Basic " + Base64.encodeToString(pair.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
		}
		if (cmAuthToken != null) {
			connection.addRequestProperty("X-CM-Authorization", cmAuthToken);
		}
		// Only one X-HMAC header is sent, and atm2HMAC wins over hmac.
		if (atm2HMAC != null) {
			connection.addRequestProperty("X-HMAC", atm2HMAC);
		} else if (hmac != null) {
			connection.addRequestProperty("X-HMAC", hmac);
		}
		if (serviceAccessId != null) {
			// This is a static field, set before the reply arrives; it stays set for later calls
			// that don't set their own, because this class never clears it.
			HttpClientGenerator.serviceaccessId = serviceAccessId;
		}
		if (body != null) {
			// setDoOutput must come before getOutputStream, and the body is written before the
			// reply is opened.
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes(Charset.forName("UTF-8")));
		}
		InputStream in;
		try {
			in = HttpClientGenerator.openConnectionCheckRedirects(connection);
		} catch (IOException e) {
			// SOAP faults come with an error status and carry their details in the body
			in = connection.getErrorStream();
			if (in == null) {
				// With no error body, the original failure propagates to the caller.
				throw e;
			}
			// A gzip-encoded error body is unpacked here before it is read as text.
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
		}
		return NetworkHelper.convertStreamToString(in);
	}

	/**
	 * Turns an XML document into nested maps. A SOAP Envelope is unwrapped: the Body's children
	 * stand at the top, and so do the Fault's (faultcode, faultstring, detail), while Fault stays
	 * too. Any other document gives a map holding its root element.
	 * An element with child elements becomes an ArrayList when it has two or more children all of
	 * one name (the children's values, in order), otherwise a HashMap by child name, where a name
	 * that repeats among others gathers its values in an ArrayList. An element without child
	 * elements becomes its text.
	 */
	public static HashMap<String, Object> parsedom4jXMLDoc(Document doc) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		Element root = doc.getRootElement();
		// getName is the local name, so an Envelope under any namespace prefix is unwrapped.
		if (!root.getName().equals("Envelope")) {
			result.put(root.getName(), parseElement(root));
			return result;
		}
		Element body = root.element("Body");
		if (body != null) {
			putChildren(body, result);
		}
		if (result.get("Fault") instanceof HashMap) {
			for (Map.Entry<String, Object> entry : ((HashMap<String, Object>) result.get("Fault")).entrySet()) {
				// If a name appears both in Body and in Fault, the Body's value is kept.
				if (!result.containsKey(entry.getKey())) {
					result.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * Text mixed in beside child elements is dropped; only a leaf's own text is kept.
	 */
	private static Object parseElement(Element element) {
		List<Element> children = element.elements();
		if (children.isEmpty()) {
			return element.getText();
		}
		// A single child never makes a list. For example, a with one child b holding 1 gives
		// {b:"1"}, while two b children give ["1","2"] and the name b is lost.
		boolean repeated = children.size() > 1;
		for (Element child : children) {
			if (!child.getName().equals(children.get(0).getName())) {
				repeated = false;
			}
		}
		if (repeated) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Element child : children) {
				list.add(parseElement(child));
			}
			return list;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		putChildren(element, map);
		return map;
	}

	private static void putChildren(Element parent, HashMap<String, Object> map) {
		// Records the names already made into lists. A first value that is itself an ArrayList,
		// from a repeated-child element, must not be appended to as if it were gathered.
		HashSet<String> gathered = new HashSet<String>();
		for (Element child : parent.elements()) {
			String name = child.getName();
			Object value = parseElement(child);
			if (!map.containsKey(name)) {
				map.put(name, value);
			} else if (gathered.contains(name)) {
				((ArrayList<Object>) map.get(name)).add(value);
			} else {
				ArrayList<Object> list = new ArrayList<Object>();
				list.add(map.get(name));
				list.add(value);
				map.put(name, list);
				gathered.add(name);
			}
		}
	}
}
