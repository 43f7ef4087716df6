/*
 * Sends calendar requests for a named service as XML through ServiceConnect, using that service's
 * proxy, basic-auth and URL settings, and reports every outcome to a TTWebServiceListener. Each
 * public call first checks the access token: a null token skips the request and asks the listener
 * to reauthenticate with the service's userid. Otherwise the call builds a namespaced request
 * document, and requestAndDispatch runs it on the caller's thread. The result goes to
 * finishedParsingData with an optional Bundle, or an error message and title go to handleError.
 */
package com.pelnobex.campusm.util;

import android.content.Context;
import android.os.Bundle;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.timetable.services.TTWebServiceListener;

import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class OAuthWebServiceHelper{


	private cmApp app;
	private TTWebServiceListener listener = null;
	/**
	 * Last status code passed to a retrieve call or a constructor; it stays -1 until one is given
	 * and is only read back through statusCodeFromCalendar.
	 */
	private int statusCode = -1;


	public OAuthWebServiceHelper(TTWebServiceListener l,Context context){
		listener = l;
		app = (cmApp) context.getApplicationContext();
	}


	private void requestAndDispatch(String serviceName, Document doc, Bundle passForward){
		try{
			// Everything the request needs besides the document comes from this service's settings
			// map.
			HashMap<String,String> sD = app.getDetailsForService(serviceName);
			ServiceConnect sc = new ServiceConnect();
			sc.app             = app;
			sc.dom4jpayload    = doc;
			sc.proxyAddress    = sD.get("proxyAddress");
			sc.proxyKey        = sD.get("proxyKey");
			sc.proxyUrl        = sD.get("proxyUrl"); 
			sc.uniProxy        = true;
			// Basic auth is set only when both the user and the password are present.
			if(sD.get("authUser") != null && sD.get("authPass") != null){
				sc.basicAuthUser     = sD.get("authUser");
				sc.basicAuthPassword = sD.get("authPass");
			}
			// An empty or absent serviceURL leaves the url that ServiceConnect already holds
			// unchanged.
			if((sD.containsKey("serviceURL")) && (!sD.get("serviceURL").equals(""))) {
				sc.url = sD.get("serviceURL");
			}
			
			HashMap<String, Object> map = sc.callService(); 
			if (map.get("faultstring") !=null) {
				String desc = null;
				// This assumes a faultstring always comes with a Fault map; if that map is
				// missing, the exception is caught and reported to the listener as an error.
				HashMap fault = (HashMap) map.get("Fault");
				HashMap detail = (HashMap) fault.get("detail");
				// A returnStatus in the fault detail supplies the message shown; otherwise a
				// generic unknown-error text is used. Both paths return without calling
				// finishedParsingData.
				if ((detail!=null) && (detail.get("returnStatus")!=null)) {
					HashMap returnStatus = (HashMap) detail.get("returnStatus");
					
					desc = (String) returnStatus.get("desc");
					listener.handleError(desc, DataHelper.getDatabaseString(app.getString(R.string.lp_Error)));
				}else {
					String errorMesg = DataHelper.getDatabaseString(app.getString(R.string.lp_unknownError));
				    String title = DataHelper.getDatabaseString(app.getString(R.string.lp_Error));
				    listener.handleError(errorMesg, title);
				}
				return;
			}
			// passForward lets the listener tell replies apart, for example by calType.
			listener.finishedParsingData(map,passForward);
		}catch(Exception e){
			e.printStackTrace();
			// no reply: the caller is told, so it does not wait for ever
			listener.handleError(DataHelper.getDatabaseString(app.getString(R.string.lp_connectionError)), DataHelper.getDatabaseString(app.getString(R.string.lp_Error)));
		}
		
	}

	public void callOAuthGetCalendar(String serviceName, String token) {
    	
    	HashMap<String,String> sD = app.getDetailsForService(serviceName);
    	// The userid setting, when present, is handed to the listener, and no request is sent.
    	if(token==null) { //need to re-auth
    		String userId=null;
    		if (sD.containsKey("userid")) userId = sD.get("userid");
    		listener.onReauthRequired(userId);
    		return;
    	} 
    	
    	Document doc = DocumentHelper.createDocument();
    	Namespace ns = new Namespace("", "http://gateway.example/mobileapp" );
    	Element root = doc.addElement( new QName("calendarViews",ns) );
    	
    	
    	NetworkHelper.createdom4jElementWithContent(root, "accessToken", token);
    	
    	// The calendar list request carries no data to pass forward, so null is sent.
    	requestAndDispatch(serviceName, doc,null);
    }

    public void callOAuthRetrieveCalendar(String serviceName, String callType, String fromDate, String toDate, int statusCode, String token) {
    	
    	HashMap<String,String> sD = app.getDetailsForService(serviceName);
    	if(token==null) { //need to re-auth
    		String userId=null;
    		if (sD.containsKey("userid")) userId = sD.get("userid");
    		listener.onReauthRequired(userId);
    		return;
    	} 
    	
    	// Stored before the request, so statusCodeFromCalendar already gives this value while the
    	// listener runs.
    	this.statusCode = statusCode;
    	    	
    	Document doc = DocumentHelper.createDocument();
    	Namespace ns = new Namespace("", "http://gateway.example/mobileapp" );
    	Element root = doc.addElement( new QName("retrieveCalendar",ns) );
    	
    	NetworkHelper.createdom4jElementWithContent(root, "accessToken", token);
    	NetworkHelper.createdom4jElementWithContent(root, "calType", callType);
    	NetworkHelper.createdom4jElementWithContent(root, "start", fromDate);
    	NetworkHelper.createdom4jElementWithContent(root, "end", toDate);
    	
    	// calType is echoed in the Bundle so finishedParsingData knows which calendar type the
    	// reply is for.
    	Bundle passData = new Bundle();
    	passData.putString("calType", callType);
    	requestAndDispatch(serviceName, doc,passData);
    }

    /**
     * Does the same work as callOAuthRetrieveCalendar and runs on the calling thread; it starts no
     * thread of its own.
     */
    public void callOAuthRetrieveCalendarOnThread(String serviceName, String callType, String fromDate, String toDate, int statusCode, String token) {
    	HashMap<String,String> sD = app.getDetailsForService(serviceName);
    	if(token==null) { //need to re-auth
    		String userId=null;
    		if (sD.containsKey("userid")) userId = sD.get("userid");
    		listener.onReauthRequired(userId);
    		return;
    	} 
    	
    	this.statusCode = statusCode;
    	    	
    	Document doc = DocumentHelper.createDocument();
    	Namespace ns = new Namespace("", "http://gateway.example/mobileapp" );
    	Element root = doc.addElement( new QName("retrieveCalendar",ns) );
    	
    	NetworkHelper.createdom4jElementWithContent(root, "accessToken", token);
    	NetworkHelper.createdom4jElementWithContent(root, "calType", callType);
    	NetworkHelper.createdom4jElementWithContent(root, "start", fromDate);
    	NetworkHelper.createdom4jElementWithContent(root, "end", toDate);
    	
    	Bundle passData = new Bundle();
    	passData.putString("calType", callType);
    	requestAndDispatch(serviceName, doc,passData);
    }
    public void setListener(TTWebServiceListener listener) {
		this.listener = listener;
	}
	
	public int statusCodeFromCalendar() {
    	return statusCode;
    }

	/**
	 * Leaves listener null, so setListener must be called before any request or reauth path uses
	 * it.
	 */
	public OAuthWebServiceHelper(Context context,int status){
		statusCode = status;
		this.app = (cmApp)context.getApplicationContext();
	}

	/**
	 * Leaves listener null and statusCode at -1; setListener must be called before a request.
	 */
	public OAuthWebServiceHelper(Context context){
		this.app = (cmApp)context.getApplicationContext();
	}






}
