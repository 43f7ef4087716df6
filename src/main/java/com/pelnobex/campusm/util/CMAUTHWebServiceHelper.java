/*
 * Sends authenticated XML POST or plain GET requests to campus web services for a stored service
 * profile and reports the outcome to a TTWebServiceListener. The public call methods look up the
 * profile for a service id, take the username claim from the stored JWT, build a dom4j payload
 * where needed, and then run performRequest either on the caller's thread or on a new thread
 * through a task runnable. performRequest chooses between an SSO redirect, a token-expired error,
 * or a request carrying cookies, the token header and Basic credentials. It then parses the XML
 * reply and routes it to the listener by its Fault or returnStatus content. The calendar retrieval
 * calls also record a status code, which statusCodeFromCalendar hands back later.
 */
package com.pelnobex.campusm.util;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.profile.SetupCredentialsCMAUTHViewController;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.jwt.JWT;
import com.pelnobex.campusm.util.timetable.services.TTWebServiceListener;
import com.pelnobex.campusm.util.timetable.util.TTCalendarUtilKt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class CMAUTHWebServiceHelper {
	/**
	 * Taken from the application context, which must be a cmApp or the constructor throws
	 * ClassCastException; it supplies tokens, profile groups, defaults and localized strings.
	 */
	cmApp app;
	/**
	 * Receives the outcomes of performRequest: redirect URLs, errors and parsed results.
	 */
	private TTWebServiceListener listener;
	/**
	 * Holds the status code passed to the latest calendar retrieval call and stays -1 until one is
	 * made.
	 */
	private int calendarStatusCode = -1;

	public CMAUTHWebServiceHelper(TTWebServiceListener listener, Context context){
		app = (cmApp) context.getApplicationContext();
		this.listener = listener; 
	}

	/**
	 * Static, package-visible entry that forwards to the private performRequest, so other classes
	 * in this package can start a request for a given helper instance.
	 */
	static void dispatchRequest (CMAUTHWebServiceHelper instance, HashMap params, Document xmlPayload) {
		instance.performRequest(params,xmlPayload);
	}

	/**
	 * Runs one request synchronously on the calling thread. params must hold "userid"; a POST also
	 * reads "serviceURL", a GET reads "aekUrl", and "authUser" and "authPass" are optional. A
	 * non-null xmlPayload means a POST with that document as the body, and null means a GET with
	 * no body.
	 */
	private void performRequest(HashMap params,Document xmlPayload){
		String tag = Dbg.getMethodTag("CMAUTHWebServiceHelper", "callCMAUTHWebServiceName");
		HashMap<String, String> profileInfo = params;
		HttpURLConnection urlConnection = null;
		String urlString = "";

		// Without a stored token for this user nothing is sent. Instead the listener gets an SSO
		// login URL built from the web host, the SSO path, the user's profile group and the
		// callback as the redirect parameter.
		if(app.getCMAUTHToken((String)profileInfo.get("userid"))==null) {
			String serviceName = app.getCMAUTHProfileGroupFromServiceAccessId((String)profileInfo.get("userid"));
			String redirectURL = cmApp.getWebHost(app) + SetupCredentialsCMAUTHViewController.kcmAuthSSOPath + serviceName + "?redirect="+SetupCredentialsCMAUTHViewController.kcmAuthCallback;
			listener.receiveRedirectURL(redirectURL);

		} else {
			// A token close to expiry ends the call with a "tokenExpired" error before any
			// connection is opened.
			if(app.isCMAUTHTokenAboutToExpire(app.getCMAUTHToken((String)profileInfo.get("userid")))){
				listener.handleError("tokenExpired","the token expired");
				return;
			}

			// If serviceURL is absent, the URL stays an empty string.
			if(profileInfo.containsKey("serviceURL")){
				urlString = profileInfo.get("serviceURL");
			}

			if(xmlPayload != null){
				xmlPayload.asXML();
				urlConnection = HttpClientGenerator.getHttpURLConnection(urlString, "POST");
				urlConnection.setDoOutput(true);

				// Copies any cookies held in the WebView cookie store for this URL onto the
				// request.
				CookieManager cManager = CookieManager.getInstance();
				Dbg.d("SSO","Set Cookie:===>"+(cManager.getCookie(urlString) != null));

				if(cManager.getCookie(urlString) != null){
					urlConnection.addRequestProperty("Cookie",cManager.getCookie(urlString));
				}

			} else {
				// Without a payload, the request is a GET to the profile's aekUrl instead of
				// serviceURL.
				urlString = profileInfo.get("aekUrl");
				urlConnection = HttpClientGenerator.getHttpURLConnection(urlString, "GET");
				CookieManager cManager = CookieManager.getInstance();
				Dbg.d("SSO","Set Cookie:===>"+(cManager.getCookie(urlString) != null));
				if(cManager.getCookie(urlString) != null){
					urlConnection.addRequestProperty("Cookie",cManager.getCookie(urlString));
				}
			}

			if(app.getCMAUTHToken((String)profileInfo.get("userid"))!=null) {
				// Sends the "token" entry of the stored token map as the X-CM-Authorization
				// header.
				urlConnection.addRequestProperty("X-CM-Authorization", (String) app.getCMAUTHToken((String) profileInfo.get("userid")).get("token"));
			}
			String authDetails;
			// Profile credentials are used only when both authUser and authPass are present and
			// non-null. Otherwise both values come from the app defaults, so the two sources are
			// never mixed.
			if (profileInfo.containsKey("authUser") && profileInfo.get("authUser")!=null && profileInfo.containsKey("authPass") && profileInfo.get("authPass")!=null){
				authDetails = profileInfo.get("authUser")+":"+profileInfo.get("authPass");
			} else {
				authDetails = app.defaults.getProperty("authBasicUser")+":"+app.defaults.getProperty("authBasicPass");

			}
			// For example, "user" and "pass" give "user:pass", which becomes "Basic dXNlcjpwYXNz".
			// The bytes use the platform default charset.
			String encoded = "Basic "+Base64.encodeBytes(authDetails.getBytes());
			urlConnection.addRequestProperty("Authorization",encoded);

            try {
				// A GET request has no body to send
				if (xmlPayload != null) {
					// A write failure is only printed, and the method still goes on to read a
					// response.
					urlConnection.getOutputStream().write(xmlPayload.asXML().getBytes(Charset.forName("UTF-8")));
				}
            } catch (IOException e) {
                e.printStackTrace();
            }

            try{
				String result = "";
				// When getErrorStream returns a stream, the error body is parsed the same way as a
				// normal reply. Otherwise the response is read through
				// openConnectionCheckRedirects.
				if (urlConnection.getErrorStream() == null) {
					result = NetworkHelper.convertStreamToString(HttpClientGenerator.openConnectionCheckRedirects(urlConnection));
				}else
				{
					result = NetworkHelper.convertStreamToString(urlConnection.getErrorStream());
				}

				// Flushes the WebView cookie store to persistent storage after each request.
				CookieManager.getInstance().flush();

				SAXReader saxreader = new SAXReader();
				// Joins adjacent text nodes so that each element yields one text value.
				saxreader.setMergeAdjacentText(true);
				// Never resolve external entities from the response
				saxreader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				InputStream is = new ByteArrayInputStream(result.getBytes(Charset.forName("UTF-8")));
				org.dom4j.Document document = saxreader.read(is);
				// Produces nested maps from the document. The checks below read keys such as
				// Fault, detail, returnStatus, type and desc from them.
				HashMap<String,Object> parsedResult = ServiceConnect.parsedom4jXMLDoc(document);
				// A Fault reply is always reported as an error. It shows detail.returnStatus.desc
				// when that is present, and the localized unknown-error text otherwise.
				if(parsedResult.get("Fault")!=null) {
					HashMap<String,Object> tempHashMap = (HashMap<String, Object>) parsedResult.get("Fault");
					HashMap<String,Object> details = (HashMap<String, Object>) tempHashMap.get("detail");
					if(details != null) {
						if(details.get("returnStatus") != null) {
							HashMap<String,Object> returnObject = (HashMap<String, Object>) details.get("returnStatus");
							listener.handleError((String) returnObject.get("desc"),DataHelper.getDatabaseString(app.getString(R.string.lp_Error)));
						} else {
							listener.handleError(DataHelper.getDatabaseString(app.getString(R.string.lp_unknownError)),DataHelper.getDatabaseString(app.getString(R.string.lp_Error)));
						}
					} else {
						listener.handleError(DataHelper.getDatabaseString(app.getString(R.string.lp_unknownError)),DataHelper.getDatabaseString(app.getString(R.string.lp_Error)));
					}
				} else if (parsedResult.get("returnStatus") != null) {
					HashMap<String, Object> returnObject = (HashMap<String, Object>) parsedResult.get("returnStatus");
					if (returnObject.get("type").equals("E")){
						// These two descriptions give the listener the same SSO login URL that a
						// missing token does.
						if (returnObject.get("desc").equals("Not authorised") || returnObject.get("desc").equals("password is empty")) {
							String serviceName = app.getCMAUTHProfileGroupFromServiceAccessId((String)profileInfo.get("userid"));
							String redirectURL = cmApp.getWebHost(app) + SetupCredentialsCMAUTHViewController.kcmAuthSSOPath + serviceName + "?redirect="+SetupCredentialsCMAUTHViewController.kcmAuthCallback;
							listener.receiveRedirectURL(redirectURL);
						} else {
							listener.handleError(DataHelper.getDatabaseString((String) returnObject.get("desc")),DataHelper.getDatabaseString(app.getString(R.string.lp_Error)));
						}
					} else if ( returnObject.get("type").equals("I") ) {
						listener.handleError(DataHelper.getDatabaseString((String) returnObject.get("desc")),DataHelper.getDatabaseString(app.getString(R.string.lp_Error)));
					} else if (returnObject.get("type").equals("S")) {
						listener.finishedParsingData(parsedResult);
					}
				} else {
					// A reply with neither Fault nor returnStatus counts as success.
					listener.finishedParsingData(parsedResult);
				}

			} catch (Exception e) {
				// Any network, parse or cast failure lands here. It reports the generic localized
				// error text as both the name and the message.
				e.printStackTrace();
				Dbg.e(tag,"An error has occurred for url: " + urlString,e);
				listener.handleError(DataHelper.getDatabaseString(app, R.string.lp_Error),DataHelper.getDatabaseString(app.getString(R.string.lp_Error)));

			} 	
		}
	}

	/**
	 * Runs an ImageTaskRunnable with this helper, the URL and the callback name on a new thread,
	 * so the call returns at once.
	 */
	public void callCMAUTHAEK(String sCallBackName, String sAekurl){
		Runnable imageTask = new ImageTaskRunnable(this, sAekurl, sCallBackName, 0);
		Thread img = new Thread(imageTask);
		img.start();
	}


	/**
	 * Fetches the calendar views list. It builds a calendarViews element in an unprefixed default
	 * namespace, with username and password children, and runs performRequest on the calling
	 * thread. With no token the username stays empty, and performRequest answers with the SSO
	 * redirect without sending anything.
	 */
	public void callCMAUTHGetCalendar(String serviceId){
		HashMap<String, String> profileInfo = app.getDetailsForService(serviceId);
		String username = "";
		if(app.getCMAUTHToken((String)profileInfo.get("userid"))!=null) {
			HashMap<String, Object> userInfo = app.getCMAUTHToken((String)profileInfo.get("userid"));
			JWT token = new JWT((String)userInfo.get("token"));
			username = token.getClaim("username").asString();
		}
		org.dom4j.Document xmlPayload = DocumentHelper.createDocument();
		org.dom4j.Namespace elemNamespace = new org.dom4j.Namespace("","http://campusm.gw.com/campusm");
		org.dom4j.Element methodCall = xmlPayload.addElement(new org.dom4j.QName("calendarViews", elemNamespace));
		NetworkHelper.createdom4jElementWithContent(methodCall,"username",username);
		NetworkHelper.createdom4jElementWithContent(methodCall,"password","dummy");
		performRequest(profileInfo,xmlPayload);
	}

	/**
	 * Resolves the profile and the JWT username on the calling thread, then hands the search
	 * string and profile to an AuthTaskRunnable started on a new thread.
	 */
	public void callCMAUTHGetDirectoryList(String searchString, String serviceId){
		HashMap<String, String> profileInfo = app.getDetailsForService(serviceId);
		String username = "";
		if(app.getCMAUTHToken((String)profileInfo.get("userid"))!=null) {
			HashMap<String, Object> userInfo = app.getCMAUTHToken((String)profileInfo.get("userid"));
			JWT token = new JWT((String)userInfo.get("token"));
			username = token.getClaim("username").asString();
		}
		Runnable imageTask = new AuthTaskRunnable(this, username, searchString, profileInfo);
		Thread img = new Thread(imageTask);
		img.start();
		
	}

	/**
	 * Builds a retrieveCalendar request with calType, start and end exactly as given and runs it
	 * on the calling thread. statusCode is stored first, so statusCodeFromCalendar already returns
	 * it while the listener is being called.
	 */
	public void callCMAUTHRetrieveCalendar(String serviceId, String calendarId, String startDate, String endtDate,int statusCode){
        this.calendarStatusCode = statusCode;
		HashMap<String, String> profileInfo = app.getDetailsForService(serviceId);
		String username = "";
		if(app.getCMAUTHToken((String)profileInfo.get("userid"))!=null) {
			HashMap<String, Object> userInfo = app.getCMAUTHToken((String)profileInfo.get("userid"));
			JWT token = new JWT((String)userInfo.get("token"));
			username = token.getClaim("username").asString();
		}
		org.dom4j.Document xmlPayload = DocumentHelper.createDocument();
		org.dom4j.Namespace elemNamespace = new org.dom4j.Namespace("","http://campusm.gw.com/campusm");
		org.dom4j.Element methodCall = xmlPayload.addElement(new org.dom4j.QName("retrieveCalendar", elemNamespace));
		NetworkHelper.createdom4jElementWithContent(methodCall,"username",username);
		NetworkHelper.createdom4jElementWithContent(methodCall,"password","dummy");
		NetworkHelper.createdom4jElementWithContent(methodCall,"calType",calendarId);
		NetworkHelper.createdom4jElementWithContent(methodCall,"start",startDate);
		NetworkHelper.createdom4jElementWithContent(methodCall,"end",endtDate);
		Bundle callingBundle = new Bundle();
		callingBundle.putString("calType", calendarId);
		performRequest(profileInfo,xmlPayload);
	}

    /**
     * Sends the same retrieveCalendar request, but start and end are Calendars formatted by
     * toServiceString, and calType is filled from serviceId. It also runs on the calling thread
     * and overwrites the stored status code.
     */
    public void callCMAUTHRetrieveCalendarOnThread(String serviceId, Calendar startDate, Calendar endDate,int statusCode){
        this.calendarStatusCode = statusCode;
        HashMap<String, String> profileInfo = app.getDetailsForService(serviceId);
        String username = "";
        if(app.getCMAUTHToken((String)profileInfo.get("userid"))!=null) {
            HashMap<String, Object> userInfo = app.getCMAUTHToken((String)profileInfo.get("userid"));
            JWT token = new JWT((String)userInfo.get("token"));
            username = token.getClaim("username").asString();
        }
        org.dom4j.Document xmlPayload = DocumentHelper.createDocument();
        org.dom4j.Namespace elemNamespace = new org.dom4j.Namespace("","http://campusm.gw.com/campusm");
        org.dom4j.Element methodCall = xmlPayload.addElement(new org.dom4j.QName("retrieveCalendar", elemNamespace));
        NetworkHelper.createdom4jElementWithContent(methodCall,"username",username);
        NetworkHelper.createdom4jElementWithContent(methodCall,"password","dummy");
        NetworkHelper.createdom4jElementWithContent(methodCall,"calType",serviceId);
        NetworkHelper.createdom4jElementWithContent(methodCall,"start",TTCalendarUtilKt.toServiceString(startDate));
        NetworkHelper.createdom4jElementWithContent(methodCall,"end",TTCalendarUtilKt.toServiceString(endDate));
        Bundle callingBundle = new Bundle();
        callingBundle.putString("calType", serviceId);
        performRequest(profileInfo,xmlPayload);
    }


    /**
     * Returns the status code from the most recent calendar retrieval call, or -1 if none has been
     * made. Any later retrieval call replaces it.
     */
    public int statusCodeFromCalendar(){
        return calendarStatusCode;
    }
}
