/*
 * Drives an OAuth authorisation-code flow against a gateway. A flow starts from a profile group or
 * from a service id: the start method records which one, makes a new random state, registers this
 * object as the app's callback listener and opens OAuthCallbackActivity on the authorise URL. The
 * callback methods check the redirect URI and pass the code to loginListener. The code is then
 * exchanged for tokens or login data through XML posts to gateway endpoints, and refreshes run on
 * background threads that report to refreshListener or loginListener. Login data is held between
 * saveLoginDataAndProfileGroupId and commitLoginData, which copies it into the app and stores its
 * tokens.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.OAuthCallbackActivity;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class OAuthHelper implements cmApp.OAuthCallbackListener{

	/**
	 * Random 32-character value sent as the state parameter. authorisationSuccessful passes the
	 * code on only when the redirect carries the same value; it stays null until a flow starts, so
	 * any earlier callback is ignored.
	 */
	private String oAuthState;
	/**
	 * Index into app.profileGroups for a flow started by profile group; -1 means the flow was
	 * started by service id. The callback, the URL check and commitLoginData all branch on this
	 * value.
	 */
	private int profileGroupIndex = -1;
	public OAuthLoginListener loginListener;
	public oAuthRefreshHelperListener refreshListener;
	/**
	 * Service id of a flow started by service id, cleared to null when a profile group flow
	 * starts; failure callbacks report this id.
	 */
	String serviceAccessId = null;
	/**
	 * Login response held by saveLoginDataAndProfileGroupId until commitLoginData copies it into
	 * the app and clears it.
	 */
	private HashMap loginData = null;
	private String callbackType;
	
	public final static String TAG_EXTRA_REFRESH = "_refresh";
	public final static String TAG_EXTRA_AUTHID = "_authid";
	public final static String TAG_EXTRA_PROFILEGROUPID = "_pgid";
	public final static String TAG_EXTRA_CB = "_callback";
	public final static String TAG_EXTRA_SERVICENAME = "_sname";
	public final static String TAG_EXTRA_ALLOWRENEW="_allowrenew";
	
	/**
	 * doReauthentication also reports REFRESH_TOKEN_ERROR when there is no network connection,
	 * before any refresh call is made.
	 */
	public final static int REFRESH_TOKEN_ERROR = 2;
	public final static int NO_REFRESH_TOKEN = 1;
	
	/**
	 * Exact, case-sensitive return-status descriptions that isOauthReauthRequired treats as
	 * needing a new authorisation.
	 */
	private final static String [] REAUTH_ERROR_DESCS = new String [] {"password is empty","Not authorised"};
	
	/**
	 * authComplete is called from authorisationSuccessful; oAuthTokenFailed is called directly by
	 * doUdateTokenWithCode when there is no network.
	 */
	public interface OAuthLoginListener {
		public void authComplete(String authorizationCode,String serviceAccessId);
	    public void oAuthTokenFailed(String serviceAccessId);
	    public void oAuthTokenComplete(String serviceAccessId);
	}
	
	/**
	 * Receives the outcome of doReauthentication.
	 */
	public interface oAuthRefreshHelperListener {
		public void refreshComplete(String serviceAccessId);
	    //Reasons 1) NO_REFRESH_TOKEN =>  The refresh token was null
	    //		  2) REFRESH_TOKEN_ERROR =>  There was a problem with the call to refresh the token
	    public void refreshFailed(String serviceAccessId,int reason);
	}
	
	//OAuth Call back Listener Methods
	@Override
	public void authorisationSuccessful(Uri uri,Activity act) {
		cmApp app = (cmApp) act.getApplication();
		String authCode = null;
		String serviceAccessId = this.serviceAccessId;
		// For a profile group flow, the service id comes from the group's authAccess map under
		// ldapServiceAccess. A missing or non-map authAccess becomes an empty map, so the id is
		// then null.
		if(profileGroupIndex >=0) {
			//work out the service name using the profileGroupId
	   		HashMap profileGroup = (HashMap) app.profileGroups.get(profileGroupIndex);		   
	   		HashMap oauthDetails = (profileGroup.containsKey("authAccess") && profileGroup.get("authAccess") instanceof HashMap) ? (HashMap) profileGroup.get("authAccess") : new HashMap();
	   		serviceAccessId = (String) oauthDetails.get("ldapServiceAccess");
		}
		Dbg.v("OAUTH", "Success! : " + uri.toString());
	   	// UrlQuerySanitizer parses the redirect's query string; a missing parameter reads as null,
	   	// so a redirect without a state never matches.
	   	UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(uri.toString());
	   	authCode = sanitizer.getValue("code");
	   	String tempState = sanitizer.getValue("state");
	   	// A state mismatch, or a null oAuthState, drops the callback silently, and no listener is
	   	// told of a failure.
	   	if(oAuthState != null && oAuthState.equals(tempState)) {
	   		if(loginListener != null) {
	   			loginListener.authComplete(authCode, serviceAccessId);
	   		}
	   	}
	}
	
	@Override
	public boolean isOauthCallBackURLValid(Uri uri,Activity act) {
		boolean isValid=false;
		cmApp app = (cmApp) act.getApplication();
	   	// The match is by substring: the URI is valid when its text contains the configured
	   	// oAuthCallbackURL of the current profile group, or else of the current service. With
	   	// neither set, it is never valid.
	   	if(this.profileGroupIndex >=0) {
		   HashMap profileGroup = (HashMap) app.profileGroups.get(profileGroupIndex);			  		
	   		HashMap oauthDetails = (profileGroup.containsKey("authAccess") && profileGroup.get("authAccess") instanceof HashMap) ? (HashMap) profileGroup.get("authAccess") : new HashMap();
	   		if(uri.toString().contains((CharSequence)oauthDetails.get("oAuthCallbackURL"))){
	   			isValid=true;	   			
	   		}		
	   	}else {
	   		if(this.serviceAccessId != null) {
	   			HashMap serviceDetails = app.getDetailsForServiceId(this.serviceAccessId);
	   			if(serviceDetails !=null){
	   				if(uri.toString().contains((String)serviceDetails.get("oAuthCallbackURL"))){
	   					isValid=true;
	   				}
	   			}
	   		}
	   	}
	   	return isValid;
	}
	
	public HashMap<String,Object> doUpdateAuthTokenWithAuthorisationCode(Activity act,String authorizationCode,String serviceAccessId,String callbackURL) {
		// Posts an oAuthToken document to baseURL plus /oAuthToken and blocks until the reply
		// arrives. Alerts are posted with runOnUiThread, which lets this run on a worker thread.
		// It returns the oAuthTokenResponse map, or null after a fault, any oAuthReturnStatus, a
		// reply with neither key, or an exception.
		cmApp app = (cmApp) act.getApplication();
		try {
    		ServiceConnect sc = new ServiceConnect();
    		Document doc = DocumentHelper.createDocument();
    		Namespace ns = new Namespace("", "http://gateway.example/mobileapp" );
    		Element root =doc.addElement(new QName("oAuthToken",ns) );
    		// The code element is left out when authorizationCode is null.
    		if(authorizationCode != null) {
        		NetworkHelper.createdom4jElementWithContent(root, "authorizationCode", authorizationCode);
    		}
    		NetworkHelper.createdom4jElementWithContent(root, "orgCode", app.getOrgCode(app));
    		NetworkHelper.createdom4jElementWithContent(root, "orgMobilePassword", app.getOrgPassword(app));
    		NetworkHelper.createdom4jElementWithContent(root, "serviceAccessId", serviceAccessId);
    		NetworkHelper.createdom4jElementWithContent(root, "platform","ANDROID");
    		NetworkHelper.createdom4jElementWithContent(root, "callbackURLType", callbackURL);
    		sc.app = app;
    		sc.dom4jpayload = doc;
    		sc.url = app.defaults.getProperty("baseURL")+"/oAuthToken";
    		HashMap xmlReturn = sc.callService();
			// A faultstring key marks a fault reply. It ends in null after a runnable is posted to
			// the UI thread.
			if (xmlReturn.get("faultstring") != null){		
    			Runnable runnable = new EmptyRunnable(2);
				act.runOnUiThread(runnable);  
    			return null;
    		}
    		// Any oAuthReturnStatus counts as failure. The UI is notified only for type E or I,
    		// but null is returned for every type.
    		if (xmlReturn.get("oAuthReturnStatus") != null) {
     			if (((HashMap)xmlReturn.get("oAuthReturnStatus")).get("type").equals("E") || ((HashMap)xmlReturn.get("oAuthReturnStatus")).get("type").equals("I")) {
     				String oAuthErrorDesc = (String)((HashMap)xmlReturn.get("oAuthReturnStatus")).get("oAuthErrorDesc");
     				Runnable runnable = new EmptyRunnable(3);
    				act.runOnUiThread(runnable);
     			}
     			return null;
    		}
    		if (xmlReturn.get("oAuthTokenResponse") != null) {			
    			HashMap oAuthTokenResponse = (HashMap) xmlReturn.get("oAuthTokenResponse");
    			return oAuthTokenResponse;
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}
	
	public HashMap<String,Object> doOAuthTokenRefresh(Activity act,String refreshToken,String serviceAccessId,String callbackURL) {
    	// Handles the request and result the same way as doUpdateAuthTokenWithAuthorisationCode,
    	// but sends the refresh token to /oAuthRefresh and returns the oAuthRefreshResponse map.
    	cmApp app = (cmApp) act.getApplication();
		try {
    		ServiceConnect sc = new ServiceConnect();
    		Document doc = DocumentHelper.createDocument();
    		Namespace ns = new Namespace("", "http://gateway.example/mobileapp" );
    		Element root =doc.addElement(new QName("oAuthRefresh",ns) );
    		NetworkHelper.createdom4jElementWithContent(root, "refreshToken", refreshToken);
    		NetworkHelper.createdom4jElementWithContent(root, "orgCode", app.getOrgCode(app));
    		NetworkHelper.createdom4jElementWithContent(root, "orgMobilePassword", app.getOrgPassword(app));
    		NetworkHelper.createdom4jElementWithContent(root, "serviceAccessId", serviceAccessId);
    		NetworkHelper.createdom4jElementWithContent(root, "platform","ANDROID");
    		NetworkHelper.createdom4jElementWithContent(root, "callbackURLType", callbackURL);
    		sc.app = app;
    		sc.dom4jpayload = doc;
    		sc.url = app.defaults.getProperty("baseURL")+"/oAuthRefresh";
    		HashMap xmlReturn = sc.callService();
			if (xmlReturn.get("faultstring") != null){		
    			Runnable runnable = new EmptyRunnable(0);
				act.runOnUiThread(runnable);  
    			return null;
    		}
    		if (xmlReturn.get("oAuthReturnStatus") != null) {
     			if (((HashMap)xmlReturn.get("oAuthReturnStatus")).get("type").equals("E") || ((HashMap)xmlReturn.get("oAuthReturnStatus")).get("type").equals("I")) {
     				String oAuthErrorDesc = (String)((HashMap)xmlReturn.get("oAuthReturnStatus")).get("oAuthErrorDesc");
     				Runnable runnable = new EmptyRunnable(1);
    				act.runOnUiThread(runnable);
     			}
     			return null;
    		}
    		if (xmlReturn.get("oAuthRefreshResponse") != null) {			
    			HashMap oAuthRefreshResponse = (HashMap) xmlReturn.get("oAuthRefreshResponse");
    			return oAuthRefreshResponse;
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}
	
	/**
	 * Starts the OAuth authorisation flow for a profile group
	 * @param groupIndex The index of the profile group in the app's profile groups
	 */
	public void doAuthorisationWithProfileGroupId(int groupIndex,Activity act,cmApp app) {
		// Registering first makes this helper the receiver of the redirect callbacks for this
		// flow.
		app.setOAuthCallbackListerner(this);
		this.profileGroupIndex = groupIndex;
		String url = null;
		// Clearing the service id makes the callback methods resolve everything through the
		// profile group instead.
		this.serviceAccessId = null;
	  	
		//Need to get this out of the profile Groups!
   		HashMap profileGroup = (HashMap) app.profileGroups.get(groupIndex);
		String callbackURL = null;
	   	
   		//Get the auth details out of the profileGroup
   		HashMap oauthDetails = (profileGroup.containsKey("authAccess") && profileGroup.get("authAccess") instanceof HashMap) ? (HashMap) profileGroup.get("authAccess") : new HashMap();
   		String authEndPointURL = (String) oauthDetails.get("oAuthAuthorizeEndpoint");
   		String scope = (String) oauthDetails.get("oAuthScope");
	   	try { 
	   		// Only the redirect URI is URL-encoded; scope and client id go into the query as
	   		// stored. If encoding throws, callbackURL stays null.
	   		callbackURL = URLEncoder.encode((String) oauthDetails.get("oAuthCallbackURL"), "utf-8");
	   		
	   	}catch (UnsupportedEncodingException e) {e.printStackTrace();}
	   	
	   	String clientID = (String) oauthDetails.get("oAuthClientID");
	    // Each flow gets a fresh state that replaces the previous one, so a late redirect from an
	    // earlier flow fails the check in authorisationSuccessful.
	    oAuthState = SimpleCrypto.genRandStringLength(32);
	   	//Now create the authorisation url
	    cmApp.isOauthing = true;		
	    // For example, scope read, callback x:/cb and client c1 give the endpoint followed by
	    // ?scope=read&response_type=code&redirect_uri=x%3A%2Fcb&client_id=c1&state= and the 32
	    // random characters.
	    url = authEndPointURL + "?scope="+scope+"&response_type=code&redirect_uri="+callbackURL+"&client_id="+clientID+"&state="+oAuthState;
	    Intent intent = new Intent(act, OAuthCallbackActivity.class);
	    // If an OAuthCallbackActivity is already in the task, the activities above it are closed
	    // instead of a second one being stacked.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("authUrl", url);		
		act.startActivity(intent);
		//When the url is redirect from the server  it will be picked up by an external activity 
		//which will call the authorisationSuccessful() method with the Uri
	}

	/**
	 * Starts the OAuth authorisation flow for a service access id
	 * @param serviceAccessId The id of the service to authorise
	 */
	public void doAuthorisationWithServiceAccessId(String serviceAccessId,Activity act,cmApp app) {
		this.serviceAccessId = serviceAccessId;
		// -1 makes the callback methods look up the callback URL and service through this id
		// instead of a profile group.
		this.profileGroupIndex = -1;
		app.setOAuthCallbackListerner(this);
		String url = null;
   		HashMap serviceDetails = app.getDetailsForServiceId(this.serviceAccessId);
	   	
   		//Get the auth details out of the service details
   		
   		String authEndPointURL = (String) serviceDetails.get("oAuthAuthorizeEndpoint");
   		String scope = (String) serviceDetails.get("oAuthScope");
   		String callbackURL = null;
	   	try { 
	   		callbackURL = URLEncoder.encode((String) serviceDetails.get("oAuthCallbackURL"), "utf-8");
	   	}catch (UnsupportedEncodingException e) {e.printStackTrace();}	   	
	   	String clientID = (String) serviceDetails.get("oAuthClientID");
	    oAuthState = SimpleCrypto.genRandStringLength(32);
	   	//Now create the authorisation url
	    url = authEndPointURL + "?scope="+scope+"&response_type=code&redirect_uri="+callbackURL+"&client_id="+clientID+"&state="+oAuthState;
	    cmApp.isOauthing = true;
	    Intent intent = new Intent(act, OAuthCallbackActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("authUrl", url);		
		act.startActivity(intent);
		//When the url is redirect from the server  it will be picked up by an external activity 
		//which will call the authorisationSuccessful() method with the Uri
	}
	
    //Do Authorisation Login
    public HashMap<String,Object> doOAuthLoginData(Activity act,String authorizationCode,String accessToken,String profileGroupId,String callbackURL) {
    	// Posts userLoginOAuth with an authorisation code, an access token or both; each is left
    	// out when null. It returns the login response map or null. Faults and return statuses are
    	// shown to the user through dialogs on the UI thread.
    	cmApp app = (cmApp) act.getApplication();
    	try {
    		ServiceConnect sc = new ServiceConnect();
    		Document doc = DocumentHelper.createDocument();
    		Namespace ns = new Namespace("", "http://gateway.example/mobileapp" );
    		Element root =doc.addElement(new QName("userLoginOAuth",ns) );
    		if(authorizationCode != null) {
    			NetworkHelper.createdom4jElementWithContent(root, "authorizationCode", authorizationCode);
    		}
    		if(accessToken != null) {
        		NetworkHelper.createdom4jElementWithContent(root, "accessToken", accessToken);
    		}
    		NetworkHelper.createdom4jElementWithContent(root, "orgCode", app.getOrgCode(app));
    		NetworkHelper.createdom4jElementWithContent(root, "orgMobilePassword", app.getOrgPassword(app));
    		NetworkHelper.createdom4jElementWithContent(root, "profileGroupId", profileGroupId);
    		NetworkHelper.createdom4jElementWithContent(root, "platform","ANDROID");
    		NetworkHelper.createdom4jElementWithContent(root, "callbackURLType", callbackURL);
    		sc.app = app;
    		sc.dom4jpayload = doc;
    		sc.url = app.defaults.getProperty("baseURL")+"/userLoginOAuth";
    		HashMap xmlReturn = sc.callService();
			if (xmlReturn.get("faultstring") != null){		
	       		Runnable  runnable = new FaultAlertRunnable(act, xmlReturn);
	       		act.runOnUiThread(runnable);
    			return null;
    		}
    		if (xmlReturn.get("oAuthReturnStatus") != null) {
     			// A return status of any other type still returns null but shows nothing.
     			if (((HashMap)xmlReturn.get("oAuthReturnStatus")).get("type").equals("E") || ((HashMap)xmlReturn.get("oAuthReturnStatus")).get("type").equals("I")) {
    				MessageDialogRunnable dialog_runnable = new MessageDialogRunnable(act,(String)((HashMap)xmlReturn.get("oAuthReturnStatus")).get("oAuthErrorDesc"));
    				act.runOnUiThread(dialog_runnable);
     			}
     			return null;
    		}
    		if (xmlReturn.get("userLoginOAuthResponse") != null) {			
    			HashMap userLoginOAuthResponse = (HashMap) xmlReturn.get("userLoginOAuthResponse");
    			//Always return authedProfileIds as an ArrayList
    			ArrayList authedProfileIds = new ArrayList();
    			if (userLoginOAuthResponse.get("authedProfileIds") instanceof ArrayList) {
    				authedProfileIds = (ArrayList)userLoginOAuthResponse.get("authedProfileIds");
    			}else {
    				// A single id arrives as a map holding profileId and becomes a one-element
    				// list; for example {profileId=42} gives [42]. Any other shape, including
    				// absence, becomes an empty list.
    				if (userLoginOAuthResponse.get("authedProfileIds") instanceof HashMap) {
    					ArrayList pforAdd = new ArrayList();
    					pforAdd.add((String)((HashMap)(userLoginOAuthResponse.get("authedProfileIds"))).get("profileId"));
    					authedProfileIds = pforAdd;
    				}else {
    					authedProfileIds = new ArrayList();
    				}
    			}
    			// The normalised list replaces the raw value in the returned map, so callers can
    			// cast it to ArrayList.
    			userLoginOAuthResponse.put("authedProfileIds", authedProfileIds);
    			return userLoginOAuthResponse;
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }

	//Renew the token for a service
	  public void doReauthentication(String serviceAccessId, boolean allowReauthentication,Activity act) {
		  // There are three paths. With a stored refresh token and a network, a background thread
		  // renews the token. With a token but no network, refreshFailed gets REFRESH_TOKEN_ERROR.
		  // With no token, a fresh authorisation starts if allowed; otherwise refreshFailed gets
		  // NO_REFRESH_TOKEN. Any exception is only logged, and no listener is told.
		  try {
			  cmApp app = (cmApp)act.getApplication();
			  //Uses the stored refresh token to renew the token, or starts a new authorisation when allowed
			  //Get all the service details for this service
			  HashMap serviceDetails = app.getDetailsForServiceId(serviceAccessId);
			  // The token is looked up by service id, the kind refreshToken and the service's
			  // oAuthScope.
			  HashMap refreshTokenMap = app.getToken(serviceAccessId,"refreshToken",(String)serviceDetails.get("oAuthScope"));
			  if(refreshTokenMap != null) {
				  	if(NetworkHelper.isNetworkConnected(act)) {
						//Start a new oAuthtoken update thread
						TokenRefreshRunnable tokenRefreshRunnable = new TokenRefreshRunnable(this,act,refreshTokenMap,serviceAccessId,serviceDetails,app,allowReauthentication);
						// The refresh runs off the calling thread because doOAuthTokenRefresh
						// blocks on the network.
						Thread thread = new Thread (null, tokenRefreshRunnable, "MagentoBackground");
						thread.start();
					}else {
						if(refreshListener != null) {
							refreshListener.refreshFailed(serviceAccessId,REFRESH_TOKEN_ERROR);
						}
					}
			  }else {
				  if(allowReauthentication == true) {
					  this.doAuthorisationWithServiceAccessId(serviceAccessId, act, app);
				  }else {
					  if(refreshListener != null) {
							refreshListener.refreshFailed(serviceAccessId,NO_REFRESH_TOKEN);
					  }
				  }
			  }
		  }catch (Exception e) {
			  Dbg.e("OAuthHelper", "error on reauth", e);
		  }
	  }
	
	
	/**
	 * This is used when logging in to the app normally to save the information returned from the service so we can commit it to the cmApp.
	 * The cmApp does not have an instance of the hashmap as it is a global object
	 * @param oAuthLoginData This is the login data returned from the doOAuthLoginData method 
	 */
	public void saveLoginDataAndProfileGroupId(HashMap<String, Object> oAuthLoginData,String callbackType) {
		// A null map is ignored and leaves any earlier data in place. The given map is stored and
		// changed in place, not copied.
		if(oAuthLoginData != null) {
			this.loginData = oAuthLoginData;
			if(this.callbackType != null) {
				this.callbackType = callbackType;
			}
			if(this.loginData.containsKey("expiresIn")) {
				// expiresIn is a string that is multiplied by 1000 and added to the current epoch
				// milliseconds; for example, expiresIn 3600 saved at time T gives T plus
				// 3,600,000. A non-numeric value throws NumberFormatException out of this method.
				long expiryDate = System.currentTimeMillis()+(Integer.valueOf((String)this.loginData.get("expiresIn"))*1000);
				this.loginData.put("expiryDate", expiryDate);
			}
		}
	}
	
	public void commitLoginData(Activity act) {
		cmApp app = (cmApp)act.getApplication();
		//Check if there is a accessToken and if there is add it to the global object
		if(this.loginData != null) {
			app.personId =(String)this.loginData.get("personId");
			app.password =(String)this.loginData.get("password");
			app.firstName =(String)this.loginData.get("firstName");
			app.surname =(String)this.loginData.get("surname");
			app.email =(String)this.loginData.get("emailAddress");
			app.saveState();
			if(this.profileGroupIndex >=0) {
				//work out the service name using the profileGroupId			   
		   		HashMap profileGroup = (HashMap) app.profileGroups.get(this.profileGroupIndex);
		   		HashMap oauthDetails = (profileGroup.containsKey("authAccess") && profileGroup.get("authAccess") instanceof HashMap) ? (HashMap) profileGroup.get("authAccess") : new HashMap();
		   		if(this.loginData.containsKey("accessToken") && !(this.loginData.get("accessToken")).equals("")){
		   			// The expiry is null when the response had no expiresIn, because expiryDate is
		   			// only set by saveLoginDataAndProfileGroupId.
		   			app.setToken((String)this.loginData.get("accessToken"),(String)oauthDetails.get("ldapServiceAccess"),"accessToken",(String)this.loginData.get("tokenType"),(String)oauthDetails.get("oAuthScope"),(Long)this.loginData.get("expiryDate"));
		   		}
		   		if(this.loginData.containsKey("refreshToken") && !(this.loginData.get("refreshToken")).equals("")){
		   			// The refresh token is stored with -1 as its expiry.
		   			app.setToken((String)this.loginData.get("refreshToken"),(String)oauthDetails.get("ldapServiceAccess"),"refreshToken",(String)this.loginData.get("tokenType"),(String)oauthDetails.get("oAuthScope"),-1L);
	   			}
		   		
			}
			// Clearing the field means a second commit does nothing until new data is saved.
			this.loginData = null;
		}
	}
	
	/**
	 * update the access token for a service
	 * @param act
	 * @param authorizationCode
	 * @param serviceName
	 * @param callbackURLType
	 */
	public void doUdateTokenWithCode(Activity act, String authorizationCode, String serviceName, String callbackURLType) {
		// With a network, the code exchange runs on a new thread through OAuthTokenRunnable.
		// Without one, loginListener is told at once, with this.serviceAccessId (the last service
		// flow's id) rather than the serviceName argument.
		cmApp app = (cmApp)act.getApplication();
		// Get all the service details for this service
		HashMap serviceDetails = app.getDetailsForServiceId(serviceName);
		if (NetworkHelper.isNetworkConnected(act)) {
			// Start a new oAuthtoken update thread
			OAuthTokenRunnable tokenRunnable = new OAuthTokenRunnable(this,
					act, authorizationCode, serviceName, callbackURLType, app,
					serviceDetails);
			Thread thread = new Thread(null, tokenRunnable,
					"MagentoBackground");
			thread.start();
		} else {
			if (loginListener != null) {
				loginListener.oAuthTokenFailed(this.serviceAccessId);
			}
		}
	}
	  
	public void setLoginListener(OAuthLoginListener listener) {
		this.loginListener = listener;
	}
	
	public void setRefreshListener(oAuthRefreshHelperListener listener) {
		this.refreshListener = listener;
	}

	public static boolean isOauthReauthRequired(HashMap<String, Object> res) {
		// Returns true only when returnStatus is a map whose type is E and whose desc exactly
		// equals one of REAUTH_ERROR_DESCS; for example, type E with desc Not authorised gives
		// true. Type I, another desc, a null desc, or a missing or non-map returnStatus gives
		// false.
		boolean rv = false;
		Object ro = res.get("returnStatus");
		if(ro instanceof HashMap){
			HashMap rs = (HashMap) ro;
			String type      = (String) rs.get("type");
			String errorDesc = (String) rs.get("desc");
			if(type != null && type.equals("E")) {
				if(errorDesc == null) {
					return false;
				}
				boolean found = false;
				for (String desc: REAUTH_ERROR_DESCS) {
					if(desc.equals(errorDesc)){
						found = true;
						break;
					}
				}
				rv = found;
			}
		}
		return rv;
	}
}
