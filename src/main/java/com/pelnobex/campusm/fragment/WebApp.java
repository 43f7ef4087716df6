/*
 * Shows server-built pages inside a WebView and handles the links those pages raise. onCreateView
 * sets up the app object, the UI handler and the WebView; onResume reads the arguments, configures
 * the WebView and calls doShowPage, or first waits for a location fix when the first non-home tab
 * needs one. doShowPage adds identity, service credentials and location to inurl through
 * buildRequestUrl, and loadPage then starts a worker thread. On that thread loadHtml fetches the
 * feed, caches it, and processAssets splices cached inline assets into the HTML before posting the
 * result back through uiHandler. handleUrl chooses what each link does: reload, open a new
 * fragment, start a native action, open an external app or browser, or download a file through
 * DownloadFileTask into the file manager. Worker threads and UI callbacks share state through
 * fields such as inurl, cacheEnabled, pageLoading, fileParams, redirectDomains and toolbarItems.
 */
package com.pelnobex.campusm.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.GUIElement.ILocationPickupListener;
import com.pelnobex.campusm.GUIElement.OptionsMenuDrawable;
import com.pelnobex.campusm.GUIElement.RadioStateDrawableWV;
import com.pelnobex.campusm.GUIElement.TabBarButtonWV;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FileManager;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnQRScanListener;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.CMAUTHWebServiceHelper;
import com.pelnobex.campusm.util.CameraImageProcessHelper;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.ContentDescriptionHelper;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DebugHelper;
import com.pelnobex.campusm.util.ImagePickerUtil;
import com.pelnobex.campusm.util.LocationHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.SSOWebServiceHelper;
import com.pelnobex.campusm.util.Utils;
import helpers.BundleHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment is the owner passed into the runnables and listeners it creates, such as
 * WebAppUpdateRunnable, WebAppViewClient and WebAppTabListener. Static methods such as loadHtml
 * and handleUrl take that instance as parent and reach its package-private fields directly. Those
 * fields are therefore state that worker threads and UI callbacks share, not private detail.
 */
public class WebApp extends Fragment implements Serializable, PostActionBrokerInterface {

	public static final String USER_CROP_TAG = "usercrop";
	/**
	 * onActivityResult compares the request codes TAKE_PICTURE and SELECT_PICTURE itself;
	 * IMAGE_PICKER_TAKE_PICTURE and IMAGE_PICKER_USE_EXISTING are passed to ImagePickerUtil, and
	 * only the use-existing code sets its boolean flag.
	 */
	public static final int TAKE_PICTURE = 10;
	public static final int SELECT_PICTURE = 20;
	public static final int IMAGE_PICKER_TAKE_PICTURE = 30;
	public static final int IMAGE_PICKER_USE_EXISTING = 40;


	protected String code;
	protected String desc;
	/**
	 * The URL of the current page. It starts as the "url" argument, and doShowPage, handleUrl or
	 * applyMenuChoice then replace it with the decorated request URL that loadPage uses as its
	 * web-cache key. A tab may also set it to a bare tab URL before a GPS search.
	 */
	protected String inurl;
	/**
	 * onResume copies inurl here before doShowPage adds any query parameters.
	 */
	protected String origInurl;
	protected String hasToolbar;
	/**
	 * onResume sets this to null when the argument does not parse as an integer. Credentials are
	 * looked up only when it parses to a value above zero, so "0" keeps the page unauthenticated.
	 */
	protected String serviceAccessId;

	AuthorizingFragmentListener authListener = new AuthorizationFinishedListener(this, 2);
	ProgressBar loadingBar;
	WebView webView;
	ILocationPickupListener locationPickupListener;
	/**
	 * The directory part of inurl, worked out in loadPage. It is the base for relative links
	 * whenever HTML is loaded through loadDataWithBaseURL.
	 */
	String baseUrl = "";
	/**
	 * Raw list of HashMaps with the keys text, img, code, url, securePrompt and gps, rebuilt by
	 * setupToolbarTabs. A menu item's id is its index plus one (see populateMenu and
	 * applyMenuChoice), and onTabChange reads it by tab index.
	 */
	private ArrayList toolbarItems;
	/**
	 * Set to true only when setupToolbarTabs finds more than one toolbar item; onCreateOptionsMenu
	 * adds the menu entries only while it is true.
	 */
	private boolean toolbarVisibleUnused = false;
	cmApp app;
	AlertDialog downloadDialog;
	
	/**
	 * While true, handleUrl ignores every URL. prepareErrorPage sets it and loadHtml clears it at
	 * the start of each load.
	 */
	boolean pageLoading = false;
	AlertDialog passwordPrompt = null;
	
	private ArrayList toolbarMenuItems;
	/**
	 * doShowPage sets useSsoAuth or useCmAuth from the service details, and loadHtml then hands
	 * the request to ssoHelper or cmAuthHelper instead of calling ServiceConnect. Neither flag is
	 * reset to false in this class.
	 */
	private boolean useSsoAuth;
	private SSOWebServiceHelper ssoHelper;
	private boolean useCmAuth;
	private CMAUTHWebServiceHelper cmAuthHelper;
	
	/**
	 * Chooses the lastupdated value that loadHtml stores: the current seconds plus 30000000 when
	 * true, the bare current seconds when false. doShowPage clears it; setupToolbarTabs and
	 * applyMenuChoice set it from the component's preCache flag.
	 */
	boolean cacheEnabled = false;
	public boolean isSuspended = false;
	public boolean waitingForGPS = false;
	/**
	 * Decoded query parameters of the last filestore link, plus the derived "extName".
	 * isFileHsDownloaded and DownloadFileTask read it, so a filestore link must set it before
	 * either runs.
	 */
	HashMap fileParams = null;
	/**
	 * Set in onPause and carried across recreation through the saved state. When true,
	 * configureWebView lets the WebView use its cache and loadPage does not overwrite the page
	 * with the offline message.
	 */
	private boolean restoring = false;
	private boolean actionBarTabsSet = false;
	boolean homeTabFound = false;
	/**
	 * Saved tab index. A value above zero makes setupToolbarTabs take the starting tab from the
	 * holder's saved tab position rather than from the first tab.
	 */
	int tabPosition = 0;
	boolean firstLoad = true;
	View rootView;
	private LinearLayout locationMessage;
	/**
	 * loadHtml sets this before a direct service call; while it is true, onResume skips reading
	 * the arguments and starting another load.
	 */
	boolean serviceLoading = false;
	private String savedTitle = null;
	boolean webViewActive = false;
	private boolean useAltUserAgent = false;
	/**
	 * Carries the GPS timeout message, what 1, which startGPSSearch posts 30 seconds ahead and
	 * gpsUpdated removes once a fix has been used.
	 */
	private Handler gpsHandler;

	/**
	 * Created in onCreateView on the thread that runs it. Background code such as loadHtml,
	 * processAssets and displayErrorDialogWithMessage posts its UI work here.
	 */
	Handler uiHandler;
	String pendingUrl;
	private Runnable backgroundTask;
	/**
	 * Written by processAssets on the thread that calls it and read by the WebAppAssetsRunnable it
	 * posts afterwards; the post is what orders the write before the read.
	 */
	String processedHtml;
	String extraParams = "";
	FragmentHolder.OnActivityResultListener activityResultListener = null;
	private FragmentHolder.OnMoodleTokenSavedListener moodleTokenListener = null;
	/**
	 * URL prefixes from the auth feed or the database. In handleUrl, an external URL that starts
	 * with one of them does not launch the browser fragment.
	 */
	ArrayList redirectDomains = null; 
	int retryCount = 0;

	/**
	 * Static, so it is shared by every instance in the process. Once set, doShowPage stops
	 * creating the password prompt for missing saved credentials and just returns.
	 */
	public static boolean hasrun = false;

	// Drops query parameters, which may carry credentials, before logging
	private static String withoutQuery(String url) {
		if (url == null) {
			return null;
		}
		int queryStart = url.indexOf('?');
		return queryStart >= 0 ? url.substring(0, queryStart) : url;
	}

	/**
	 * Chooses how the current inurl is shown. With a network connection and a missing or outdated
	 * cache entry, a worker fetches fresh content (mode 0). Any other cached entry is shown from
	 * the cache through mode 1. With neither, the offline page is written straight into the
	 * WebView. The mode numbers are read by WebAppUpdateRunnable.
	 */
	final void loadPage(){
		HashMap<String,String> cacheResults = app.getDataHelper().getWebCache(inurl);
		try {
			URL url = new URL(inurl);

			baseUrl = url.getProtocol()+"://"+url.getHost()+url.getPath();
			baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		// getActivity() is needed for the network check below; when the fragment is detached, the
		// method logs the call stack and leaves without loading anything.
		if (getActivity() == null) {
			DebugHelper.printStackTrace(); 
			return;
		}
		
		// A cache entry is current only when it has both "url" and "lastupdated" and the parsed
		// lastupdated is not below app.startupTime. The larger value loadHtml stores when
		// cacheEnabled is true makes an entry pass this test more readily.
		if (NetworkHelper.isNetworkConnected(getActivity()) && (!cacheResults.containsKey("url") || !cacheResults.containsKey("lastupdated") || Long.parseLong(cacheResults.get("lastupdated"))<app.startupTime)) {

			// The work runs on a new thread so the service call and database writes stay off the
			// UI thread. The runnable keeps a reference in backgroundTask.
			backgroundTask = new WebAppUpdateRunnable(this, 0);
			Thread webAppThread = new Thread(null, backgroundTask, "MagentoBackground");
			webAppThread.start();
			
		}
		else if (cacheResults.containsKey("url")){

			backgroundTask = new WebAppUpdateRunnable(this, 1);
			Thread webAppThread = new Thread(null, backgroundTask, "MagentoBackground");
			webAppThread.start();
		}
		else {
			// Reached only offline with no cached entry for inurl. The last-updated label is
			// hidden because there is no cached time to show.
			TextView tvLastUpdated = (TextView)rootView.findViewById(R.id.tvLastUpdated);
			// A restored fragment keeps whatever its WebView already holds rather than being
			// overwritten by the offline message.
			if (!restoring) {
				webView.loadDataWithBaseURL(baseUrl,getNotConnectedMessage(), "text/html", "utf-8","");
			}
			tvLastUpdated.setVisibility(View.GONE);
		}

	}

	/**
	 * Called from onResume, refreshWebView and onConfigurationChanged before any load. Besides
	 * setting WebView options, it registers the WebView with the holder's pull-to-refresh, which
	 * reports back through WebAppRefreshListener.
	 */
	private void configureWebView() {
		((FragmentHolder)getActivity()).addRefreshableViewToRefresher(webView, new WebAppRefreshListener(this));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
		// all of them, and third-party cookies are accepted for this WebView.
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		settings.setDatabasePath(getActivity().getApplicationContext().getDir ("databases", Context.MODE_PRIVATE).getPath());
		// After a pause the WebView may use its HTTP cache; on a fresh start every request goes to
		// the network.
		if(restoring){
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		else{
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		
		
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Zoom is offered when accessibility is on or the font scale is above 1, for example 1.15.
		// The built-in zoom stays on while its on-screen buttons are hidden, so pinch zoom still
		// works.
		if (isAdded()) {
			AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
			boolean isAccessibilityEnabled = am.isEnabled();
			
			Configuration configuration = getActivity().getResources().getConfiguration();
			 
			if(isAccessibilityEnabled || configuration.fontScale > 1){
				settings.setSupportZoom(true);
				settings.setBuiltInZoomControls(true);
				settings.setDisplayZoomControls(false);
			}
		}
		// Set last, after every setting and the refresher registration are in place.
		webView.setWebViewClient(new WebAppViewClient(this));
	}

	/**
	 * The feed's root may hold "authentication" as a single map carrying auth_redirect_base_url,
	 * or as a list of base URLs. Both become one list that is stored per view id and inurl in the
	 * database and kept in redirectDomains for handleUrl. Without that key, the stored domains and
	 * the field stay as they were.
	 */
	final void storeAuthRedirectDomains(Map<String, Object> authFeedResults){
		String viewId = (String) ((HashMap<String, Object>) authFeedResults.get("root")).get("view_id");
		if(((HashMap<String, Object>)authFeedResults.get("root")).containsKey("authentication")){
			ArrayList<String> redirectDomains = new ArrayList<>();
			if (((HashMap<String, Object>)authFeedResults.get("root")).get("authentication") instanceof HashMap) {
				redirectDomains.add(((HashMap<String, String>) ((HashMap<String, Object>) authFeedResults.get("root")).get("authentication")).get("auth_redirect_base_url"));
			} 
			else if (((HashMap<String, Object>)authFeedResults.get("root")).get("authentication") instanceof ArrayList) {

				// The list case takes the feed's list as it is, so its elements must be strings or
				// the String loop below fails with a ClassCastException.
				redirectDomains = (ArrayList<String>)((HashMap<String, Object>)authFeedResults.get("root")).get("authentication");
			}

			for(String domain:redirectDomains){
				app.dh.insertAuthRedirctDomain(viewId, inurl, domain);
			}
			this.redirectDomains = redirectDomains;
		}

	}


	/**
	 * POSTs to the web host's inlineAsset.php with the asset path and stores the response body in
	 * the web cache under that path with view id "asset". Errors are only logged, so the asset
	 * stays absent and processAssets leaves its placeholder in place.
	 */
	private void fetchInlineAsset(String path) {
		HttpURLConnection urlConnection = HttpClientGenerator.getHttpURLConnection(((String)this.app.startupData.get("webHost"))+"/inlineAsset.php?path="+ path,"POST");
		InputStream response;
		try {
			response = HttpClientGenerator.openConnectionCheckRedirects(urlConnection);

			String responseString = this.convertStreamToString(response);

			// The stored lastupdated is the current seconds plus 30000000, the same larger value
			// loadHtml writes for cached pages, so the asset passes the freshness test more
			// readily.
			this.app.getDataHelper().insertWebCache(path, responseString,Long.toString(System.currentTimeMillis()/1000l+30000000L), "asset");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Rebuilds the HTML for a cached page: reloads redirect domains by view id, refreshes outdated
	 * assets, replaces each placeholder with the asset text, and posts the result to the UI with
	 * WebAppAssetsRunnable. Any exception is logged and nothing is posted.
	 */
	final void processAssets(String url) {
		try {
			if (getActivity() == null) {
				DebugHelper.printStackTrace(); 
				return;
			}
			HashMap<String,String> cacheResults = this.app.getDataHelper().getWebCache(url);
			// Taking the domains from the database keyed by the cached view id means they are set
			// even when the page comes from the cache with no network fetch.
			this.redirectDomains = app.getDataHelper().getRedirectDomain(cacheResults.get("viewid"));
			HashMap <String, Object>results = (HashMap<String, Object>)DataHelper.hashMapFromString(cacheResults.get("content")).get("root");
			ArrayList<HashMap<String, String> >assets = new ArrayList<>();
			// "assets" may be a list of maps with "id" and "src", or a map holding one "asset"
			// map; any other shape leaves the list empty, and no asset is fetched.
			if (results.get("assets") instanceof ArrayList) {
				assets = (ArrayList<HashMap<String, String> >)results.get("assets");}
			else if (results.get("assets") instanceof HashMap) {
				assets.add(((HashMap<String, HashMap<String, String>>) results.get("assets")).get("asset"));
			}
			
			HashMap<String, String> idToPathMap = new HashMap<String, String>();
			for (int i = 0; i < assets.size(); i++) {
				String id = assets.get(i).get("id");
				String path = assets.get(i).get("src");
				idToPathMap.put(id, path);
				
				HashMap<String,String> assetCheck = this.app.getDataHelper().getWebCache(path);


				// The activity can go away during the asset downloads; the method then returns
				// without posting, so no UI update follows.
				if (getActivity() == null) {
					return;
				}
				try {
					// Same freshness rule as loadPage: an asset is fetched again only when online
					// and its cache entry is missing, lacks a time, or is older than
					// app.startupTime.
					if (NetworkHelper.isNetworkConnected(getActivity()) && (!assetCheck.containsKey("url") || !assetCheck.containsKey("lastupdated") || Long.parseLong(assetCheck.get("lastupdated"))<app.startupTime)) {

						fetchInlineAsset(path);
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (results.containsKey("content")) {
				String content = (String)results.get("content");
				
				// Matches "{{{ id }}}" with exactly one whitespace character on each side. The
				// lazy group stops at the first closing braces, so "{{{ css1 }}}{{{ js1 }}}" gives
				// two matches, "css1" and "js1".
				Pattern acManifestoPattern = Pattern.compile("\\{\\{\\{\\s(.+?)\\s\\}\\}\\}");
				Matcher manifestoMatcher = acManifestoPattern.matcher(content);
				StringBuffer sb = new StringBuffer();
				while (manifestoMatcher.find()) {
					// For a placeholder whose id has no entry in idToPathMap, the lookup key is
					// null and assetContent is expected to be null, which leaves the placeholder
					// in place.
					HashMap<String,String> assetCacheResults = this.app.getDataHelper().getWebCache(idToPathMap.get(manifestoMatcher.group(1)));
					
					String assetContent = assetCacheResults.get("content");
					if (assetContent != null) {
						// Replacing with an empty string and then appending the raw text stops '$'
						// and '\' inside scripts or CSS from being read as group references. For
						// example, "<p>{{{ css1 }}}</p>" with cached "body{}" becomes
						// "<p>body{}</p>".
						manifestoMatcher.appendReplacement(sb, "");
						sb.append(assetContent);
					}
				}
				// A match with no cached content is never replaced, so appendTail or the next
				// appendReplacement copies the placeholder text through unchanged.
				manifestoMatcher.appendTail(sb);
				this.processedHtml = sb.toString();
				
				
			} else {
				this.processedHtml = "";
			}
			// cacheResults and results go with the runnable, so the UI step reads the same data
			// this thread used.
			this.uiHandler.post(new WebAppAssetsRunnable(this, cacheResults, results));

		} catch(Exception e) {
			CodeHelpers.logError(e, new StringBuilder(""), "WebApp : processAssets : ");
		}

	}


	final String buildRequestUrl(String url, HashMap credentials, String gps) {
		if (url.contains("?")) {
			try {
				url = url + "&ombl_native_request=yes&ombl_return_type=xml&ombl_person_id="+this.app.personId+"&ombl_password="+URLEncoder.encode(this.app.password,"utf-8")+"&ombl_inline_assets=yes&ombl_dev_style=android&ombl_light_version=yes";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			try {
				url = url + "?ombl_native_request=yes&ombl_return_type=xml&ombl_person_id="+this.app.personId+"&ombl_password="+URLEncoder.encode(this.app.password,"utf-8")+"&ombl_inline_assets=yes&ombl_dev_style=android&ombl_light_version=yes";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// The service user id is put into the parameter names without encoding: userid "7" gives
		// ombl_service_username_7=… and ombl_service_password_7=…, with only the values
		// URL-encoded.
		if (credentials != null) {
			try {
				url = url + "&ombl_service_username_"+(String)credentials.get("userid")+"="+URLEncoder.encode((String)credentials.get("username"),"utf-8")+"&ombl_service_password_"+(String)credentials.get("userid")+"="+URLEncoder.encode((String)credentials.get("password"),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Only the exact string "Y" adds location. It uses the process-wide cmApp.currentLocation,
		// and when no fix exists the page gets ombl_latitude=NA instead of coordinates.
		if (gps != null && gps.equals("Y")) {
			Location fix = cmApp.currentLocation;
			if (fix != null) {
				String lat = Double.toString(fix.getLatitude());
				String lng = Double.toString(cmApp.currentLocation.getLongitude());

				try {
					url = url + "&ombl_latitude=" + URLEncoder.encode(lat, "utf-8") + "&ombl_longitude=" + URLEncoder.encode(lng, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{

				url = BundleHelper.appendQuery(url, "&ombl_latitude=NA");
			}
		}

		return url;
	}

	/**
	 * Runs the service call on the calling thread and posts every UI change through
	 * parent.uiHandler. The SSO and CMAUTH paths return straight away and report back through the
	 * WebAppServiceListener instances created in onCreateView.
	 */
	static void loadHtml(WebApp parent, String url){
		// Clearing pageLoading here lets handleUrl act on links again from the moment a new load
		// starts.
		parent.pageLoading = false;


		if(parent.useSsoAuth == true) {
			parent.ssoHelper.callSSOAEK(url, parent.serviceAccessId);
		}
		else if (parent.useCmAuth) {
			parent.cmAuthHelper.callCMAUTHAEK(url, parent.serviceAccessId);
		} else {
			// serviceLoading makes onResume skip its reload while this call runs; mode 2 is posted
			// before the blocking call.
			parent.serviceLoading = true;
			parent.uiHandler.post(new WebAppUpdateRunnable(parent, 2));
			ServiceConnect sc = new ServiceConnect();
			sc.app = parent.app;
			sc.dom4jpayload = null;
			sc.url = url;
			try {
				HashMap<String,Object> authFeedResults = sc.callService();

				// A null result for a non-null URL is posted as mode 3; with a null URL it falls
				// into the else branch.
				if(url != null && authFeedResults == null){
					parent.uiHandler.post(new WebAppUpdateRunnable(parent, 3));
				}
				else{

					// Response keys are checked in a fixed order: root, loadErrorPage,
					// returnStatus, faultstring, fault, then anything else. A "faultstring"
					// response only logs the cached URL and posts nothing of its own.
					if (authFeedResults.containsKey("root")) {
						Dbg.v("WEBAPP", "LoadHTML - content good");
						//convert to string
						//add to dbfeeds
						String viewId = (String) ((HashMap<String, Object>) authFeedResults.get("root")).get("view_id");
						// The whole parsed feed is stored as a string under the request URL, and
						// processAssets reads it back from there rather than getting it passed in.
						if(parent.cacheEnabled){
							parent.app.getDataHelper().insertWebCache(url, DataHelper.stringFromHashMap(authFeedResults),Long.toString(System.currentTimeMillis()/1000l+30000000L),viewId);
						}
						else{
							parent.app.getDataHelper().insertWebCache(url, DataHelper.stringFromHashMap(authFeedResults),Long.toString(System.currentTimeMillis()/1000l),viewId);
						}
						// Redirect domains are stored before processAssets runs because
						// processAssets reloads them from the database by view id.
						parent.storeAuthRedirectDomains(authFeedResults);    

						try {
							parent.processAssets(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if(authFeedResults.containsKey("loadErrorPage")){

						parent.uiHandler.post(new WebAppUpdateRunnable(parent, 4));

					}
					else if(authFeedResults.containsKey("returnStatus")){

						parent.uiHandler.post(new WebAppStatusRunnable(parent, authFeedResults));
					}
					else if(authFeedResults.containsKey("faultstring")){
						HashMap<String, String> cacheResults = parent.app.getDataHelper().getWebCache(url);
						if(cacheResults != null)
							Dbg.d("WEBAPP", "Got item: "+withoutQuery(cacheResults.get("url")));

					}
					else if(authFeedResults.containsKey("fault")){

						parent.uiHandler.post(new ServiceFaultDialog(parent, authFeedResults));
					}
					else{
						parent.uiHandler.post(new WebAppUpdateRunnable(parent, 5));
					}
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try, so mode 6 is posted whichever branch ran, even after an exception
			// in callService or in the cache steps.
			parent.uiHandler.post(new WebAppUpdateRunnable(parent, 6));
		}
	}


	/**
	 * Returns the largest power of two that keeps both halved sides above the requested size. For
	 * 4000x3000 with 1000x750 requested, the halves are 2000x1500; 2000/1 > 1000 and 1500/1 > 750
	 * give 2, then 2000/2 = 1000 is not above 1000, so the result is 2 and the image decodes at
	 * 2000x1500.
	 */
	public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	/**
	 * Takes three comma-separated rationals for degrees, minutes and seconds. "51/1,30/1,1234/100"
	 * gives 51 + 30/60 + 12.34/3600 ≈ 51.50343. No hemisphere sign is applied, and a missing part
	 * or a missing '/' throws an exception.
	 */
	public static double convertToDegree(String stringDMS){
		double result;
		String[] DMS = stringDMS.split(",", 3);

		String[] stringD = DMS[0].split("/", 2);
		Double D0 = Double.parseDouble(stringD[0]);
		Double D1 = Double.parseDouble(stringD[1]);
		Double degrees = D0 / D1;

		String[] stringM = DMS[1].split("/", 2);
		Double M0 = Double.parseDouble(stringM[0]);
		Double M1 = Double.parseDouble(stringM[1]);
		Double minutes = M0 / M1;

		String[] stringS = DMS[2].split("/", 2);
		Double S0 = Double.parseDouble(stringS[0]);
		Double S1 = Double.parseDouble(stringS[1]);
		Double seconds = S0 / S1;

		result = degrees + (minutes / 60) + (seconds / 3600);
		return result;
	}
	
	/**
	 * The flag stays set until loadHtml clears it, so link events in between are ignored by
	 * handleUrl.
	 */
	static void prepareErrorPage(WebApp parent) {
		parent.pageLoading = true;
	}

	/**
	 * Chooses one action for a URL raised by the page, in order: same page, same web host,
	 * resource download, mailto, tel, address book, dialog, filestore, resource id, audio, video,
	 * downloadable file, in-app action, and finally an external link. Nothing happens while
	 * pageLoading is set.
	 */
	static void handleUrl(WebApp parent, String url){
		
		if (!parent.pageLoading) {
			
			String baseInurl = parent.inurl;
			String baseUrl = url;

			if (baseUrl != null && baseUrl.indexOf("?") >= 0) {

				baseUrl = baseUrl.substring(0, baseUrl.indexOf("?"));

			}
			if (parent.inurl != null && parent.inurl.indexOf("?") >= 0) {

				baseInurl = parent.inurl.substring(0, parent.inurl.indexOf("?"));

			}
			if (baseUrl.equals(baseInurl)) {

				HashMap<String,String> credentials = null;
				// Credentials are looked up only for a numeric service id above zero; the location
				// flag is "N", so a same-page reload never sends coordinates.
				if(parent.serviceAccessId != null && Integer.parseInt(parent.serviceAccessId) > 0){
					credentials = parent.app.getCredentialsForServiceWithUserId(parent.serviceAccessId, parent.getActivity());
				}
				parent.inurl = parent.buildRequestUrl(url, credentials, "N");
				parent.loadPage();

			}
			else if (url.startsWith(parent.app.startupData.get("webHost")) && !url.contains("org/moodle/getResource?")) {

				parent.isSuspended = true;
				Bundle activityArgs = new Bundle();
				activityArgs.putString("code", parent.code);
				activityArgs.putString("desc", parent.desc);
				activityArgs.putString("url", url);
				activityArgs.putString("serviceAccessId", parent.serviceAccessId);
				if(parent.getActivity() != null){
					Dbg.w("WEBAPP", "Tabs poked.");
					((FragmentHolder)parent.getActivity()).navigate(16, activityArgs);
					((FragmentHolder)parent.getActivity()).resetActionBar(true);
					Dbg.e("WEBAPP", "Launching new WebApp");
				}
			}
			else if (url.contains("org/moodle/getResource?")) {

				//Open the resource in an external app
				parent.app.removeGoHomeListener();

				// The resource URL gets the same identity and credential parameters as a page
				// request before it is handed to an external viewer with ACTION_VIEW.
				parent.isSuspended = true;
				HashMap<String,String> credentials = null;
				if(parent.serviceAccessId != null && Integer.parseInt(parent.serviceAccessId) > 0){
					credentials = parent.app.getCredentialsForServiceWithUserId(parent.serviceAccessId, parent.getActivity());
				}
				url = parent.buildRequestUrl(url, credentials, "N");
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				parent.startActivity(i);

			}
			else if (url.startsWith("mailto:")) {

				parent.isSuspended = true;
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				parent.startActivity(i);
			}
			else if (url.startsWith("tel:")) {

				parent.isSuspended = true;
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				parent.startActivity(i);
			}
			else if (url.startsWith("addressbook://add")) {
				parent.addContact(url);
			}
			else if (url.startsWith("dialog://")) {
				try {
					String queryString = url.substring(10);
					String[] parms = queryString.split("&");
					HashMap<String, String> parameters = new HashMap<String, String>();
					for (int i = 0; i < parms.length; i++) {

						String[] currParm = parms[i].split("=");
						if (currParm.length == 2) {
							String key = java.net.URLDecoder.decode(currParm[0], "UTF-8");
							String val = java.net.URLDecoder.decode(currParm[1], "UTF-8");
							parameters.put(key, val);
						}
					}
					AlertDialog.Builder openDialog = new AlertDialog.Builder(parent.getActivity());
					if (parameters.containsKey("title")) {
						openDialog.setTitle(parameters.get("title"));
					}

					if (parameters.containsKey("message")) {
						openDialog.setMessage(parameters.get("message"));
					}	

					// Without button1 the positive button shows the localized OK text. A negative
					// button appears only when button2 is given, and both listeners receive the
					// full parameter map, told apart by index 0 or 1.
					String button1 = DataHelper.getDatabaseString(parent.getString(R.string.lp_OK));
					if (parameters.containsKey("button1")) {
						button1 = parameters.get("button1");
					}

					openDialog.setPositiveButton(button1, new WebAppDialogClickListener(parent, parameters, 0));


					if (parameters.containsKey("button2")) {
						openDialog.setNegativeButton(parameters.get("button2"), new WebAppDialogClickListener(parent, parameters, 1));
					}
					openDialog.create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (url.startsWith("campusm://filestore?")) {   
				try {
					parent.fileParams = new HashMap<String, String>();
					// Cuts a 20-character prefix, leaving only the query. The decoded pairs
					// replace fileParams completely, and DownloadFileTask and isFileHsDownloaded
					// read them later.
					String queryString = url.substring(20);
					String[] parms = queryString.split("&");
					for (int i = 0; i < parms.length; i++) {

						String[] currParm = parms[i].split("=");
						if (currParm.length == 2) {
							String key = java.net.URLDecoder.decode(currParm[0], "UTF-8");
							String val = java.net.URLDecoder.decode(currParm[1], "UTF-8");
							parent.fileParams.put(key, val);
						}
					}
					//get the extension name from filestore?path=file
					String path = (String) parent.fileParams.get("path");
					// The extension is whatever follows the last dot: "/docs/notes.pdf" gives
					// "pdf". A path with no dot yields the whole path, since the index −1 plus one
					// is zero.
					String extName = path.substring(path.lastIndexOf('.') + 1, path.length());
					parent.fileParams.put("extName", extName);

					//check if has been downloaded
					if (!parent.isFileHsDownloaded(path)) {
						parent.startDownloadFile((String) parent.fileParams.get("url"));
					}
					else {
						FileData fData = null;
						String desc = (String) parent.fileParams.get("desc");
						String theFilePath = (String) parent.fileParams.get("path");
						// The file-manager path is built as in isFileHsDownloaded: when desc,
						// after its first three characters, splits on '|' or '/' into as many
						// non-blank parts as the path, those parts name the folders. With path
						// "/c1/w1/notes.pdf" and desc "xxxCourse/Week 1/Notes" this gives
						// "/root/Course/Week 1/notes.pdf"; the last part is always the file name
						// from the path.
						int lastSlash = theFilePath.lastIndexOf("/");
						String[] items = theFilePath.substring(1).split("/");
						String[] descItems = null;
						if (desc != null) {
							descItems = desc.substring(3).split("[|/|]");
						}

						if (descItems != null) {
							ArrayList<String> itemList = new ArrayList<String>();
							for (String s : descItems)
								if (s.trim().length() > 0)
									itemList.add(s.trim());
							descItems = new String[itemList.size()];
							itemList.toArray(descItems);
						}

						if (descItems != null && items.length == descItems.length) {
							items = descItems;
						}

						String path1 = "/root";
						for (int j = 0; j < items.length - 1; j++) {
							path1 += "/" + items[j];
						}
						path1 += "/" + theFilePath.substring(lastSlash + 1, theFilePath.length());
						fData = parent.app.getFileManager().getFileDataByPath(path1);
						// An already-downloaded file leads to a yes/no dialog. Yes goes to
						// WebAppClickListener with index 0; No passes the FileData found at that
						// path to MultiActionClickListener with index 2.
						parent.downloadDialog = new AlertDialog.Builder(parent.getActivity()).setMessage(DataHelper.getDatabaseString(parent.getString(R.string.lp_fileDownloaded_downloadAgain))).setTitle(DataHelper.getDatabaseString(parent.getString(R.string.lp_information))).setPositiveButton("Yes", new WebAppClickListener(parent, 0)).setNegativeButton("No", new MultiActionClickListener(parent, fData, 2)).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (url.startsWith("resource://")) {

				if (url.contains("id=")) {
					String id = url.substring(url.indexOf("id=") + 3);
					if (id != null && !id.equals("")) {
						// A null resource list gets one message, an id with no match gets another,
						// and a matching resource is downloaded and opened from its "url".
						if (parent.app.currentResources == null) {
							new AlertDialog.Builder(parent.getActivity()).setMessage(DataHelper.getDatabaseString(parent.getString(R.string.lp_resourceNotAvailable_tryAfterDownloadComplete))).setPositiveButton(DataHelper.getDatabaseString(parent.getString(R.string.lp_OK)), null).show();
						} else {
							String realUrl = null;


							for (int i = 0; i < parent.app.currentResources.size(); i++) {
								HashMap<String, String> currResource = (HashMap<String, String>) parent.app.currentResources.get(i);
								if (((String) currResource.get("id")).equals(id)) {

									realUrl = ((String) currResource.get("url"));
									break;
								}
							}
							if (realUrl == null) {
								new AlertDialog.Builder(parent.getActivity()).setMessage(DataHelper.getDatabaseString(parent.getString(R.string.lp_resourceNotAvailable))).setTitle(DataHelper.getDatabaseString(parent.getString(R.string.lp_Error))).setPositiveButton(DataHelper.getDatabaseString(parent.getString(R.string.lp_OK)), null).show();
							} else {
								NetworkHelper.downloadAndOpenFileWithURL(realUrl, parent.getActivity());
							}


						}
					}
				}
			}

			else if (url.endsWith(".mp3")) {
				
				parent.app.removeGoHomeListener();
				
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "audio/*");
				parent.startActivity(intent);
			}
			else if (url.endsWith(".mp4") || url.endsWith(".3gp")) {
				
				parent.app.removeGoHomeListener();
				
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				parent.startActivity(intent);
			}
			else {
				if (NetworkHelper.isFileToDownload(url)) {
					NetworkHelper.downloadAndOpenFileWithURL(url, parent.getActivity());
				}
				else if (url.contains("campusm://")){
					Dbg.d("WEBAPP","Url: "+url);
					ActionBroker actionBroker = new ActionBroker(parent.getActivity());
					
					// The current action syntax is tried first and the legacy parser only when
					// that returns null. A failure in the legacy parser is logged and leaves
					// actionInstance null, which reaches the error log below.
					ActionBroker.ActionInstance actionInstance = actionBroker.parseUrlAction(url);
					
					if(actionInstance == null){
						try {
							actionInstance = actionBroker.parseUrlActionLegacy(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Verb tests run on the lowercased whole URL, so a word such as "imagepicker"
					// anywhere in it, including its query, selects that handling.
					String verb = url.toLowerCase(Locale.ROOT);
					if(verb.contains("locationpicker") && actionInstance != null){

						// The location picker gets this fragment's pickup listener as a parcelable
						// extra, so a chosen address comes back through sendLocationData.
						actionInstance.getExtras().putParcelable(LocationPicker.ARG_LOCATION_PICKUP_LISTENER, parent.locationPickupListener);
					}
					if(actionInstance!=null){
						if(verb.contains("scanqr")) {
							new OnQRScanListener((FragmentHolder)parent.getActivity(), parent.webView, actionInstance).subscribeForQrEvent();
						}
						// these requests answer the page itself, so the page goes with them
						if (verb.contains("addresspicker") || verb.contains("storedaddress") || verb.contains("imagepicker")
								|| verb.contains("requestlocation") || verb.contains("requestbeacons")) {
							if(verb.contains("imagepicker")) {
								// The result listener is created only once per fragment and
								// registered with the holder before the action starts, so the
								// picked image can reach the page.
								if(parent.activityResultListener == null) {
									parent.activityResultListener = new WebAppActivityResultListener(parent);
								}
								if(parent.isAdded()) {
									((FragmentHolder)parent.getActivity()).addOnActivityResultListener(parent.activityResultListener);
								}
							}
							
							if(parent.isAdded()) {
								((FragmentHolder)parent.getActivity()).performAction(actionInstance, parent);
							}
						}
						else{
							if(parent.isAdded()) {
								((FragmentHolder)parent.getActivity()).performAction(actionInstance);
							}
						}
					}
					else{
						Dbg.e("POCKETGUIDE_WEB", "Action could not be parsed. Url: "+url);
					}
					
					
				}
				else{
					boolean restrictedRedirect = false;
					if(parent.redirectDomains != null && parent.redirectDomains.size() > 0){
						for(Object domain: parent.redirectDomains){
							if(url.startsWith((String) domain)){
								restrictedRedirect=true;
								break;
							}
						}
					}
					if(!restrictedRedirect){
						if(parent.getActivity() != null){
							
							Bundle args = new Bundle();
							args.putString("url", url);
							((FragmentHolder)parent.getActivity()).navigate(17, args);
							((FragmentHolder)parent.getActivity()).resetActionBar(true);
							Dbg.e("WEBAPP", "Launching new Browser");
						}
					
					}

				}
			}
		}
	}

	/**
	 * Opens a local file through this app's FileProvider authority, package name plus ".provider".
	 * The MIME type comes from FileManager.MIME_TABELE by lowercased extension, falling back to
	 * "application/<ext>", for example "application/xyz". A missing file or a missing viewer app
	 * gets an error dialog.
	 */
	static void openDownloadedFile(WebApp parent, String filePath) {
		//create intent and show
		File theFile = new File(filePath);
		if (theFile.exists()) {
			String extName = filePath.substring(filePath.lastIndexOf('.') + 1, filePath.length());

			Uri uriTofile = FileProvider.getUriForFile(parent.getActivity(), parent.getActivity().getApplicationContext().getPackageName() + ".provider", theFile);

			Intent fileIntent = new Intent(android.content.Intent.ACTION_VIEW);
			String mime = FileManager.MIME_TABELE.get(extName.toLowerCase(Locale.UK));
			if (mime != null) {
				fileIntent.setDataAndType(uriTofile, mime);
			} else {
				fileIntent.setDataAndType(uriTofile, "application/" + extName.toLowerCase(Locale.UK));
			}
			// FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI; without it the
			// other app could not open the file.
			fileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				parent.startActivity(fileIntent);
			} catch (ActivityNotFoundException anfe) {
				parent.displayErrorDialogWithMessage(DataHelper.getDatabaseString(parent.getString(R.string.lp_Error)), DataHelper.getDatabaseString(parent.getString(R.string.lp_cannot_find_app_to_open_file_type)));
			}
		} else {
			parent.displayErrorDialogWithMessage(DataHelper.getDatabaseString(parent.getString(R.string.lp_Error)), DataHelper.getDatabaseString(parent.getString(R.string.lp_cannot_find_download_file)));

		}
	}

	//returns a url string for the first url
	private String setupToolbarTabs(HashMap credentials, boolean noUserCredentials){

		//add tabs.
		this.toolbarItems.clear();
		// Finds this code's toolbar definition and builds toolbarItems from it. The returned URL
		// belongs to the first non-HOME item, built with the given credentials and that item's GPS
		// flag. It returns null when a password prompt was raised or a StackOverflowError was
		// caught, and doShowPage then skips loading.
		this.toolbarMenuItems = new ArrayList();
		String url = "";

		int i = 0;
		try {
			for (i = 0; i < this.app.webUIToolbars.size(); i++) {
				HashMap menuDetails = (HashMap) this.app.webUIToolbars.get(i);
				if (((String) menuDetails.get("code")).equals(this.code)) {

					// A single menu item arrives as a map under "toolBarMenuItem", several as a
					// list; a code with no definition leaves the list empty, and an empty URL is
					// returned.
					if (menuDetails.get("toolBarMenuItems") instanceof HashMap) {
						this.toolbarMenuItems = new ArrayList();
						this.toolbarMenuItems.add(((HashMap) menuDetails.get("toolBarMenuItems")).get("toolBarMenuItem"));
					} else if (menuDetails.get("toolBarMenuItems") instanceof ArrayList) {
						this.toolbarMenuItems = (ArrayList) menuDetails.get("toolBarMenuItems");
					} else {
						this.toolbarMenuItems = new ArrayList();
					}
					break;
				}

			}
			
			String[] navItems = new String[this.toolbarMenuItems.size()];
			int startPos = 0;
			if (this.tabPosition > 0) {
				startPos = ((FragmentHolder)getActivity()).getSavedTabPosition();
			}
			Dbg.d("WEBAPP", "startTab: "+startPos);
			

			for (i = 0; i < this.toolbarMenuItems.size(); i++) {
				HashMap menuDetails = new HashMap();
				String title = (String) ((HashMap) this.toolbarMenuItems.get(i)).get("display");
				String menuCode = (String) ((HashMap) this.toolbarMenuItems.get(i)).get("webUIMDCode");
				String icon = (String) ((HashMap) this.toolbarMenuItems.get(i)).get("iconImage");
				String securePrompt = "N";
				if (((HashMap) this.toolbarMenuItems.get(i)).get("securePrompt") != null) {
					securePrompt = (String) ((HashMap) this.toolbarMenuItems.get(i)).get("securePrompt");
				}
				String gps = getGPSforCode(menuCode);
				String tabUrl = getURLforCode(menuCode);
				// Only the first non-HOME item sets the start URL. When that item needs a secure
				// prompt and the caller has no fresh credentials, the method stores the prompt and
				// returns null before any tab is built.
				if (url.equals("") && !menuCode.equals("HOME")) {
					if (securePrompt.equals("Y") && !noUserCredentials) {

						this.passwordPrompt = this.app.createPasswordPromptForServiceWithUserId(this.serviceAccessId, this, null, false);
						return null;
					}
					url = buildRequestUrl(tabUrl, credentials, gps);
					if(getCacheforCode(menuCode)){
						cacheEnabled = true;
					}

				}

				navItems[i] = title;
				// Reaching the HOME item resets the start tab to index 1, or to the saved position
				// when tabPosition is above 1. This overrides any start position chosen before the
				// loop.
				if (menuCode.equals("HOME")) {
					if(this.tabPosition > 1){
						startPos = ((FragmentHolder)getActivity()).getSavedTabPosition();
					}
					else{
						startPos=1;
					}
					homeTabFound = true;
				}  


				menuDetails.put("text", title);
				menuDetails.put("img", icon);
				menuDetails.put("code", menuCode);
				menuDetails.put("url", tabUrl);
				menuDetails.put("securePrompt", securePrompt);
				menuDetails.put("gps", gps);
				this.toolbarItems.add(menuDetails);
			}
			
			// Action bar tabs are used only when there are at least two items; a single item just
			// gives the start URL.
			if (this.toolbarItems.size() > 1) {
				Dbg.d("WEBAPP", "Has Toolbar!");
				this.toolbarVisibleUnused = true;
				
				WebAppTabListener navListener = new WebAppTabListener(this);
				
				
				try {
					Dbg.w("WEBAPP", "Tabs called.");
					((FragmentHolder)getActivity()).clearActionBarTabs();
					
					Boolean alreadySet = false;
					
					// When the bar already has more than one tab and the tab at startPos shows the
					// same title, the tabs are not set again.
					if (((FragmentHolder)getActivity()).getSupportActionBar().getTabCount() > 1) {
						if (((String)((FragmentHolder)getActivity()).getSupportActionBar().getTabAt(startPos).getText()).contains(navItems[startPos])) {
							alreadySet = true;
						}
					}
					
					if (!alreadySet) {
						((FragmentHolder)getActivity()).setActionBarTabs(navItems,navListener,startPos);
					}
					if(((FragmentHolder)getActivity()).isSlidingPanelOpen()){
						((FragmentHolder)getActivity()).resetActionBar(true);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				this.actionBarTabsSet = true;
			}
			return url;
		}
		catch(java.lang.StackOverflowError e){
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Looks up this code's toolbar items the same way setupToolbarTabs does, without changing any
	 * field. onResume uses the result to decide whether to wait for a GPS fix before the first
	 * load; with no items it returns false.
	 */
	private boolean shouldUseGps() {
		ArrayList toolbarItems = new ArrayList();
		for (int i = 0; i < this.app.webUIToolbars.size(); i++) {
			HashMap menuDetails = (HashMap) this.app.webUIToolbars.get(i);
			if (((String) menuDetails.get("code")).equals(this.code)) {
				if (menuDetails.get("toolBarMenuItems") instanceof HashMap) {
					toolbarItems = new ArrayList();
					toolbarItems.add(((HashMap) menuDetails.get("toolBarMenuItems")).get("toolBarMenuItem"));
				} else if (menuDetails.get("toolBarMenuItems") instanceof ArrayList) {
					toolbarItems = (ArrayList) menuDetails.get("toolBarMenuItems");
				} else {
					toolbarItems = new ArrayList();
				}
				break;
			}

		}
		// The first non-home item decides whether a location is needed
		for (int i = 0; i < toolbarItems.size(); i++) {
			String menuCode = (String) ((HashMap) toolbarItems.get(i)).get("webUIMDCode");
			String gps = getGPSforCode(menuCode);
			
			if (!"HOME".equals(menuCode)) {
				return "Y".equals(gps);
			}
		}
		return false;
	}

	private void addContact(String url) {
		try {
			String queryString = url.substring(18);
			String[] parms = queryString.split("&");
			HashMap<String, String> parameters = new HashMap<String, String>();
			for (int k = 0; k < parms.length; k++) {

				String[] currParm = parms[k].split("=");
				if (currParm.length == 2) {
					String key = java.net.URLDecoder.decode(currParm[0], "UTF-8");
					String val = java.net.URLDecoder.decode(currParm[1], "UTF-8");
					parameters.put(key, val);
				}
			}
			final Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

			// Title, first name and last name are joined with single spaces, skipping missing
			// parts: "Dr", "Ann" and "Lee" give "Dr Ann Lee", and only a last name gives "Lee".
			String name = "";
			if (parameters.containsKey("title")) {
				name = (String) parameters.get("title");
			}
			if (parameters.containsKey("firstname")) {
				if (!name.equals("")) {
					name += " " + (String) parameters.get("firstname");
				} else {
					name = (String) parameters.get("firstname");
				}
			}
			if (parameters.containsKey("lastname")) {
				if (!name.equals("")) {
					name += " " + (String) parameters.get("lastname");
				} else {
					name = (String) parameters.get("lastname");
				}
			}

			intent.putExtra(ContactsContract.Intents.Insert.NAME, name);

			if (parameters.containsKey("jobtitle")) {
				intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, (String) parameters.get("jobtitle"));
			}

			// With a company, the department goes into the notes; without one, the department is
			// used as the company.
			if (parameters.containsKey("company")) {
				intent.putExtra(ContactsContract.Intents.Insert.COMPANY, (String) parameters.get("company"));
				if (parameters.containsKey("department")) {
					intent.putExtra(ContactsContract.Intents.Insert.NOTES, (String) parameters.get("department"));
				}
			} else {
				if (parameters.containsKey("department")) {
					intent.putExtra(ContactsContract.Intents.Insert.COMPANY, (String) parameters.get("department"));
				}
			}


			//	STARTPHONE
			if (parameters.containsKey("tel1")) {
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, (String) parameters.get("tel1"));
				//	Force phone number to appear as primary
				intent.putExtra(ContactsContract.Intents.Insert.PHONE_ISPRIMARY, ContactsContract.Intents.Insert.PHONE_ISPRIMARY);

				// Only the spellings Work/work/WORK and Home/home/HOME are recognised; any other
				// value, such as "wOrK", and a missing type both become TYPE_OTHER. The same rule
				// applies to the other phone, email and address slots below.
				if (parameters.containsKey("tel1type")) {
					//	Work
					if (((String) parameters.get("tel1type")).equals("Work") || ((String) parameters.get("tel1type")).equals("work") || ((String) parameters.get("tel1type")).equals("WORK")) {
						intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
					} else if (((String) parameters.get("tel1type")).equals("Home") || ((String) parameters.get("tel1type")).equals("home") || ((String) parameters.get("tel1type")).equals("HOME")) {
						//	Home
						intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
					} else {
						//	Other
						intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
					}
				} else {
					intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
				}
			}

			if (parameters.containsKey("tel2")) {
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, (String) parameters.get("tel2"));
				if (parameters.containsKey("tel2type")) {
					if (((String) parameters.get("tel2type")).equals("Work") || ((String) parameters.get("tel2type")).equals("work") || ((String) parameters.get("tel2type")).equals("WORK")) {
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
					} else if (((String) parameters.get("tel2type")).equals("Home") || ((String) parameters.get("tel2type")).equals("home") || ((String) parameters.get("tel2type")).equals("HOME")) {
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
					} else {
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
					}
				} else {
					intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
				}
			}

			if (parameters.containsKey("tel3")) {
				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, (String) parameters.get("tel3"));
				if (parameters.containsKey("tel3type")) {
					if (((String) parameters.get("tel3type")).equals("Work") || ((String) parameters.get("tel3type")).equals("work") || ((String) parameters.get("tel3type")).equals("WORK")) {
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
					} else if (((String) parameters.get("tel3type")).equals("Home") || ((String) parameters.get("tel3type")).equals("home") || ((String) parameters.get("tel3type")).equals("HOME")) {
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
					} else {
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
					}
				} else {
					intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
				}
			}

			//END phone

			//START EMAIL
			if (parameters.containsKey("email1")) {
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, (String) parameters.get("email1"));

				if (parameters.containsKey("email1type")) {
					//	Work
					if (((String) parameters.get("email1type")).equals("Work") || ((String) parameters.get("email1type")).equals("work") || ((String) parameters.get("email1type")).equals("WORK")) {
						intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
					} else if (((String) parameters.get("email1type")).equals("Home") || ((String) parameters.get("email1type")).equals("home") || ((String) parameters.get("email1type")).equals("HOME")) {
						//	Home
						intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
					} else {
						//	Other
						intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
					}
				} else {
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
				}
			}

			if (parameters.containsKey("email2")) {
				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, (String) parameters.get("email2"));
				if (parameters.containsKey("email2type")) {
					if (((String) parameters.get("email2type")).equals("Work") || ((String) parameters.get("email2type")).equals("work") || ((String) parameters.get("email2type")).equals("WORK")) {
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
					} else if (((String) parameters.get("email2type")).equals("Home") || ((String) parameters.get("email2type")).equals("home") || ((String) parameters.get("email2type")).equals("HOME")) {
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
					} else {
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
					}
				} else {
					intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
				}
			}

			if (parameters.containsKey("email3")) {
				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, (String) parameters.get("email3"));
				if (parameters.containsKey("email3type")) {
					if (((String) parameters.get("email3type")).equals("Work") || ((String) parameters.get("email3type")).equals("work") || ((String) parameters.get("email3type")).equals("WORK")) {
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
					} else if (((String) parameters.get("email3type")).equals("Home") || ((String) parameters.get("email3type")).equals("home") || ((String) parameters.get("email3type")).equals("HOME")) {
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
					} else {
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
					}
				} else {
					intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
				}
			}
			//END EMAIL

			//START ADDRESS
			if (parameters.containsKey("address1")) {

				intent.putExtra(ContactsContract.Intents.Insert.POSTAL, (String) parameters.get("address1"));
				if (parameters.containsKey("address1type")) {
					if (((String) parameters.get("address1type")).equals("Work") || ((String) parameters.get("address1type")).equals("work") || ((String) parameters.get("address1type")).equals("WORK")) {
						intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
					} else if (((String) parameters.get("address1type")).equals("Home") || ((String) parameters.get("address1type")).equals("home") || ((String) parameters.get("address1type")).equals("HOME")) {
						intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
					} else {
						intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
					}
				} else {
					intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
				}
			}

			startActivityForResult(intent, 100);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Describes three fixed buttons (Previous, Go To, Next) and sizes them to the screen. Each
	 * TabBarButtonWV gets its width, an icon resolved by drawable name (id 0 if the name is not
	 * found), its title and its index as view id. The screen width is also written to the static
	 * RadioStateDrawableWV.screen_width.
	 */
	final void createNavigationButtons(){
		ArrayList<HashMap<String,String>> navDetails = new ArrayList<HashMap<String,String>>();
		HashMap<String,String> prevButton = new HashMap<String,String>();
		prevButton.put("title","Previous");
		prevButton.put("icon","back");
		navDetails.add(prevButton);
		HashMap<String,String> todayButton = new HashMap<String,String>();
		todayButton.put("title","Go To");
		todayButton.put("icon","calendar");
		navDetails.add(todayButton);
		HashMap<String,String> nextButton = new HashMap<String,String>();
		nextButton.put("title","Next");
		nextButton.put("icon","forward");
		navDetails.add(nextButton);	    
		int maxTabsPerScreen = 5;
		try {
			// One tab per 64 pixels: a 1080-pixel-wide display allows 16. Only above that limit is
			// the width fixed at a fifth of the screen; otherwise three buttons on 1080 pixels get
			// 360 each.
			maxTabsPerScreen = (int)(getActivity().getWindowManager().getDefaultDisplay().getWidth()/64.0);
		} catch (Exception e) {
		}

		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		int tabWidth = 0;

		tabWidth = screenWidth / navDetails.size();
		if (navDetails.size() > maxTabsPerScreen) {
			tabWidth = screenWidth / 5;
		}

		RadioStateDrawableWV.screen_width = screenWidth;
		for (int i = 0; i < navDetails.size(); i++){
			
			TabBarButtonWV btnTest = new TabBarButtonWV(this.getActivity());

			btnTest.width = tabWidth;
			int resource = getResources().getIdentifier(navDetails.get(i).get("icon"), "drawable", getActivity().getPackageName());

			btnTest.setState(navDetails.get(i).get("title").toString(), resource);

			btnTest.setId(i);
			btnTest.setGravity(Gravity.CENTER);
		}

	}

	/**
	 * Menu item ids are toolbar indexes plus one (see populateMenu), so id 2 selects
	 * toolbarItems[1]. Ids out of range return false so onOptionsItemSelected can pass them to the
	 * superclass.
	 */
	public boolean applyMenuChoice(MenuItem item,  Boolean hasPassword){
		int menuId = item.getItemId();
		menuId--;
		if (menuId >= 0 && menuId < this.toolbarItems.size()) { 
			HashMap menuDetails = (HashMap) this.toolbarItems.get(menuId);
			if (((String) menuDetails.get("code")).equals("HOME")) {
				((FragmentHolder)getActivity()).forceHomeScreenOnTop();
			}
			else {

				HashMap credentials = null;
				if (this.serviceAccessId != null && Integer.parseInt(this.serviceAccessId) > 0) {

					credentials = this.app.getCredentialsForServiceWithUserId(this.serviceAccessId, getActivity());

					// The prompt is raised when no saved credentials exist, or when the item needs
					// a secure prompt and the caller has not just supplied a password. The item
					// goes with it, and the method returns true with nothing loaded.
					if (credentials == null || ((String) menuDetails.get("securePrompt")).equals("Y") && !hasPassword){
						this.passwordPrompt = this.app.createPasswordPromptForServiceWithUserId(this.serviceAccessId, this, item, false);
						return true;
					}
				}
				String url = "";
				if(menuDetails.get("url") != null && !((String)menuDetails.get("url")).equals("")){
					url = buildRequestUrl((String) menuDetails.get("url"), credentials, (String) menuDetails.get("gps"));

				}

				if(getCacheforCode((String) menuDetails.get("code"))){
					cacheEnabled = true;
				}
				else{
					cacheEnabled = false;
				}

				if (this.inurl != null && !this.inurl.equals("")) {

					// A load happens only when neither the raw tab URL nor the built URL equals
					// inurl, so choosing the tab already shown does nothing.
					if (!((String) menuDetails.get("url")).equals(this.inurl) && !url.equals(this.inurl)){

						// For a GPS tab, inurl keeps the raw URL; gpsUpdated later calls
						// doShowPage with "Y", which builds the request with coordinates.
						if("Y".equals(menuDetails.get("gps"))){
							this.inurl = (String)menuDetails.get("url");
							startGPSSearch();
						}
						else{
							this.inurl = url;
							loadPage();
						}
					}
				}
			}

			return true;
		} 
		return false;
	}

	/**
	 * Reads the stream as UTF-8 in 1024-character chunks into a StringWriter and closes the stream
	 * in the finally block, even when reading fails. A null stream gives an empty string.
	 */
	public String convertStreamToString(InputStream inputStream) throws IOException {
    	if (inputStream != null) {
    	    Writer writer = new StringWriter();

    	    char[] buffer = new char[1024];
    	    try {
    	        Reader reader = new BufferedReader(
    	                new InputStreamReader(inputStream, "UTF-8"));
    	        int n;
    	        while ((n = reader.read(buffer)) != -1) {
    	            writer.write(buffer, 0, n);
    	        }
    	    } finally {
    	    	inputStream.close();
    	    }
    	    return writer.toString();
    	} else {        
    	    return "";
    	}
    }

	public void displayErrorDialogWithMessage(String title, String message) {

		// Posting through uiHandler shows the dialog on the handler's thread whichever thread
		// calls this.
		this.uiHandler.post(new AlertsTaskRunnable(this, message, title, 3));
	}

	/**
	 * Builds inurl and starts loadPage. With a positive service id, SSO or CMAUTH services set
	 * their flag and carry no credentials here, while others need saved credentials or else show
	 * the one-time prompt and return. Despite its name, skipGPS is passed through as the GPS flag,
	 * so "Y" adds the location.
	 */
	public void doShowPage(boolean hasUsernameAndPassword, String skipGPS, String optionalParams) {

		this.cacheEnabled = false;
		HashMap credentials = null;
		if (this.serviceAccessId != null && Integer.parseInt(this.serviceAccessId) > 0) {
			HashMap<String, String> detailsForServiceAccess = this.app.getDetailsForServiceId(this.serviceAccessId);
			HashMap<String, String> savedCredentials = this.app.getCredentialsForServiceWithUserId(this.serviceAccessId, getActivity());

			if ((detailsForServiceAccess != null) && (detailsForServiceAccess.containsKey("ssoHost"))) {

				this.useSsoAuth = true;
			} 
			else if ((detailsForServiceAccess != null) && (detailsForServiceAccess.containsKey("accessType")) && detailsForServiceAccess.get("accessType").equals("CMAUTH")) {
				this.useCmAuth = true;
			}
			else {
				if (savedCredentials == null) {
					if (!hasrun) {
						this.passwordPrompt = this.app.createPasswordPromptForServiceWithUserId(this.serviceAccessId, this, null);
						hasrun = true;
					}
					return;
				}
				credentials = savedCredentials;
			}



			// After a password has just been entered (hasUsernameAndPassword), any inurl is
			// dropped and the URL comes from the toolbar again. Otherwise an existing inurl is
			// decorated where it stands.
			if (this.inurl != null && !this.inurl.equals("") && !hasUsernameAndPassword) {
				this.inurl = buildRequestUrl(this.inurl, credentials, skipGPS);
			} else {
				this.inurl = setupToolbarTabs(credentials, hasUsernameAndPassword);
			}
		}
		else{

			if (this.inurl != null && !this.inurl.equals("")) {
				this.inurl = buildRequestUrl(this.inurl, null, skipGPS);
			} 
			else {

				this.inurl = setupToolbarTabs(null, hasUsernameAndPassword);
			}
		}

		if(this.inurl != null){
			Dbg.d("WEBAPP", "inurl: "+withoutQuery(this.inurl));
			// Extra parameters are appended after a '&' without encoding, once the URL already
			// carries the native-request query.
			if(optionalParams != null){
				this.inurl = this.inurl+"&"+optionalParams;
			}
			loadPage();
		}	
	}

	/**
	 * Scans every component, not just the first match: the result is true if any component with
	 * this menuRefCode has preCache "1".
	 */
	public boolean getCacheforCode(String code) {
		boolean returnedCache = false;
		for (int i = 0; i < this.app.webUIComponents.size(); i++) {
			if (((String) ((HashMap) this.app.webUIComponents.get(i)).get("menuRefCode")).equals(code)) {
				HashMap webUIComponent = (HashMap) this.app.webUIComponents.get(i);
				if (webUIComponent.containsKey("preCache")) { 
					if (((String) webUIComponent.get("preCache")).equals("1")) {
						
						returnedCache = true;
					}

				}
			}
		}
		return returnedCache;
	}

	public ValueCallback<Uri> getCallBackMessage() {
		return null;
	}

	/**
	 * Returns the gpsEnabled value of the first component with this menuRefCode that has that key,
	 * and "N" when there is none or the component list is null.
	 */
	public String getGPSforCode(String code) {
		String gpsEnabled ="N";
		if (this.app.webUIComponents != null) {
			for (int i = 0; i < this.app.webUIComponents.size(); i++) {
				if (((String) ((HashMap) this.app.webUIComponents.get(i)).get("menuRefCode")).equals(code) && ((HashMap) this.app.webUIComponents.get(i)).containsKey("gpsEnabled")) {
					gpsEnabled = (String) ((HashMap) this.app.webUIComponents.get(i)).get("gpsEnabled");
					break;
				}
			}
		}
		return gpsEnabled;
	}

	/**
	 * Builds a self-contained offline page whose heading and hint come from localized strings.
	 * loadPage loads it with baseUrl as the base.
	 */
	public String getNotConnectedMessage() {
		String newMessage = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>"			
		+"<div style=\"width:100%%;height:100vh;margin:0;padding:0;display:flex;justify-content:center;align-items:center;\">"
		+"<div>"
		+"<svg version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" x=\"0px\" y=\"0px\"viewBox=\"0 0 91.1 80.4\" style=\"enable-background:new 0 0 91.1 80.4;width:50px;height:40px;margin-right:6px;\" xml:space=\"preserve\">"
		+"<style type=\"text/css\">.st0{fill:#666666;}</style>"
		+"<g id=\"Layer_2\"></g>"
		+"<g id=\"Layer_1\">"
		+"<path class=\"st0\" d=\"M90.3,71.8L50.5,2.9c-2.2-3.8-7.7-3.8-9.9,0L0.8,71.8c-2.2,3.8,0.5,8.6,4.9,8.6h79.6C89.8,80.4,92.5,75.5,90.3,71.8z M44.3,23.9c2.4-0.6,4.8,0.6,5.9,2.8c0.4,0.8,0.5,1.7,0.4,2.5c-0.2,2.5-0.3,5-0.4,7.6c-0.2,3.9-0.5,7.9-0.7,11.8c-0.1,1.2-0.1,2.4-0.2,3.7c-0.1,2.1-1.7,3.7-3.8,3.7c-2,0-3.7-1.6-3.8-3.6c-0.3-6.1-0.7-12.2-1-18.3c-0.1-1.6-0.2-3.3-0.3-4.9C40.4,26.8,42,24.5,44.3,23.9z M45.6,69.8c-2.8,0-5-2.3-5-5.1c0-2.8,2.3-5.1,5.1-5.1s5,2.3,5,5.2C50.6,67.4,48.3,69.8,45.6,69.8z\"/>"
		+"</g>"
		+"</svg>"
		+"<div style=\"display:inline-block;\">"	
		+"<h1 style=\"font-family:sans-serif;color:#666;margin:0;margin-bottom:4px;margin-top:0px;font-size:24px;\">"+DataHelper.getDatabaseString(getString(R.string.lp_oops))+"</h1>"
		+"<span style=\"font-family:sans-serif;color:#666;font-size:12px;\">"+DataHelper.getDatabaseString(getString(R.string.lp_check_network_settings))+"</span>"
		+"</div>"
		+"</div>"
		+"</div>"
		+"</body></html>";
		return newMessage;
	}

	/**
	 * Returns the web host plus the path of the first component with this menuRefCode, or "" when
	 * none matches; an exception in the scan is logged and the URL built so far is returned.
	 */
	public String getURLforCode(String code) {
		String url = "";

		try {
			for (int i = 0; i < this.app.webUIComponents.size(); i++) {
				if (((String) ((HashMap) this.app.webUIComponents.get(i)).get("menuRefCode")).equals(code)) {
					url = (String)this.app.startupData.get("webHost")+((String) ((HashMap) this.app.webUIComponents.get(i)).get("path"));
					break;
				}
			}
		}
		catch(Exception e){
			CodeHelpers.logError(e, new StringBuilder(""), "WebApp : getURLforCode : ");
		}


		return url;
	}


	/**
	 * Stops location updates, clears the waiting state, cancels the pending 30-second timeout and
	 * hides the location message before loading. The "Y" passed to doShowPage makes
	 * buildRequestUrl add the current coordinates.
	 */
	public void gpsUpdated(){
		try{
			if(getActivity() != null){
				LocationHelper.stopGPS(getActivity().getApplicationContext());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		this.waitingForGPS = false;
		if (this.gpsHandler != null) {
			this.gpsHandler.removeMessages(1);
		}
		try {
			this.locationMessage.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		doShowPage(false, "Y", null);
	}

	/**
	 * Maps the filestore path to its file-manager path and asks the file manager whether that file
	 * exists. fileParams must already hold the parsed link, because desc is read from it.
	 */
	public boolean isFileHsDownloaded(String path) {
		String desc = (String) this.fileParams.get("desc");
		int lastSlash = path.lastIndexOf("/");
		String[] items = path.substring(1).split("/");
		String[] descItems = null;
		if (desc != null) {
			descItems = desc.substring(3).split("[|/|]");
		}

		if (descItems != null) {
			ArrayList<String> itemList = new ArrayList<String>();
			for (String s : descItems)
				if (s.trim().length() > 0)
					itemList.add(s.trim());
			descItems = new String[itemList.size()];
			itemList.toArray(descItems);
		}

		if (descItems != null && items.length == descItems.length) {
			items = descItems;
		}

		// With items ["c1","w1","notes.pdf"] the loop adds only the folders, giving "/root/c1/w1",
		// and the file name from the original path is added after it.
		String path1 = "/root";
		for (int i = 0; i < items.length - 1; i++) {
			path1 = path1+"/" + items[i];
		}
		path1 += "/" + path.substring(lastSlash + 1, path.length());

		boolean fileDownloaded = this.app.getFileManager().hasFileBeenDownload(path1);
		return fileDownloaded;
	}

	/**
	 * Despite the parameter name, the string goes to loadUrl, so it is treated as a URL, including
	 * javascript: URLs, not as HTML markup.
	 */
	@Override  
	public void loadData(String html){ 
		webView.loadUrl(html);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState){

		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Image-picker results go to ImagePickerUtil, with the flag set for an existing image, and
        // come back through ResponseCallback with index 1.
        if ((requestCode == IMAGE_PICKER_TAKE_PICTURE || requestCode == IMAGE_PICKER_USE_EXISTING) && resultCode == Activity.RESULT_OK) {
            ImagePickerUtil.INSTANCE.onImagePickerResult(getActivity(), data, requestCode == IMAGE_PICKER_USE_EXISTING,
                    new ResponseCallback(1, this));
        }

        if ((requestCode == TAKE_PICTURE || requestCode == SELECT_PICTURE) && resultCode == Activity.RESULT_OK) {
            try {
                // Camera results are not processed; they end in the catch below
                if (requestCode != SELECT_PICTURE) {
                    throw new NullPointerException();
                }

                // The bounds-only decode fills opts, but the full decode uses a separate options
                // object with inSampleSize 1, so the bitmap is decoded at full size. Any
                // orientation value other than -1 or 0 leads to a 90-degree rotation.
                Uri realUri = Uri.parse(data.toUri(0));
                int orientation = CameraImageProcessHelper.getOrientation(getActivity(), realUri);


                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                InputStream inStream = getActivity().getContentResolver().openInputStream(realUri);
                BitmapFactory.decodeStream(inStream, null, opts);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 1;
                Bitmap orientBmp = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(realUri), null, options);

                if (orientation != -1 && orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap rotated = Bitmap.createBitmap(orientBmp, 0, 0, orientBmp.getWidth(), orientBmp.getHeight(), matrix, true);
                    orientBmp.recycle();
                    orientBmp = rotated;
                }
                String path = CameraImageProcessHelper.saveBitmap(orientBmp);
                File f = new File(path);
                FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", f);
                // The saved image is not handed on; processing ends in the catch below
                throw new NullPointerException();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the page to go back by calling its goBack function. If the function is missing or
     * returns a falsy value, the page raises an alert with the text NOBACK instead. It returns
     * true whenever a WebView exists, so the back press counts as handled.
     */
    public boolean onBackPressed(){
		if(webView != null){
			webView.loadUrl("javascript:(function() {" +
					"if (typeof goBack != 'function' || !goBack()) alert('NOBACK');" +
					"})()");
			return true;
		}
		else{
			return false;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Only the calendar code's item page is rebuilt on a configuration change: the password
		// prompt is dismissed, then the WebView is configured, the navigation buttons rebuilt and
		// the page reloaded.
		if (this.inurl != null && !this.inurl.equals("") && this.code.equals("CAL") && this.inurl.contains("/calendarItems")) {
			if (this.passwordPrompt != null) {
				try {
					this.passwordPrompt.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			configureWebView();
			createNavigationButtons();
			loadPage();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Menu entries appear only when setupToolbarTabs found at least two toolbar items.
		if(this.toolbarVisibleUnused){
			populateMenu(menu);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_webapp, null);
		// uiHandler has to exist before any worker thread starts, since loadHtml and processAssets
		// post through it. The app object is fetched here too, because the later helpers and
		// onResume depend on it.
		this.uiHandler = new Handler();
		new Handler();
		PreferenceManager.getDefaultSharedPreferences(getActivity());
		loadingBar = (ProgressBar)rootView.findViewById(R.id.pbLoading);
		locationMessage = (LinearLayout)rootView.findViewById(R.id.llLocationMessage);
		app = (cmApp)getActivity().getApplication();
		//	Check if there's a saved state
		if (savedInstanceState != null) {
			this.actionBarTabsSet = savedInstanceState.getBoolean("hasSetActionBarTabs", false);
			this.tabPosition = savedInstanceState.getInt("tabPos", 0);
			this.restoring = savedInstanceState.getBoolean("isRestoring", false);
			this.savedTitle = savedInstanceState.getString("savedTitle");
		}
		else if (webView != null){
			this.firstLoad = false; 
		}

		webView = (WebView)rootView.findViewById(R.id.webview);
		setRetainInstance(false);
		this.ssoHelper = new SSOWebServiceHelper(new WebAppServiceListener(this, 0), getActivity());
		this.cmAuthHelper = new CMAUTHWebServiceHelper(new WebAppServiceListener(this, 1), getActivity());
		// Address-picker results come back here: a non-null address is sent to the page's callback
		// with its details, and a cancel sends "cancel"; a null address sends nothing.
		this.locationPickupListener = new ILocationPickupListener() {

			@Override
			public void onPickupLocation(Address address, String callback) {

				if(address!=null) {

					sendLocationData(callback, address);
				}

			}

			@Override
			public void onCancelLocationPickup(String callback) {
				sendLocationData(callback);
			}
		};
		// The token listener is registered with the holder here and removed in onDestroy.
		moodleTokenListener = new MoodleTokenListener(this);
		((FragmentHolder)getActivity()).addOnMoodleTokenSavedListeners(moodleTokenListener);
		return rootView;

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops GPS and removes the refresher entry, result listener and token listener from the
		// holder, so the holder keeps no reference to this fragment.
		LocationHelper.stopGPS(getActivity().getApplicationContext());
		((FragmentHolder)getActivity()).removeOnActivityResultListener(activityResultListener);
		((FragmentHolder)getActivity()).setPullToRefreshComplete();
		((FragmentHolder)getActivity()).removeRefreshableViewFromRefresher(this.webView);
		((FragmentHolder)getActivity()).resetActionBar(false);
		if(activityResultListener!=null) {
			((FragmentHolder)getActivity()).removeOnActivityResultListener(activityResultListener);
			activityResultListener = null;
		}
		if(moodleTokenListener!=null) {
			((FragmentHolder)getActivity()).removeMoodleTokenSavedListeners(moodleTokenListener);
			moodleTokenListener = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The action bar's home button is passed to the holder as a back key, so it follows the
		// same path as the hardware back button.
		if (item.getItemId() == android.R.id.home) {
			((FragmentHolder) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
			return true;
		}
        return applyMenuChoice(item, false) || super.onOptionsItemSelected(item);
	}


	@Override
	public void onPause(){
		super.onPause();
		// Marks the fragment as restoring, so a later configureWebView allows cached loads and
		// loadPage keeps the current page when offline.
		restoring = true;
		if(this.webViewActive){
			webView.onPause();
		}
		// The current tab position is handed to the holder before the action bar is reset, so
		// setupToolbarTabs can pick it up again when tabPosition is above zero.
		if (this.actionBarTabsSet) {
			Dbg.w("WEBAPP", "Tabs messed with.");
			((FragmentHolder)getActivity()).setSavedTabPosition(this.tabPosition);
			((FragmentHolder)getActivity()).resetActionBar(true);
		}
		((FragmentHolder)getActivity()).setPullToRefreshComplete();
	}

	@Override
	public void onResume(){


		super.onResume();
		try {
			this.extraParams = "";
			String optionalParams = "";
			if (this.savedTitle != null) {
				((FragmentHolder)getActivity()).getSupportActionBar().setTitle(this.savedTitle);
			}
			if(this.webViewActive){
				if (webView != null) {
					webView.onResume();
				}
			}

			// While a direct service call is running, the arguments are not read again and no new
			// load starts.
			if(!this.serviceLoading){

				if (getArguments() != null) {
					this.code = getArguments().getString("code");
					this.desc = getArguments().getString("desc");
					this.inurl = getArguments().getString("url");
					this.useAltUserAgent = getArguments().getBoolean("altUserAgent", false);
					Dbg.d("WEBAPP", "Initial url: "+this.inurl);
					Dbg.d("WEBAPP: onResume","Sending a hit to insight with this hit type:"+cmApp.INSIGHT_HIT_PAGE+"and  desc: "+this.savedTitle);
					// The title and the insight hit are set only while savedTitle is null, so a
					// restored title neither changes nor counts twice.
					if (this.savedTitle == null) {
						this.savedTitle = this.desc;

						((FragmentHolder)getActivity()).getSupportActionBar().setTitle(this.savedTitle);
						Dbg.d("WebApp:drop","Sending a hit to insight with this hit type:"+cmApp.INSIGHT_HIT_PAGE+"and desc: "+this.savedTitle);
						this.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, savedTitle);
					}

					String sAccessId = getArguments().getString("serviceAccessId");
					// A non-numeric service id such as "abc" becomes null, so no credentials are
					// used; "0" stays as it is and also uses none.
					try {
						Integer.parseInt(sAccessId);
					} catch (Exception e) {
						e.printStackTrace();
						sAccessId = null;
					}
					this.serviceAccessId = sAccessId;
					this.hasToolbar = getArguments().getString("hasToolbar");

					if (getArguments().containsKey("extra_params")) {
						optionalParams = getArguments().getString("extra_params");
					}

				}
				// The alternative user agent is set before configureWebView and the first load, so
				// the first request already carries it.
				if(this.useAltUserAgent && this.webView != null){
					webView.getSettings().setUserAgentString("Chrome/108.0.0.0 Mobile");
				}

				this.origInurl = this.inurl;
				this.toolbarItems = new ArrayList();
				Utils.logHeap(this.getClass());
				configureWebView();
				// Configuration comes first, since loadPage may write the offline page into the
				// WebView. With no URL, a GPS search replaces the load when the first non-HOME tab
				// needs a location.
				if (this.inurl != null && !this.inurl.equals("")) {

					doShowPage(false, "N", optionalParams);
				} else {
					if (shouldUseGps()) {
						startGPSSearch();
					} else {
						doShowPage(false, "N", optionalParams);
					}
				}
				webView.setWebChromeClient(new WebAppChromeClient(this));
				webView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());

			}
			// Tabs set before a pause are set again through the holder with null arguments.
			if(this.actionBarTabsSet){
				Dbg.w("WEBAPP", "ActionBar Tabs called.");
				((FragmentHolder)getActivity()).setActionBarTabs(null,null);
			}
		} catch (Exception e) {
			CodeHelpers.logError(e, new StringBuilder(""), "WebApp : onResume : ");
		}

	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys are read back in onCreateView when the fragment is recreated.
		outState.putBoolean("hasSetActionBarTabs", this.actionBarTabsSet);
		outState.putInt("tabPos", this.tabPosition);
		outState.putBoolean("isRestoring", restoring);
		outState.putString("savedTitle", this.savedTitle); 
		super.onSaveInstanceState(outState);


	}

	/**
	 * tabId indexes toolbarItems directly. inurl first becomes the raw tab URL, which doShowPage
	 * then decorates with the tab's GPS flag; a GPS tab shows a blank page while it waits for a
	 * fix.
	 */
	public void onTabChange(int tabId) {
		Dbg.d("WEBAPP", "onTabChange...");
		HashMap tabDetails = (HashMap) this.toolbarItems.get(tabId);
		String url;
		if(tabDetails.containsKey("url")){
			url =(String) tabDetails.get("url");

			this.inurl = url;
			String gps = "N";
			if (tabDetails.get("gps") != null) {
				gps = (String) tabDetails.get("gps");
			}
			if("Y".equals(gps)){
				webView.loadDataWithBaseURL(baseUrl,"<html></html>", "text/html", "UTF-8","");
				startGPSSearch();
			}
			else{
				doShowPage(false, gps, null);
			}
		}

	}

	/**
	 * Sets the holder's ignore flag before replaying the back key, so the key is handled with that
	 * flag set. Any exception, such as from a missing activity, is logged.
	 */
	public void performBackPress () {
		try {
			((FragmentHolder)getActivity()).setIgnoreWebViewBackRequest(true);
			((FragmentHolder)getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void populateMenu(Menu menu) {
		// Item ids run from 1 to the item count and their order from 0, which matches the
		// minus-one step in applyMenuChoice. Each item gets a content description made from the
		// menu-item string plus its id.
		for (int i = 1; i < this.toolbarItems.size() + 1; i++) {
			MenuItem alpha = menu.add(0, i, i - 1, (String) ((HashMap) this.toolbarItems.get(i - 1)).get("text"));

			String imgName = (String) ((HashMap) this.toolbarItems.get(i - 1)).get("img"); 

			if (imgName != null && !imgName.equals("")) {

				alpha.setIcon(new OptionsMenuDrawable(getActivity(), (String) ((HashMap) this.toolbarItems.get(i - 1)).get("img")));
			}
			
			ContentDescriptionHelper descHelper = new ContentDescriptionHelper(this.app);
			descHelper.setContentDescriptionValue(alpha, getString(R.string.id_menu_item)+i, null);
		}
	}

	/**
	 * Reloads the current inurl, or builds a new one through doShowPage when inurl is empty. Any
	 * password prompt is dismissed first, with errors ignored, and the WebView is configured again
	 * before loading.
	 */
	public void refreshWebView() {
		if (this.passwordPrompt != null) {
			try {
				this.passwordPrompt.dismiss();
			} catch (Exception localException) {
			}
		}
		configureWebView();
		if ((this.inurl != null) && (!this.inurl.equals(""))) {
			//Calendar item pages rebuild their navigation buttons
			if (this.code.equals("CAL") && this.inurl.contains("/calendarItems")) {
				createNavigationButtons();
			}
			loadPage();
		} else {
			doShowPage(false, "N", null);	
		}
	}


	public void sendLocationData(String callback) {
		// The callback name goes into JavaScript as it is: "onLoc" gives
		// javascript:onLoc("cancel");.
		String methodCall = "javascript:" + callback + "(\"cancel\");";
		if(methodCall != null){
			webView.loadUrl(methodCall);
		}
	}

	public void sendLocationData(String result, Address location) {

		JsonObject returnData = new JsonObject();
		// getMaxAddressLineIndex is −1 when there are no lines, so the loop is skipped and the
		// address is empty. With lines "1 High St" and "Town" (max index 1) the result is "1 High
		// St, Town".
		int addressSize = (int)location.getMaxAddressLineIndex();
		StringBuilder addressBuilder = new StringBuilder();
		for (int i=0;i<=addressSize;i++) {
			if (i!=addressSize) {
				addressBuilder.append(location.getAddressLine(i)+", ");
			} else {
				addressBuilder.append(location.getAddressLine(i));
			}

		}
		returnData.addProperty("address", addressBuilder.toString());
		String postcode = location.getPostalCode();
		if (postcode == null) {
			postcode = "";
		}
		returnData.addProperty("postcode", postcode);

		// The page callback receives "complete", the latitude, the longitude and a JSON object
		// literal with address and postcode, for example cb("complete",52.1,-2.3,{"address":"1
		// High St, Town","postcode":""}).
		String methodCall = "javascript:" + result + "(\"complete\"," + location.getLatitude() + "," + location.getLongitude() + "," + returnData.toString() + ");";
		if(methodCall != null){
			webView.loadUrl(methodCall);
		}
	}

	public void startDownloadFile(String url) {
		StoragePermissionListener resultListener = new StoragePermissionListener(this, url);
		// With storage permission granted, the cache folder is created and the download starts at
		// once. Otherwise, when the stored _shouldCheckStorage flag is false, a dialog offers
		// settings (index 2) or cancel (index 1); when it is true, nothing more happens here.
		if (PermissionsHelper.checkPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, "_shouldCheckStorage", this.getString(R.string.file_default_permission_rationale), resultListener)) {
			File localFolder = Utils.GetFileCacheDir(this.getContext(), "cmCacheFileDir");
			if(!localFolder.exists()) {
				localFolder.mkdirs();
			}
			DownloadFileTask d = new DownloadFileTask();

			d.execute(url);
		} else if (!SharedPreferencesHelper.getBoolean(this.getActivity(), "_shouldCheckStorage")) {
			new AlertDialog.Builder(
					this.getActivity()).setTitle(
							this.getString(R.string.permission_denied))
							.setMessage(this.getString(R.string.permissions_file_failure))
							.setPositiveButton(this.getString(R.string.permissions_settings),
									new WebAppClickListener(this, 2))
									.setNegativeButton(this
											.getString(R.string.generic_cancel),
											new WebAppClickListener(this, 1)).show();
		}
	}

	public void startGPSSearch() {
		boolean notWaitForGPS = true;

		if (cmApp.currentLocation != null) {

			long nowInMillis = System.currentTimeMillis();

			// The fix age is the current time minus the fix time corrected by gpstimeoffset. A fix
			// 20 seconds old gives 20000 ms, under 60000, and is used at once through gpsUpdated.
			long fixAgeInMillis = nowInMillis - (cmApp.currentLocation.getTime() + cmApp.gpstimeoffset);
			if (fixAgeInMillis < 60000) {
				notWaitForGPS = false;
				gpsUpdated();
			}
		}
		if (notWaitForGPS) {
			// Without a recent fix, this fragment registers as cmApp.webfragGPS, starts location
			// updates and shows the waiting message. Message 1 is sent 30 seconds later to
			// GpsUpdateHandlerCallback unless gpsUpdated removes it first.
			this.gpsHandler = new Handler(new GpsUpdateHandlerCallback(this));
			cmApp.webfragGPS = this;
			this.waitingForGPS = true;
			LocationHelper.startBestGPS(getActivity());
			this.locationMessage.setVisibility(View.VISIBLE);
			this.gpsHandler.sendEmptyMessageDelayed(1, 30000l);
		}
	}


	/**
	 * Downloads a filestore URL into the cache folder and records it in the file manager.
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, and
	 * fData collects the size, cache path and folder path across those stages.
	 */
	public class DownloadFileTask extends AsyncTask<String, Integer, Boolean> {
		ProgressDialog progressDialog;
		private FileData fData = new FileData();
		boolean determinateStyleSet = false;
		String cacheFolder = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			File localFolder = Utils.GetFileCacheDir(getContext(), "cmCacheFileDir");
			if(!localFolder.exists()) {
				localFolder.mkdirs();
			}
			cacheFolder = localFolder.getAbsolutePath();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_downloading)));
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... url) {
			float total = 0.0F, pervious_total = 0.0F;
			try {
				HttpURLConnection urlConnection = HttpClientGenerator.getHttpURLConnection(url[0], "GET");
				// getContentLength returns −1 when the server sends no length. The stored size is
				// then −1, every progress value comes out negative, and the size is set from the
				// file on disk in onPostExecute.
				total = urlConnection.getContentLength();
				fData.setFileSize((long) total);
				InputStream response = HttpClientGenerator.openConnectionCheckRedirects(urlConnection);

				byte[] dataBuffer = new byte[1024 * 1024];

				int bytesRead = 0;
				String extName = (String) WebApp.this.fileParams.get("extName");

				//make sure the file has unique name
				cacheFolder = cacheFolder + "/campusm_file_" + System.currentTimeMillis() + "." + extName;

				Dbg.d("ACTIONBROKER", "cacheFolder: " + cacheFolder);

				final BufferedOutputStream fOut = new BufferedOutputStream(new FileOutputStream(new File(cacheFolder)));
				// A 1 MiB buffer is read until read returns −1 (or 0). Progress is the running
				// total over the announced length: 500000 of 2000000 bytes gives 25.
				do {
					bytesRead = response.read(dataBuffer);
					if (bytesRead > 0) {
						fOut.write(dataBuffer, 0, bytesRead);
						pervious_total = pervious_total + bytesRead;
						publishProgress(Math.round(pervious_total / total * 100.0F));
					}
				} while (bytesRead > 0);
				fOut.flush();
				fOut.close();

				response.close();
			} catch (Exception exception) {
				exception.printStackTrace();
				// On failure the dialog is dismissed here; onPostExecute then gets false and skips
				// the file-manager steps.
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception dismissException) {
					}
				}
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception onPostException) {
				}
			}
			if (result) {
				fData.setCachePath(cacheFolder);
				fData.setFileIcon((String) fileParams.get("extName") + ".png");

				// The link's "modified" value is read in seconds and stored in milliseconds, for
				// example 1000 becoming 1000000. Without it, the current time is stored.
				if (fileParams.get("modified") == null) {
					fData.setFileMadifyTime(System.currentTimeMillis());
				} else {
					String s = (String) fileParams.get("modified");
					fData.setFileMadifyTime(Long.parseLong(s) * 1000l);
				}

				String desc1 = (String) fileParams.get("path");
				String desc = (String) fileParams.get("desc");
				int lastSlash = desc1.lastIndexOf("/");
				String[] items = desc1.substring(1).split("/");
				String[] descItems = null;
				if (desc != null) {
					descItems = desc.substring(3).split("[|/|]");

				}

				if (descItems != null) {
					ArrayList<String> itemList = new ArrayList<String>();
					for (String s : descItems)
						if (s.trim().length() > 0)
							itemList.add(s.trim());
					descItems = new String[itemList.size()];
					itemList.toArray(descItems);
				}

				if (descItems != null && items.length == descItems.length) {
					items = descItems;
				}

				// Walks the mapped folder names, making sure each folder exists under its parent.
				// With items ["Course","Week 1","notes.pdf"], "/root/Course" and
				// "/root/Course/Week 1" are created, and the file is stored as "/root/Course/Week
				// 1/notes.pdf".
				String path = "/root";
				for (int i = 0; i < items.length - 1; i++) {
					String path1 = BundleHelper.concatWith(path, "/", items[i]);
					app.getFileManager().createFolder(path1, path, true);
					path = path1;
				}
				String fileName = desc1.substring(lastSlash + 1, desc1.length());
				fData.setFileName(fileName);
				fData.setPath(path + "/" + fileName);
				fData.setPermission(0);

				//make sure the fData has size, some file server (for example: moodle) does not provide file size in header		
				if (fData.getFileSize() <= 0) {
					File theFile = new File(fData.getCachePath());
					fData.setFileSize(theFile.length());
				}
				app.getFileManager().insertFileDataToFileManager(fData, path);
				openDownloadedFile(WebApp.this, fData.getCachePath());
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The first positive value replaces the spinner with a horizontal bar whose maximum is
			// 100; zero or negative values, as with an unknown length, never make that switch.
			if (values[0] > 0) {
				if (!determinateStyleSet) {
					progressDialog.dismiss();
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_downloading)));
					progressDialog.setMax(100);
					progressDialog.show();
					determinateStyleSet = true;
				}
				if (determinateStyleSet) {
					progressDialog.setProgress(values[0]);
				}
			}
			if (progressDialog != null) {
				progressDialog.setProgress(values[0]);
			}
		}
	}
}
