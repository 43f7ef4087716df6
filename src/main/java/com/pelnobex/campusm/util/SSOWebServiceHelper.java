/*
 * Builds XML requests in the campusm namespace, sends them over HttpURLConnection with the WebView
 * cookies, and turns XML replies into nested maps for a TTWebServiceListener. The directory-list
 * and AEK calls start a new thread with an SsoTaskRunnable, while the calendar calls run
 * performSSORequest on the caller's thread and block on the network. When the service details set
 * ssoRequiresGet to "Y", a GET to the LOGIN service URL runs first, and then the same request is
 * repeated with changeRequest true. The listener receives the URL used, then parsed data, an
 * error, or a redirect URL. calendarStatusCode is set by the retrieve calls and read back through
 * statusCodeFromCalendar.
 */
package com.pelnobex.campusm.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.annotation.Nullable;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.timetable.services.TTWebServiceListener;

import helpers.BundleHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

public class SSOWebServiceHelper implements Serializable {
	private TTWebServiceListener listener;
	cmApp app;

	/**
	 * Stays -1 until a retrieve call stores the caller's code; the response never changes it.
	 */
	private int calendarStatusCode = -1;

	public SSOWebServiceHelper(TTWebServiceListener listen, Context context) {

		listener = listen;
		// Casts the application context to cmApp, so any other Application type throws
		// ClassCastException here.
		app = (cmApp) context.getApplicationContext();
	}


	public void callSSOGetDirectoryList(String user, String email) {
		// request type 0: directory list
		Thread sendData = new Thread(new SsoTaskRunnable(this, user, email, 0));
		sendData.start();
	}

	public void callSSOGetCalendar(String serviceName) {
		// The username and password elements are sent empty; the URL and the ssoRequiresGet flag
		// come from the service details map.
		Document xml = DocumentHelper.createDocument();
		Namespace ns = new Namespace("", "http://campusm.gw.com/campusm");

		QName qName = new QName("calendarViews", ns);
		Element req = xml.addElement(qName);
		NetworkHelper.createdom4jElementWithContent(req, "username", "");
		NetworkHelper.createdom4jElementWithContent(req, "password", "");


		HashMap<String, String> cred = app.getDetailsForService(serviceName);

		// A null bundle means finishedParsingData gets no calType.
		performSSORequest(cred, xml, false, null);
	}


	public int statusCodeFromCalendar() {
		return calendarStatusCode;
	}
	public void callSSORetrieveCalendar(String serviceName, String courseCode, String startDate, String endDate, int statusCode) {

		// Stored before the request, so listener callbacks made during the blocking call already
		// see the new value.
		calendarStatusCode = statusCode;
		Document xml = DocumentHelper.createDocument();
		Namespace ns = new Namespace("", "http://campusm.gw.com/campusm");

		QName qName = new QName("retrieveCalendar", ns);
		Element req = xml.addElement(qName);
		NetworkHelper.createdom4jElementWithContent(req, "username", "");
		NetworkHelper.createdom4jElementWithContent(req, "password", "");

		NetworkHelper.createdom4jElementWithContent(req, "calType", courseCode);
		NetworkHelper.createdom4jElementWithContent(req, "start", startDate);
		NetworkHelper.createdom4jElementWithContent(req, "end", endDate);

		HashMap<String, String> cred = app.getDetailsForService(serviceName);

		// The calType bundle travels through any retry to finishedParsingData, so the listener can
		// tell which calendar the data belongs to.
		performSSORequest(cred, xml, false, BundleHelper.createStringBundle("calType", courseCode));
	}


	/**
	 * Same body as callSSORetrieveCalendar, so it also runs on the calling thread.
	 */
	public void callSSORetrieveCalendarOnThread(String serviceName, String courseCode, String startDate, String endDate, int statusCode) {

		calendarStatusCode = statusCode;
		Document xml = DocumentHelper.createDocument();
		Namespace ns = new Namespace("", "http://campusm.gw.com/campusm");

		QName qName = new QName("retrieveCalendar", ns);
		Element req = xml.addElement(qName);
		NetworkHelper.createdom4jElementWithContent(req, "username", "");
		NetworkHelper.createdom4jElementWithContent(req, "password", "");

		NetworkHelper.createdom4jElementWithContent(req, "calType", courseCode);
		NetworkHelper.createdom4jElementWithContent(req, "start", startDate);
		NetworkHelper.createdom4jElementWithContent(req, "end", endDate);

		HashMap<String, String> cred = app.getDetailsForService(serviceName);

		performSSORequest(cred, xml, false, BundleHelper.createStringBundle("calType", courseCode));
	}


	public void callSSOAEK(String serviceName, String aekURL) {
		// request type 1: AEK
		Thread sendData = new Thread(new SsoTaskRunnable(this, aekURL, serviceName, 1));
		sendData.start();
	}

	/**
	 * Static entry that runs a request on a given helper with no bundle.
	 */
	static void requestWithoutBundle(SSOWebServiceHelper helper, HashMap<String, String> cred, Document xml) {
		helper.performSSORequest(cred, xml, false, null);
	}


	private void retryRequest(HashMap<String, String> cred, Document xml, boolean changeRequest) {
		performSSORequest(cred, xml, changeRequest, null);
	}

	/**
	 * Picks one of three requests: a login GET when ssoRequiresGet is "Y" and this is not the
	 * repeat, a POST of xml to serviceURL, or a GET to aekUrl when xml is null.
	 */
	private void performSSORequest(HashMap<String, String> cred, Document xml, boolean changeRequest, Bundle bundle) {
		HttpURLConnection connection;
		String url;
		boolean get = false;

		// changeRequest true skips the login step, so the repeat after login cannot loop.
		if (cred.containsKey("ssoRequiresGet") && cred.get("ssoRequiresGet").equals("Y") && !changeRequest) {
			get = true;
			HashMap<String, String> details = app.getDetailsForService("LOGIN");
			// A missing LOGIN serviceURL gives an empty URL, which then fails inside the try
			// below.
			url = details.containsKey("serviceURL") ? details.get("serviceURL") : "";

			connection = HttpClientGenerator.getHttpURLConnection(url, "GET");

			//will contain cookies to go
			CookieManager cookieManager = CookieManager.getInstance();
			Dbg.d("SSO", "Set Cookie:===>" + cookieManager.getCookie(url));
			// The Cookie header is only set when the shared CookieManager holds cookies for that
			// URL.
			if (cookieManager.getCookie(url) != null) {
				connection.setRequestProperty("Cookie", cookieManager.getCookie(url));
			}

		} else {
			url = cred.containsKey("serviceURL") ? cred.get("serviceURL") : "";

			if (xml != null) {
				xml.asXML();

				connection = HttpClientGenerator.getHttpURLConnection(url, "POST");
				connection.setDoOutput(true);

				//will contain cookies to go
				CookieManager cookieManager = CookieManager.getInstance();
				Dbg.d("SSO", "Set Cookie:===>" + cookieManager.getCookie(url));
				if (cookieManager.getCookie(url) != null) {
					connection.setRequestProperty("Cookie", cookieManager.getCookie(url));
				}
			} else {
				// With no xml, the URL comes from the aekUrl entry.
				url = cred.get("aekUrl");

				connection = HttpClientGenerator.getHttpURLConnection(url, "GET");

				//will contain cookies to go
				CookieManager cookieManager = CookieManager.getInstance();
				Dbg.d("SSO", "Set Cookie:===>" + cookieManager.getCookie(url));
				if (cookieManager.getCookie(url) != null) {
					connection.setRequestProperty("Cookie", cookieManager.getCookie(url));
				}

			}
			try {
				// For the POST this writes the UTF-8 XML body; in the aekUrl branch xml is null,
				// so the NullPointerException is caught and logged and the GET goes on.
				connection.getOutputStream().write(xml.asXML().getBytes(Charset.forName("UTF-8")));
			} catch (NullPointerException | IOException e) {
				Log.e("SSOWebServiceHelper", "callSSOWebServiceName: ", e);
			}
		}


		//notify listener of url being used
		listener.setSSOUrl(url);

		try {
			//read the error stream if there is one, otherwise follow redirects
			InputStream is = connection.getErrorStream() == null ? HttpClientGenerator.openConnectionCheckRedirects(connection) : connection.getErrorStream();
			String response = NetworkHelper.convertStreamToString(is);
			// Any reply containing "<?xml" counts as XML; otherwise a reply containing "html" is
			// reported as a redirect, and any other reply produces no callback.
			if (response.indexOf("<?xml") != -1) {
				//flush the cookies
				CookieManager.getInstance().flush();
				// On the login pass the XML reply is not parsed; it only sets cookies before the
				// repeat to the service URL.
				if (get) {
					//repeat the request without the login GET step
					if (bundle != null) {
						performSSORequest(cred, xml, true, bundle);
					} else {
						retryRequest(cred, xml, true);
					}
				}
				else {
					//parse here and hand to the listener
					SAXReader reader = new SAXReader();
					reader.setMergeAdjacentText(true);

					org.dom4j.Document doc = reader.read(new ByteArrayInputStream(response.getBytes(Charset.forName("UTF-8"))));

					HashMap<String, Object> data = ServiceConnect.parsedom4jXMLDoc(doc);
					// Unwraps the SOAP-style layers, so Envelope then Body then a response map
					// reaches the listener as just the response map.
					if (data.containsKey("Envelope")) {
						data = (HashMap<String, Object>) data.get("Envelope");
					}

					if (data.containsKey("Body")) {
						data = (HashMap<String, Object>) data.get("Body");
					}
					// A Fault with detail.returnStatus passes its desc text as the message; any
					// other Fault gives the generic unknown-error text.
					if (data.get("Fault") != null) {
						HashMap<String, Object> fault = (HashMap<String, Object>) data.get("Fault");

						HashMap<String, Object> info = (HashMap<String, Object>) fault.get("detail");

						if (info != null && info.get("returnStatus") != null) {
							info = (HashMap<String, Object>) info.get("returnStatus");
							listener.handleError((String) info.get("desc"), DataHelper.getDatabaseString(app.getString(R.string.lp_Error)));
						} else {
							listener.handleError(DataHelper.getDatabaseString(app.getString(R.string.lp_unknownError)), DataHelper.getDatabaseString(app.getString(R.string.lp_Error)));
						}
					} else {
						listener.finishedParsingData(data, bundle);
					}
				}
			} else if (response.indexOf("html") >= 0) {
				listener.receiveRedirectURL(url);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// no reply: the caller is told, so it does not wait for ever
			listener.handleError(DataHelper.getDatabaseString(app.getString(R.string.lp_connectionError)), DataHelper.getDatabaseString(app.getString(R.string.lp_Error)));
		}
	}


	/**
	 * Returns null when the LOGIN details have no serviceURL, which is the same URL the login GET
	 * step uses.
	 */
	@Nullable
	public static String getLoginUrlForService(Context context) {

		HashMap<String, String> pmDetailsSSO = ((cmApp)context.getApplicationContext()).getDetailsForService("LOGIN");
		return pmDetailsSSO.get("serviceURL");
	}
}
