/*
 * Turns navigation requests into ActionInstance results for a caller to carry out: doAction reads
 * a keyed Bundle, doMenuItem a menu position, parseUrlAction and parseUrlActionLegacy an
 * internal-scheme or web URL, and parseNFCQRAction hands a listener the actions stored for a
 * scanned code. Each result pairs a type code with an action (an Integer screen code, an Intent or
 * a URL string) and optional Bundle extras. Menu lookups index menuItems, which refreshMenu copies
 * from app.menu. Some routes act at once instead: they record recents and insight hits, open
 * files, or start a download whose details sit in the params map that handleFileStore fills for
 * isFileHsDownloaded and DownloadFileTask.
 */
package com.pelnobex.campusm.object;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.StaffsEnterStudentDetails;
import com.pelnobex.campusm.attendanceV2.AttendanceConfigurationParameters;
import com.pelnobex.campusm.attendanceV2.AttendanceV2Fragment;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FileManager;
import com.pelnobex.campusm.fragment.Browser;
import com.pelnobex.campusm.fragment.LocationPicker;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentMenuItem;
import com.pelnobex.campusm.startup.PersonalizationConfigManager;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.Utils;

import helpers.BundleHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionBroker {
    /**
     * Route name that parseUrlAction compares, ignoring case, with the part before '?' to build
     * the image picker dialog action.
     */
    public static String BASE_OPTION_IMAGEPICKER = "imagePicker";
    /**
     * Query key read from openURL links; its value is copied into the browser extras under this
     * same key, even when it is null.
     */
    public static String SET_USE_WIDE_VIEW_PORT = "setUseWideViewPort";
    /**
     * refCode values that doMenuItem and getFragmentFromMenuCode test to send a menu item to an
     * attendance screen.
     */
    public static String MENU_OPTION_ATTENDANCE = "AM";
    public static String MENU_OPTION_ATTENDANCEV2 = "AM2";
	/**
	 * Holds the last "file already downloaded" dialog that handleFileStore built, so that it can
	 * be reached after show().
	 */
	AlertDialog errorDialog= null;
	/**
	 * Key for the stored action id in a scanned link. It is read first from a "key=value" path
	 * segment and then from the query string.
	 */
	public final static String URL_NFCQR_ACTIONID = "actionid";

	/**
	 * Decoded query pairs of the last file-store URL plus the derived "extName".
	 * isFileHsDownloaded and DownloadFileTask read it, so it stays null until handleFileStore has
	 * run.
	 */
	HashMap params ;

	/**
	 * A copy of the entries of app.menu. The indices that the findMenuIndex methods return are
	 * positions in this list, and doMenuItem and addToRecents index it directly, so it has to
	 * match app.menu whenever those indices are used.
	 */
	private ArrayList menuItems = new ArrayList();
	/**
	 * May be null. The constructor accepts null, and parseUrlAction returns null when it is null.
	 */
	Activity activity;
	/**
	 * Set only when the constructor receives an activity; otherwise it stays null.
	 */
	private cmApp app;

	/**
	 * The result of parsing. The type decides how action is read: an Integer screen code for
	 * TYPE_FRAGMENT and TYPE_DIALOG, an Intent for TYPE_INTENT and TYPE_LAUNCH_APP's extras, or a
	 * URL String for TYPE_BROWSER and TYPE_DOWNLOAD. A new instance has type 0, which equals
	 * TYPE_FRAGMENT, and a null action, so a route that matched nothing returns a fragment-typed
	 * instance with no action.
	 */
	public static class ActionInstance{

		public static final int TYPE_FRAGMENT = 0;
		public static final int TYPE_INTENT = 1;
		public static final int TYPE_DOWNLOAD = 2;

		public static final int TYPE_ACTION =  3;
		public static final int TYPE_SEND = 4;
		public static final int TYPE_HOME = 5;

		public static final int TYPE_BROWSER = 6;
		public static final int TYPE_MESSAGE = 7;
		public static final int TYPE_REQUEST = 8;
		public static final int TYPE_DIALOG = 9;
		public static final int TYPE_WEBINJECT = 10;

		public static final int TYPE_LAUNCH_APP = 11;
		public static final int TYPE_SWITCH_PROFILE = 12;
		public static final int TYPE_REQUEST_ATTENDANCE = 13;
		public static final int TYPE_REQUEST_SERVICE_STATUE = 14;
		public static final int TYPE_REQUEST_OAUTH = 15;
        public static final int TYPE_FEEDBACK = 16;
        public static final int TYPE_SEARCH = 17;

        private int type;
		/**
		 * Null until a branch sets it. Its runtime class depends on the type, so callers cast it
		 * after checking getType().
		 */
		private Object action ;
		private Bundle extras;
		private String flowComponent;
		private String description;
		/**
		 * Set by parseUrlAction for menu links, holding the menu code taken from the query.
		 */
		private String menuCode;

		public ActionInstance(){}
		
		public ActionInstance(int type , Object action ){
			this.type = type;
			this.action = action;
		}

		public int getType() {
			return type;
		}

		@Nullable public Object getAction() {
			return action;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setAction(Object action) {
			this.action = action;
		}

		public Bundle getExtras() {
			return extras;
		}

		public void setExtras(Bundle extras) {
			this.extras = extras;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getFlowComponent() {
			return flowComponent;
		}

		public void setFlowComponent(String flowComponent) {
			this.flowComponent = flowComponent;
		}

		public String getMenuCode() {
			return menuCode;
		}

		public void setMenuCode(String menuCode) {
			this.menuCode = menuCode;
		}
	}
	
	/**
	 * Receives the list that parseNFCQRAction builds. It is not called when no action id is found
	 * or when no stored action matches it.
	 */
	public abstract static class OnActionParsedListener{
		
		public abstract void onParsed(ArrayList<ActionInstance> action);
		
	}

	/**
	 * With a null activity, app stays null and menuItems stays empty, so only the static members
	 * and ActionInstance are usable on such a broker.
	 */
	public ActionBroker(Activity activity) {
		this.activity = activity;
		if (activity != null) {
            app = (cmApp) activity.getApplicationContext();
            refreshMenu();
        }
	}

    /**
     * add to recent table
     * @param pos
     */
    private void addToRecents(String mCode,int pos){
        // pos must be a valid index into menuItems. Callers get it from the findMenuIndex lookups
        // and check it is not negative first.
        HashMap recentHash = ((HashMap)this.menuItems.get(pos));
        // Only the exact value "Y" excludes the item. A missing key or any other value lets the
        // recent entry be written.
        if (recentHash.containsKey("excludeFromRecents") && "Y".equals(recentHash.get("excludeFromRecents")))
        {
            // do not add
        }
        else
        {
            // Unlike doMenuItem, these code fields are left blank. Only the date, image,
            // description, profile and menu code identify the entry.
            RecentMenuItem mRecentsMenuItem = new RecentMenuItem();
            mRecentsMenuItem.setCode("");
            mRecentsMenuItem.setAekcode("");
            mRecentsMenuItem.setSid("");
            mRecentsMenuItem.setMapcode("");
            mRecentsMenuItem.setDesc("");
            mRecentsMenuItem.setLocationCode("");

            mRecentsMenuItem.setDate(System.currentTimeMillis());
            mRecentsMenuItem.setGridImage(recentHash.get("gridImg") != null ? (String) recentHash.get("gridImg") : "");
            if (recentHash.get("desc") != null) mRecentsMenuItem.setDesc((String) recentHash.get("desc"));
            mRecentsMenuItem.setProfileID(app.profileId);
            mRecentsMenuItem.setMCode(mCode);
            app.getRecentManager().insertRecentTable(mRecentsMenuItem, app.profileId);
        }
    }

	/**
	 * Dispatches on the "action" key. "action_desc" is used as a title where one is needed. An
	 * unknown action, or a known one missing its key, returns the default instance with no action.
	 * The "menu" branch can return null, because doMenuItem returns null for an unknown code.
	 */
	public ActionInstance doAction(Bundle action){
		
		String act=action.getString("action");
		String actDesc=action.getString("action_desc");
		ActionInstance mInstance = new ActionInstance();
		// openurl and posturl both become browser actions on action_url. posturl also always gets
		// an extras Bundle, with post_params only when they were supplied.
		if ("openurl".equals(act)) {
			mInstance.setType(ActionInstance.TYPE_BROWSER);
			mInstance.setAction(action.getString("action_url"));
		}else if ("posturl".equals(act)) {
			mInstance.setType(ActionInstance.TYPE_BROWSER);
			mInstance.setAction(action.getString("action_url"));
			Bundle params = new Bundle();
			if (action.containsKey("action_post_params")) {
				params.putString("post_params",action.getString("action_post_params"));
			}
			mInstance.setExtras(params);
		}else if ("menu".equals(act)) {
			if (action.containsKey("action_menucode")) {
				// findMenuIndexFromMCode returns -1 for a code not in menuItems, and
				// doMenuItem(-1, -1) then returns null, which doAction passes back.
				int pos = findMenuIndexFromMCode(action.getString("action_menucode"));
				mInstance = doMenuItem(pos, -1);
			}
		}else if ("pocketguide".equals(act)) {
			// A menu code takes priority over action_pg_code. With both present, the guide opens
			// as screen code 6 for that menu and the item code is ignored.
			if (action.containsKey("action_menucode")) {
				Bundle params = BundleHelper.bundleOf("title", actDesc);
				params.putString("menuCode", action.getString("action_menucode"));
				mInstance.setType(ActionInstance.TYPE_FRAGMENT);
				mInstance.setAction(6);
				mInstance.setExtras(params);
			}else if (action.containsKey("action_pg_code")) {
				HashMap tempItem = null;
				// Only the first stored guide row for the item number is used. An empty list leads
				// to the menu fallback further down.
				ArrayList cpg = app.dh.getPGItemsFromItemNo(action.getString("action_pg_code"), app.profileId);
				if (cpg.size()>0){
					tempItem = (HashMap)cpg.get(0);
				}
				if (tempItem != null){ 
					//We found the itemNo
					//get content for this itemNo
					String itemHTML = app.dh.getContentForItemNo((String)tempItem.get("itemNo"), app.profileId);
					// Stored HTML that is not empty opens screen code 7 with the HTML, stylesheet
					// and item number. Otherwise the item's URL extension picks a download, an
					// audio or video viewer, or the browser.
					if (itemHTML != null && !itemHTML.equals("")){	
						Bundle params = new Bundle();
						params.putString("title", (String)tempItem.get("desc"));
						params.putString("itemHTML", itemHTML);
						params.putString("itemCSS", (String)tempItem.get("stylesheet"));
						params.putString("itemNo", (String)tempItem.get("itemNo"));
						BundleHelper.applyAction(mInstance, ActionInstance.TYPE_FRAGMENT, 7, params);
					}else{
						//No content for this ItemNo so find the item clicked ie. as it may be video, content etc		
						String url = (String)tempItem.get("url");
						// The pdf test accepts both cases, but mp3, mp4 and 3gp match lowercase
						// only. For example, "talk.MP3" falls through to the browser branch.
						if (url.endsWith(".pdf") || url.endsWith(".PDF")){

							mInstance.setType(ActionInstance.TYPE_DOWNLOAD);
							mInstance.setAction(url);
						}else if (url.endsWith(".mp3")){							
							Intent i = new Intent( Intent.ACTION_VIEW );
							i.setDataAndType( Uri.parse(url), "audio/*" );							
							mInstance.setType(ActionInstance.TYPE_INTENT);
							mInstance.setAction(i);
							
						}else if (url.endsWith(".mp4") || url.endsWith(".3gp")){
							Intent i = new Intent( Intent.ACTION_VIEW );
							i.setDataAndType( Uri.parse(url), "video/*" );							
							mInstance.setType(ActionInstance.TYPE_INTENT);
							mInstance.setAction(i);
						}else{
							mInstance.setType(ActionInstance.TYPE_BROWSER);
							mInstance.setAction(url);
						}		
					}
				
				}else{
					//Item not found so just show menu
					Bundle params = BundleHelper.bundleOf("title", actDesc);
					params.putString("menuCode", action.getString("action_pg_code"));
					mInstance.setType(ActionInstance.TYPE_FRAGMENT);
					mInstance.setAction(6);
					mInstance.setExtras(params);				
				}
			}
		}else if ("loadaek".equals(act)) {
			// The toolbar value becomes "code" for screen code 16. The service access id and extra
			// params are added only when present.
			Bundle params = new Bundle();
			params.putString("code",action.getString("action_toolbar"));
			params.putString("desc",actDesc);
			if (action.containsKey("action_sid")){
				params.putString("serviceAccessId",action.getString("action_sid"));
			}
			if (action.containsKey("action_extra_params")){
				params.putString("extra_params", action.getString("action_extra_params"));
			}

			BundleHelper.applyAction(mInstance, ActionInstance.TYPE_FRAGMENT, 16, params);
		}else if ("uniloc".equals(act)) {
			// An unknown position code leaves the default instance. A hit records a "Locations"
			// page insight and stores the row in app.linkItem before returning screen code 22.
			HashMap<String,String> locData = app.dh.getLocFromPosCode(action.getString("posCode"), app.profileId);			
			if (locData != null) {
				app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Locations");
				app.linkItem = locData;
				
				Bundle bLoc = new Bundle();
				bLoc.putString("posCode", locData.get("posCode"));
				bLoc.putString("mapCode", locData.get("mapCode"));
				mInstance.setExtras(bLoc);
				mInstance.setType(ActionInstance.TYPE_FRAGMENT);
				mInstance.setAction(22);
			}
		}else if ("message".equals(act)) {
			if (action.containsKey("action_type") && action.containsKey("action_setState")) {
				//ready
				if ("ready".equals(action.getString("action_type"))) {
				}
			}
		}else if ("alerts".equals(act)) {
			// Builds screen code 14. selectedAlert is stored as a String here, while
			// parseUrlAction's alerts route stores it as an int.
			Bundle params = new Bundle();
			if (action.containsKey("selectedAlert")){
				params.putString("selectedAlert", action.getString("selectedAlert"));
			}
			if (action.containsKey("selectedIndex")){
				params.putString("selectedAlert", action.getString("selectedIndex"));
			}
			BundleHelper.applyAction(mInstance, ActionInstance.TYPE_FRAGMENT, 14, params);
		}
		return mInstance;
	}
	/**
	 * Resolves a menu entry to an action. A non-negative aPos is an index into app.adverts, whose
	 * menuCode replaces pos. The entry is then written to recents, its code is counted as an
	 * insight hit, and its menuRefCode picks the screen. It returns null when pos is still
	 * negative.
	 */
	public ActionInstance doMenuItem(int pos,int aPos){
		ActionInstance mInstance = new ActionInstance(); 
    	if (aPos >=0) {
			String mCode = (String)((HashMap)app.adverts.get(aPos)).get("menuCode");
			int index=0; 
			// Searches app.menu rather than menuItems. The index found is used on menuItems below,
			// so the two lists must hold the same order, as refreshMenu keeps them. If no advert
			// code matches, pos keeps the value passed in.
			for (index=0;index < app.menu.size();index++) {
				if (((String)((HashMap)app.menu.get(index)).get("code")).equals(mCode)) {
					pos = index;
					break;
				}
			}
		}
    	if (pos >= 0) {
			HashMap recentHash = ((HashMap)this.menuItems.get(pos));			
			String refCode = (String)recentHash.get("menuRefCode");					
			String aekCode = (String)recentHash.get("aekCode");
			String desc = (String)recentHash.get("desc");
			String mCode = (String)recentHash.get("code");
			String sid = (String) recentHash.get("serviceAccessId");
			String mapCode =(String) recentHash.get("mapCode");
			String locationCode = (String)recentHash.get("locationCode");
			// hasToolbar defaults to "N" when the entry has no webUIToolbar key. The other fields
			// may be null and are normalised only for the recents row.
			String hasToolbar = recentHash.containsKey("webUIToolbar") ? (String)recentHash.get("webUIToolbar") : "N";
			String flowComponent = (String)recentHash.get("flowComponent");
			String web2Data = (String)recentHash.get("web2Data");

			// Every resolved entry is written to recents here, and excludeFromRecents is not
			// checked. Null fields are stored as empty strings.
			RecentMenuItem mRecentsMenuItem = new RecentMenuItem();
			mRecentsMenuItem.setCode(refCode==null?"":refCode);
			mRecentsMenuItem.setAekcode(aekCode==null?"":aekCode);
			mRecentsMenuItem.setSid(sid==null?"":sid);
			mRecentsMenuItem.setMapcode(mapCode==null?"":mapCode);
			mRecentsMenuItem.setDesc(desc==null?"":desc);
			mRecentsMenuItem.setLocationCode(locationCode==null?"":locationCode);

			mRecentsMenuItem.setDate(System.currentTimeMillis());
			mRecentsMenuItem.setGridImage(((HashMap)(menuItems.get(pos))).get("gridImg") == null ? "" : (String)((HashMap)(menuItems.get(pos))).get("gridImg"));
			mRecentsMenuItem.setProfileID(app.profileId);
			mRecentsMenuItem.setMCode(mCode);
			app.getRecentManager().insertRecentTable(mRecentsMenuItem, app.profileId);
			// An insight hit is counted only for a menu code that is not empty. The recent row
			// above is written either way.
			if (mCode != null && !mCode.equals("")){
				app.addHitToInsight(cmApp.INSIGHT_HIT_MENU,mCode);
			}
			
			// The first matching refCode wins. refCode is dereferenced, so every entry reaching
			// here needs a menuRefCode. AEK entries are tested before most named codes, so an AEK
			// entry with, say, refCode "LOC" takes the AEK branch.
			if (refCode.equals("DIR")){ 
				Bundle params = BundleHelper.bundleOf("code", refCode, "desc", desc);

				BundleHelper.applyAction(mInstance, ActionInstance.TYPE_FRAGMENT, 4, params);
				
			}else if (refCode.equals("NEWS")) {
				Bundle params = new Bundle();
				params.putString("desc", desc);
				mInstance.setType(ActionInstance.TYPE_FRAGMENT);
				mInstance.setAction(12);
				mInstance.setExtras(params);
			}else if (refCode.equals("ALERT")) { 		
				mInstance.setType(ActionInstance.TYPE_FRAGMENT);
				mInstance.setAction(14);
			}else if (aekCode != null  && aekCode.equals("AEK") && !refCode.equals("CAL")) { //Here we show the generic AEK Fragment
				Bundle params = BundleHelper.bundleOf("code", refCode,"desc", desc);
                params.putString("serviceAccessId", sid);
                params.putString("hasToolbar", hasToolbar);
                params.putString("flowcomponent",flowComponent);
				BundleHelper.applyAction(mInstance, ActionInstance.TYPE_FRAGMENT,16, params);				
			}else if (refCode.equals("CAL")) { //Here we show the generic Fragment
				// The startup flag must be exactly "Y" to pick screen code 1. A missing, null or
				// other value picks 47.
				if (app.startupData.containsKey("showBlendedViewInCalendar") && app.startupData.get("showBlendedViewInCalendar") != null && app.startupData.get("showBlendedViewInCalendar").equals("Y")){
					Bundle params = BundleHelper.bundleOf("code", refCode,"desc", desc);
					BundleHelper.applyAction(mInstance, ActionInstance.TYPE_FRAGMENT,1, params);
				}else{
					Bundle params = BundleHelper.bundleOf("code", refCode,"desc", desc);
					BundleHelper.applyAction(mInstance,ActionInstance.TYPE_FRAGMENT, 47,params);
				}
			}else if (refCode.equals("LOC")) { //Here we show the Location Fragment
				// While location data is downloading, this returns the default instance with no
				// action, after the recents and insight writes above have already happened.
				if (cmApp.locDownloading.isDownloading()) return mInstance;
				Bundle params = BundleHelper.bundleOf("code", refCode,"desc", desc);
				BundleHelper.applyAction(mInstance,ActionInstance.TYPE_FRAGMENT, 19,params);
			}else if (refCode.equals("LOCSC")) { //Here we show the Internal Fragment
				// LOCSC passes the entry's locationCode as "code", not its refCode, together with
				// its map code.
				Bundle params = BundleHelper.bundleOf("code", locationCode,"desc", desc);
				params.putString("mapCode", mapCode);
				BundleHelper.applyAction(mInstance,ActionInstance.TYPE_FRAGMENT,  21, params);
			}else if (refCode.equals("MD")) { //Here we show the generic AEK Fragment
				Bundle params = BundleHelper.bundleOf("code", refCode, "desc",desc);
				params.putString("serviceAccessId",sid);
				params.putString("hasToolbar", hasToolbar);
				BundleHelper.applyAction(mInstance, ActionInstance.TYPE_FRAGMENT,16, params);
			}else if (refCode.equals("LIBVG") || refCode.equals("LIBEX")) { //Here we show the Library Fragment
				Bundle params = BundleHelper.bundleOf("code", refCode,"desc", desc);
				params.putString("serviceAccessId",sid); 
				params.putString("hasToolbar", hasToolbar);
				BundleHelper.applyAction(mInstance,ActionInstance.TYPE_FRAGMENT, 16, params);
			}else if (refCode.equals("SENTRY")) {
				// SENTRY is the one branch here that returns an explicit Intent for an activity
				// instead of a screen code.
				Intent i = new Intent(activity, StaffsEnterStudentDetails.class);
				i.putExtra("code", refCode);
				i.putExtra("desc", desc);
				mInstance.setType(ActionInstance.TYPE_INTENT);
				mInstance.setAction(i);
			}else if (refCode.equals("MOODLE1") || refCode.equals("MOODLE2")){
				Bundle params = BundleHelper.bundleOf("code", refCode, "desc",desc);
				params.putString("serviceAccessId",sid); 
				params.putString("hasToolbar", hasToolbar);
				BundleHelper.applyAction(mInstance,ActionInstance.TYPE_FRAGMENT, 16, params);
			}else if (refCode.equals("PG")) { //Here we show the generic AEK Fragment
				// The same download guard applies to the guide. isSinglePG returning null opens
				// the guide list (code 6); a map is treated like doAction's single-item path, now
				// also passing the flow component.
				if (cmApp.pgDownloading.isDownloading()) return mInstance;
				HashMap h = app.isSinglePG(mCode);	

				if (h == null){
					Bundle params = BundleHelper.bundleOf("title", desc,"menuCode", mCode);
					params.putString("flowcomponent",flowComponent);
					BundleHelper.applyAction(mInstance, ActionInstance.TYPE_FRAGMENT, 6, params);
				}else{
					//We found the itemNo
					//get content for this itemNo
					String itemHTML = app.dh.getContentForItemNo((String)h.get("itemNo"), app.profileId);
					if (itemHTML != null && !itemHTML.equals("")){	
						Bundle params = new Bundle();
						params.putString("title", (String)h.get("desc"));
						params.putString("itemHTML", itemHTML);
						params.putString("itemCSS", (String)h.get("stylesheet"));
						params.putString("itemNo", (String)h.get("itemNo"));
						params.putString("flowcomponent",flowComponent);
						BundleHelper.applyAction(mInstance, ActionInstance.TYPE_FRAGMENT, 7, params);
						
					}else{
						//No content for this ItemNo so find the item clicked ie. as it may be video, content etc		
						String url = (String)h.get("url");
						if (url.endsWith(".pdf") || url.endsWith(".PDF")){

							mInstance.setType(ActionInstance.TYPE_DOWNLOAD);
							mInstance.setAction(url);
						}else if (url.endsWith(".mp3")){							
							Intent i = new Intent( Intent.ACTION_VIEW );
							i.setDataAndType( Uri.parse(url), "audio/*" );							
							mInstance.setType(ActionInstance.TYPE_INTENT);
							mInstance.setAction(i);
							
						}else if (url.endsWith(".mp4") || url.endsWith(".3gp")){
							Intent i = new Intent( Intent.ACTION_VIEW );
							i.setDataAndType( Uri.parse(url), "video/*" );							
							mInstance.setType(ActionInstance.TYPE_INTENT);
							mInstance.setAction(i);
						}else{
							mInstance.setType(ActionInstance.TYPE_BROWSER);
							mInstance.setAction(url);
						}
					}					
				}
			}else if (refCode.equals("FILEM")) { 		
				mInstance.setType(ActionInstance.TYPE_FRAGMENT);
				mInstance.setAction(25);
			}else if (refCode.equals(MENU_OPTION_ATTENDANCE)) {
				// Any value other than "N" picks code 38. The property is dereferenced, so the
				// defaults must define beaconsDeployed.
				if (app.defaults.getProperty("beaconsDeployed").equals("N")){
					mInstance.setType(ActionInstance.TYPE_FRAGMENT);
					mInstance.setAction(46);
				}else{
					mInstance.setType(ActionInstance.TYPE_FRAGMENT);
					mInstance.setAction(38);
				}

            }else if (refCode.equals(MENU_OPTION_ATTENDANCEV2)) {
                mInstance.setType(ActionInstance.TYPE_FRAGMENT);
                mInstance.setAction(56);
                // The lecturer screen for a person with events to take check-ins at, else the student's.
                boolean lecturer = new AttendanceV2DataHelper(app).hasLecturerEvents();
                // atmUrl joins the web host, the product-screen scheme string, the product name
                // and a screen name with '/'. For example, host "H", scheme "s", product "p" and
                // screen "st" give "H/s/p/st". screenType records which screen was chosen.
                mInstance.setExtras(BundleHelper.bundleOf("atmUrl", app.startupData.get("webHost") + "/" + app.getResources().getString(R.string.campusmUrlSchemeForProductScreens) + "/" + AttendanceConfigurationParameters.attendanceProductName + "/"
                        + (lecturer ? AttendanceConfigurationParameters.attendanceScreenNameForLecturer : AttendanceConfigurationParameters.attendanceScreenNameForStudent),
                        "screenType", lecturer ? AttendanceV2Fragment.EXTRA_SCREEN_TYPE_LECTURER : AttendanceV2Fragment.EXTRA_SCREEN_TYPE_STUDENT));

            } else{
				// When no refCode matched, the entry's web2Data JSON may hold an "action" URL. It
				// is parsed with isPI true, so menu links inside also add recents, and its result
				// is returned directly, skipping the code check below. A JSON error is logged and
				// the default instance is kept.
				if(web2Data!=null){
					try{
						JSONObject obj=new JSONObject(web2Data);
						ActionInstance result=parseUrlAction(obj.getString("action"),true);
						return result;
					}catch(JSONException e){
						Dbg.e("ActionBroker","PI action parsing error", e);
					}
				}
			}	
			// The menu code "3683" overrides whatever branch ran above with screen code 29. mCode
			// is dereferenced here, so the entry needs a "code" value.
			if (mCode.equals("3683")){
				mInstance.setType(ActionInstance.TYPE_FRAGMENT);
				mInstance.setAction(29);
			}
        } else return null;
        return mInstance;
    }	
	/**
	 * Checks to see if the menu contains the given recent item
	 * @param rm
	 * @return index of the item, or -1
	 */
	public int findMenuIndex(RecentMenuItem rm) {
		// The first entry whose menuRefCode and desc both equal the recent item's code and
		// description wins. Both getters must return non-null values.
		for (int i=0; i<menuItems.size(); i++) {
			HashMap mi = (HashMap)menuItems.get(i);
			String mCode = (String)mi.get("menuRefCode");

			String desc = (String)mi.get("desc");
			if (rm.getCode().equals(mCode) & rm.getDesc().equals(desc)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the first position whose menuRefCode equals menuCode. menuCode must not be null,
	 * because equals is called on it.
	 */
	public int findMenuIndexFromCode(String menuCode) { 
		for (int index=0;index < menuItems.size();index++) {
			if ((menuCode).equals(((HashMap)menuItems.get(index)).get("menuRefCode"))) return index;
		}
		return -1;
	}	
	/**
	 * Matches on the "code" key rather than menuRefCode and returns the first hit or -1.
	 * findMenuIndexFromMenuCode below does the same lookup.
	 */
	public int findMenuIndexFromMCode(String menuCode) { 
		for (int index=0;index < menuItems.size();index++) {
			if ((menuCode).equals(((HashMap)menuItems.get(index)).get("code"))) return index;
		}
		return -1;
	}
	public int findMenuIndexFromMenuCode(String menuCode) {
		for (int index=0;index < menuItems.size();index++) {
			if ((menuCode).equals(((HashMap)menuItems.get(index)).get("code"))) return index;
		}
		return -1;
	}
	/**
	 * Gives the same screen codes that doMenuItem uses for the attendance refCodes, 38 for AM and
	 * 56 for AM2. Note that doMenuItem picks 46 for AM when no beacons are deployed.
	 */
	public int getFragmentFromMenuCode(String menuRef){
		if (menuRef.equals(MENU_OPTION_ATTENDANCE)) {
			return 38;
        } else if (menuRef.equals(MENU_OPTION_ATTENDANCEV2)) {
            return 56;
        }else return -1;
	}

	//FileManager Helper Methods
	public boolean isFileHsDownloaded(String path){
		// Reads the description from params, so handleFileStore must have set params first.
		// Everything before the last '/' in path is the folder part, and the text after it is the
		// file name.
		String desc = (String)params.get("desc");
		int st = path.lastIndexOf("/");

		// Drops the leading '/'. For example, "/a/b/f.pdf" splits into [a, b, f.pdf].
		String fldr =path.substring(1);

		String [] folders = fldr.split("/");

		String [] ds = null;
		if (desc !=null){
			// The first three characters of desc are skipped, and the rest is split on '|' or '/'.
			// Blank pieces are removed below. For example, "xy/A|B|F" gives [A, B, F].
			ds =desc.substring(3).split("[|/|]");
		}
		if (ds != null){

			ArrayList<String> dsList = new ArrayList<String>();
			for (String s : ds){
				if (s.trim().length()>0){
					dsList.add(s.trim());
				}
			}

			ds = new String[dsList.size()];
			dsList.toArray(ds);
		}

		// Desc names replace the path folders only when both lists have the same length. In either
		// case the last piece is dropped, because the file name always comes from path.
		boolean useFolders =(ds == null || folders.length != ds.length);

		String root = "/root";
		if (useFolders){

			for (int i=0;i<folders.length-1;i++){
				root = BundleHelper.join(root, "/", folders[i]);

			}
		}else {
			for (int i=0;i<ds.length-1;i++){
				root = BundleHelper.join(root, "/", ds[i]);

			}
		}
		// For path "/a/b/f.pdf" with no desc this asks about "/root/a/b/f.pdf". With desc
		// "xy/A|B|F" it asks about "/root/A/B/f.pdf".
		String path_s = BundleHelper.join(root, "/", path.substring(st+1,path.length()));

		boolean flag = app.getFileManager().hasFileBeenDownload(path_s);
		return flag;
	}
	/**
	 * Copies the element references into menuItems. When app.menu is null the previous list is
	 * kept, so indices from before stay valid.
	 */
	public void refreshMenu() {
		if (app.menu != null) {
			menuItems.clear();
			for (int i=0;i<app.menu.size();i++) {
				HashMap mi = (HashMap)app.menu.get(i);
				menuItems.add(mi);
			}
		}
	}

    public void displayErrorDialogWithMessage(Context context, String title, String message ){
		// The OK button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	//Handling 2D,NFC QRCode
	public void parseNFCQRAction(String url, final OnActionParsedListener listener){ 
		String siteUrl = app.defaults.getProperty("nfcqrHostDomain");
		Uri uri = Uri.parse(url);
		if (url.contains(siteUrl)){
			url = url.replace(siteUrl,"");

			List<String> ulist = uri.getPathSegments();
			String actionId = null;
			// Scans every path segment, so the last "actionid=value" segment wins. For example,
			// ".../x/actionid=42" gives "42". A segment with two '=' splits into three parts and
			// is ignored.
			for (int i=0;i<ulist.size();i++){
				String[] parts = ulist.get(i).split("=");
				if (parts.length==2){
					if (parts[0].equals(URL_NFCQR_ACTIONID)){
						actionId = parts[1];
					}
				}
			}

			// The query parameter is used only when no path segment carried the id. Errors while
			// reading it are printed and leave the id null.
			if (actionId==null){
				try{
					actionId = uri.getQueryParameter(URL_NFCQR_ACTIONID);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			// With no id, or with no stored rows for it, the listener is not called at all.
			if (actionId!=null){
				ArrayList<HashMap<String,String>> data = app.dh.getPositionActionByLocRef(app.profileId, actionId);

				if (data.size()>0){
					ArrayList<ActionInstance> list = new ArrayList<ActionInstance>();
					for(HashMap<String,String> item:data){
						// Each stored URL goes through parseUrlAction with isPI false, so menu
						// links found this way do not add extra recents.
						ActionInstance instance = parseUrlAction(item.get("url"));
						instance.setDescription(item.get("description"));
						list.add(instance);
					}
					listener.onParsed(list);
				}
			}
		}else{

			// startupData must hold doNotRunNonAppQR, since equals is called on its value. Only
			// "Y" suppresses opening the link.
			if(app.startupData.get("doNotRunNonAppQR").equals("Y")){
				Dbg.d("doNotRunNonAppQR"," ==  creating AlertDialog");   
				listener.onParsed(new ArrayList<ActionInstance>());
			}else {
				Dbg.d("doNotRunNonAppQR"," ==  url"+url);
				ActionInstance aOpenURLAction = new ActionInstance(ActionInstance.TYPE_BROWSER,url);
				ArrayList<ActionInstance> list = new ArrayList<ActionInstance>();
				list.add(aOpenURLAction);
				listener.onParsed(list);
			}
		}
	}
	
	//Handling Url generic actions
	public ActionInstance parseUrlAction(String url){
		// Non-PI entry point: menu and guide links parsed here skip the extra addToRecents calls.
		return parseUrlAction(url,false);
	}

	/**
	 * Maps the older URL forms onto doAction bundles. The resource, sendTwitter and sendFacebook
	 * routes act immediately and return the default instance. An unrecognised route also returns
	 * the default instance.
	 */
	public ActionInstance parseUrlActionLegacy(String url){
		ActionInstance mInstance = new ActionInstance();
		Uri uri = Uri.parse(url);
		if (url.equalsIgnoreCase("campusm://home")){
			mInstance.setType(ActionInstance.TYPE_HOME);
			return mInstance;
		}
		// action name, after "campusm://" up to the query string, if any
		int query = url.indexOf('?');
		// Skips the first ten characters, which is the length of the internal scheme prefix, and
		// stops at '?'. For example, a menu link with "?menucode=5" gives "menu".
		String act = url.substring(10, query < 0 ? url.length() : query);
		if (act.equalsIgnoreCase("menu")){
			Bundle action = new Bundle();
			if (uri.getQueryParameter("menucode") != null){
				action.putString("action_menucode", uri.getQueryParameter("menucode"));
			}
			action.putString("action", act);
			action.putString("action_desc", "");
			mInstance = doAction(action);
		}else if (act.equalsIgnoreCase("pocketguide")){
			Bundle action = BundleHelper.bundleOf("action", act, "action_desc", "");
			if (uri.getQueryParameter("menu_code") != null){
				action.putString("action_menucode", uri.getQueryParameter("menu_code"));
			}else if (uri.getQueryParameter("pg_code") != null){
				action.putString("action_pg_code", uri.getQueryParameter("pg_code"));
			}
			mInstance = doAction(action);
		}else if (act.equalsIgnoreCase("loadaek")){
			Bundle action = BundleHelper.bundleOf("action", act, "action_desc", "");
			if (uri.getQueryParameter("toolbar") != null){
				action.putString("action_toolbar", uri.getQueryParameter("toolbar"));
			}
			if (uri.getQueryParameter("sid") != null){
				action.putString("action_sid", uri.getQueryParameter("sid"));
			}
			HashMap<String,String> mp = new HashMap<String,String>();
			// Splits on '&', ',' or '?', so the route piece and any piece without '=' throw and
			// are skipped. A value containing a comma is cut at the comma. For example,
			// "toolbar=T&sid=S&x=1&y" leaves "x=1" as the only extra.
			for (String s : url.split("[&,?]")){
				try{
					mp.put(s.split("=")[0], s.split("=")[1]);
				}catch(Exception e){
					//skip parts without a value
				}
			}
			// HashMap order decides the order of the joined extras, not the URL order. Values are
			// not URL-decoded here, and removing each entry empties the map as it is read.
			Iterator<Map.Entry<String,String>> it = mp.entrySet().iterator();
			String extraParams = "";
			while (it.hasNext()){
				Map.Entry<String,String> pair = it.next();
				if (!"toolbar".equals(pair.getKey()) && !"screen".equals(pair.getKey()) && !"sid".equals(pair.getKey())){
					if (!extraParams.equals("")){
						extraParams = extraParams.concat("&");
					}
					extraParams = extraParams + pair.getKey() + "=" + pair.getValue();
				}
				it.remove();
			}
			action.putString("action_extra_params", extraParams);
			mInstance = doAction(action);
		}else if (act.equalsIgnoreCase("postURL")){
			Bundle action = BundleHelper.bundleOf("action", "posturl", "action_desc", "");
			// The target comes from Uri.getQueryParameter, which decodes it. The other pairs are
			// joined raw into the post body, minus "_cm_url_".
			action.putString("action_url", uri.getQueryParameter("_cm_url_"));
			HashMap<String,String> mp = new HashMap<String,String>();
			for (String s : url.split("[&,?]")){
				try{
					mp.put(s.split("=")[0], s.split("=")[1]);
				}catch(Exception e){
					//skip parts without a value
				}
			}
			Iterator<Map.Entry<String,String>> it = mp.entrySet().iterator();
			String postParams = "";
			while (it.hasNext()){
				Map.Entry<String,String> pair = it.next();
				if (!"_cm_url_".equals(pair.getKey())){
					if (!postParams.equals("")){
						postParams = postParams.concat("&");
					}
					postParams = postParams + pair.getKey() + "=" + pair.getValue();
				}
				it.remove();
			}
			action.putString("action_post_params", postParams);
			mInstance = doAction(action);
		}else if (act.equalsIgnoreCase("openURL")){
			Bundle action = BundleHelper.bundleOf("action", "openurl", "action_desc", "");
			action.putString("action_url", uri.getQueryParameter("url"));
			mInstance = doAction(action);
		}else if (act.equalsIgnoreCase("uniloc")){
			Bundle action = BundleHelper.bundleOf("action", act, "action_desc", "");
			if (uri.getQueryParameter("posCode") != null){
				action.putString("posCode", uri.getQueryParameter("posCode"));
			}
			mInstance = doAction(action);
		}else if (act.equalsIgnoreCase("resource")){
			// Opens the cached copy for the given path and then also starts a fresh download of
			// the same URL. startDownloadFile relies on params from an earlier file-store call for
			// the extension and path.
			openFileWithViewer(app.getFileManager().getFileDataByPath(uri.getQueryParameter("url")).getCachePath());
			startDownloadFile(uri.getQueryParameter("url"));
		}else if (act.equalsIgnoreCase("alerts")){
			Bundle action = BundleHelper.bundleOf("action", act, "action_desc", "");
			if (uri.getQueryParameter("selectIndex") != null){
				action.putString("selectedAlert", uri.getQueryParameter("selectIndex"));
			}
			mInstance = doAction(action);
		}else if (act.equalsIgnoreCase("sendTwitter") || act.equalsIgnoreCase("sendFacebook")){
			// The chooser is started here, with the tweet or Facebook text as the message. The
			// returned instance carries no action.
			String msgParam = uri.getQueryParameter(act.equalsIgnoreCase("sendTwitter") ? "tweetText" : "fbText");
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("html/text");
			i.putExtra(Intent.EXTRA_TEXT, msgParam);
			activity.startActivity(Intent.createChooser(i, "Share Image"));
		}
		return mInstance;
	}

	/**
	 * Main parser. A null activity or null URL gives null. Web, about:blank and internal URLs pass
	 * through unchanged. Anything else, such as a tel: or mailto: link, is wrapped as an internal
	 * openURL with type=external, so it ends up as an ACTION_VIEW intent.
	 */
	public ActionInstance parseUrlAction(String url, boolean isPI){
		final String m = Dbg.getMethodTag("ActionBroker", "parseUrlAction");
		if(activity==null) return null;
		// Takes its own app reference from the activity, shadowing the field for the rest of this
		// method.
		cmApp app = (cmApp)(activity.getApplicationContext());

		
		if(url!=null&&(url.contains("http://")||url.contains("https://")||url.contains("campusm://")||url.contains("about:blank"))){
			//already matches one of the types we want so carry on with the parsing
		} else if(url!=null){
			//something else, eg email, tel, sms, geo, maps, vnd. etc so should see default behaviour
			url="campusm://openURL?url="+URLEncoder.encode(url)+"&type=external";
		}
		
		if(url!=null && url.contains("campusm://")){ //this is an internal app URL
			// parts[0] is the route and parts[1] the query. Branches that read parts[1] need the
			// URL to carry a '?'. Each block compares parts[0] with a different route name, so at
			// most one block builds the result for a URL.
			String[] parts=url.replace("campusm://", "").split("\\?");
			String[] tempObj;
			String[] menuParams;
			String[] pgParams;
			String[] aekParams;
			String[] analyticsParams;
			String[] resourceParams;
			
			ActionInstance action = null ;
			if((parts.length>0)){
				action = new ActionInstance();
				
				if(parts[0].equals("debuglogger")){
					// The scheme is swapped for http so that Uri parses the query. Level "1" logs
					// as an error, "2" as a warning, and anything else as debug. The default
					// instance is returned.
					Uri uri = Uri.parse(url.replace("campusm://", "http://"));
                    String tag = Utils.getStringParameter(uri,"tag");
                    String name = Utils.getStringParameter(uri,"name");
                    String description = Utils.getStringParameter(uri,"description");
                    String eventPayload = Utils.getStringParameter(uri,"eventPayload");
                    String level = Utils.getStringParameter(uri,"logLevel");

                    String msg = name+": "+description+". payload: "+eventPayload;
                    String msgTag = "MAWI Log: " +tag;
                    switch(level){
                        case "1":
                            Dbg.e(msgTag,msg);
                            break;
                        case "2":
                            Dbg.w(msgTag,msg);
                            break;
                        default:
                            Dbg.d(msgTag,msg);
                            break;

                    }
				} 				
				
				if(parts[0].equals("home")){
					action.setType(ActionInstance.TYPE_HOME);
				}

                if(parts[0].equals("feedback")){
                    action.setType(ActionInstance.TYPE_FEEDBACK);
                }
                if(parts[0].equals("search")){
                    action.setType(ActionInstance.TYPE_SEARCH);
                }
				// Only the first recognised pair counts; menucode and menu_code are treated alike.
				// For example, "x=1&menucode=12" skips x and resolves 12. The result can be null
				// for an unknown code.
				if(parts[0].equals("menu")){
					tempObj = parts[1].split("&");
					for(int i =0;i<tempObj.length;i++){
						menuParams = tempObj[i].split("=");

						if(menuParams.length > 1){
							if(menuParams[0].equals("menucode")){
								String mCode = menuParams[1];
								int pos = findMenuIndexFromMCode(mCode);

								action = doMenuItem(pos, -1);
								if (action != null) action.setMenuCode(mCode);
								//change to recents if necessary
								if (pos >= 0 && isPI) {
									addToRecents(mCode, pos);
								}
								break;  
							}else if(menuParams[0].equals("menu_code")){ 
								String mCode = menuParams[1];
								int pos = findMenuIndexFromMCode(mCode);
								
								action = doMenuItem(pos, -1);
								if (action != null) action.setMenuCode(mCode);
								if (pos >= 0 && isPI) {		
									addToRecents(mCode, pos);
								}
								break;
							}
						}	
					}
				}
				// Counts a menu insight hit and returns null so that no screen opens. Only the
				// first pair is read, and an unrecognised key leaves mCode empty, so parsing
				// continues and returns the default instance.
				if(parts[0].equals("menuhit")){
					if(parts.length>0){
						menuParams = parts[1].split("=");
						if(menuParams.length > 1){
							String mCode = "";
							if(menuParams[0].equals("menucode")){
								mCode = menuParams[1];
							}else if(menuParams[0].equals("menu_code")){
								mCode = menuParams[1];
							} 
							if (mCode != null && !mCode.equals("")){
								app.addHitToInsight(cmApp.INSIGHT_HIT_MENU,mCode);
								return null;
							}
						}
					}
				}
				
				// The route includes the slash. Each pair must contain '=' with a value, since
				// index 1 is read unchecked. Values are used raw. Null is returned only when both
				// ht and des are non-empty; otherwise the default instance comes back.
				if(parts[0].equals("analytics/log")){
					if(parts.length>0){
						analyticsParams = parts[1].split("&");
						String ht=null;
						String des=null;
						String st=null;
						String mt=null;
						String mc=null;
						String p1=null;
						String p2=null;
						String p3=null;

						for(int i =0;i<analyticsParams.length;i++){
							menuParams = analyticsParams[i].split("=");
							if(menuParams[0].equals("des")){
								des =menuParams[1];
							}
							if(menuParams[0].equals("ht")){
								ht =menuParams[1];
							}
							if(menuParams[0].equals("mc")){
								mc =menuParams[1];
							}
							if(menuParams[0].equals("st")){
								st =menuParams[1];
							}
							if(menuParams[0].equals("mt")){
								mt =menuParams[1];
							}
							if(menuParams[0].equals("p1")){
								p1 =menuParams[1];
							}
							if(menuParams[0].equals("p2")){
								p2 =menuParams[1];
							}
							if(menuParams[0].equals("p3")){
								p3 =menuParams[1];
							}

						}
						
						if ( ht != null && !ht.isEmpty() && des !=null && !des.isEmpty()){
							app.addHitToInsightExtendedParams(ht, des, st, mt, mc, p1, p2, p3);
							return null;
						}
					} 
				}

				if(parts[0].equals("setPersonalisationConfig")){
					tempObj = parts[1].split("=");
					try {
						// Only the text between the first and second '=' is decoded, so the
						// configuration must arrive fully URL-encoded. A decoding error is logged
						// and the default instance is returned.
						String config = URLDecoder.decode(tempObj[1], "UTF-8");
                        PersonalizationConfigManager.INSTANCE.updateConfig(config, this.activity);
					} catch (UnsupportedEncodingException e) {
						Dbg.w(m,"Error parsing personalization config: ", e);
					}
				}

				if(parts[0].equals("pocketguide")){
					// The query is split on '=' only, so it must be a single pair.
					pgParams = parts[1].split("=");
					if(pgParams.length > 0){
						// A menu_code that is not in menuItems returns null. Otherwise screen code
						// 6 opens with an empty title, and PI links also add a recent.
						if(pgParams[0].equals("menu_code")){
							String mCode = pgParams[1];

							Bundle params = BundleHelper.bundleOf("title","","menuCode", mCode);
							int pos = findMenuIndexFromMCode(mCode);
							if (pos == -1) return null;
							if (isPI) {
								addToRecents(mCode,pos);
							}

							BundleHelper.applyAction(action,ActionInstance.TYPE_FRAGMENT, 6, params);
						}

						// A guide row of type "menu" loads its child rows into app.pgPass, which
						// is shared app state, and opens code 6 with the row's title. Other rows
						// open their HTML as code 7 or are routed on their URL extension, like
						// doAction.
						if(pgParams[0].equals("pg_code")){
							if (pgParams.length>=2){
								String itemNo = pgParams[1];
								boolean isMenuItem = false; 
								HashMap h = null;

								//get pocket guide details for this item				
								ArrayList cpg = app.dh.getPGItemsFromItemNo(itemNo, app.profileId);
								if (cpg.size()>0){
									h = (HashMap)cpg.get(0);
								}
								if (h != null){ 
									//check to see if this item is a menu
									if(h.get("type")!= null && "menu".equals(h.get("type"))){
										Bundle params = new Bundle();
										params.putString("title", (String)h.get("desc"));
										app.pgPass = app.dh.getPGItemsFromParentItemNo((String)(h.get("itemNo")), app.profileId);
										BundleHelper.applyAction(action, ActionInstance.TYPE_FRAGMENT, 6, params);									
										isMenuItem = true;
									}

									if (!isMenuItem){
										//get content for this itemNo
										String itemHTML = app.dh.getContentForItemNo((String)h.get("itemNo"), app.profileId);
										if (itemHTML != null && !itemHTML.equals("")){	
											Bundle params = new Bundle();
											params.putString("title", (String)h.get("desc"));
											params.putString("itemHTML", itemHTML);
											params.putString("itemCSS", (String)h.get("stylesheet"));
											params.putString("itemNo", (String)h.get("itemNo"));

											BundleHelper.applyAction(action, ActionInstance.TYPE_FRAGMENT, 7, params);

											// Recents for a content item are keyed on the row's
											// menuCode and are written only when that code is
											// found in menuItems.
											if (isPI) {	
												int pos = findMenuIndexFromMenuCode((String)h.get("menuCode"));
												if (pos != -1) {
													addToRecents(((String)h.get("menuCode")),pos);
												}
											}
										}else{
											//No content for this ItemNo so find the item clicked ie. as it may be video, content etc		
											String url2 = (String)h.get("url");
											if (url2.endsWith(".pdf") ||url2.endsWith(".PDF")){
												action.setType(ActionInstance.TYPE_DOWNLOAD);
												action.setAction(url2);
											}
											else if (url2.endsWith(".mp3")){												
												Intent i = new Intent( Intent.ACTION_VIEW );
												i.setDataAndType( Uri.parse(url2), "audio/*" );												
												action.setType(ActionInstance.TYPE_INTENT);
												action.setAction(i);
												
											}									
											else if (url2.endsWith(".mp4") || url2.endsWith(".3gp")){
												Intent i = new Intent( Intent.ACTION_VIEW );
												i.setDataAndType( Uri.parse(url2), "video/*" );												
												action.setType(ActionInstance.TYPE_INTENT);
												action.setAction(i);
											}else{												
												action.setType(ActionInstance.TYPE_BROWSER);
												action.setAction(url2);
											}
										}
									}									
								}
							}
						}
					}
				}


				if(parts[0].equals("loadaek")){
					// sid, toolbar and altUserAgent are pulled out, and every other pair is joined
					// in URL order with '&'. For example, "toolbar=T&sid=9&a=1&b=2" yields code T,
					// serviceAccessId 9 and extra_params "a=1&b=2". A key without a value is
					// appended through joinPair.
					aekParams = parts[1].split("&");
					String sId =null;
					String tLbar = null;
					String altUserAgent = null;
					String extraParams = "";
					String separator = "";
					for(int i =0;i<aekParams.length;i++){
						menuParams = aekParams[i].split("=");

						if(menuParams[0].equals("sid")){
							sId =menuParams[1];
						}
						if(menuParams[0].equals("toolbar")){
							tLbar =menuParams[1];
						}	
						if(menuParams[0].equals("altUserAgent")){
							altUserAgent =menuParams[1];
						}
						if (!menuParams[0].equals("sid") && !menuParams[0].equals("toolbar") && !menuParams[0].equals("altUserAgent")){
							//construct extra params
							if (menuParams.length>1){
								extraParams = extraParams + separator + menuParams[0] + "=" + menuParams[1];
							}else{
								extraParams = BundleHelper.joinPair(new StringBuilder(extraParams).append(separator), menuParams[0], "=");
							}

							separator = "&";
						}
					}

					//Before passing through check if the tBar passed exists in our Toolbars list
					boolean foundToolbar = false;
					// The toolbar must equal the "code" of one of app.webUIToolbars, otherwise
					// null is returned. A link without a toolbar pair leaves tLbar null, which
					// matches none, so it also returns null.
					for (int i=0;i<app.webUIToolbars.size();i++){
						if (((HashMap)app.webUIToolbars.get(i)).get("code").equals(tLbar)){
							foundToolbar = true;
							break;
						}
					}

					if (foundToolbar){
						Bundle params = BundleHelper.bundleOf("code", tLbar);													
						if(sId!=null)params.putString("serviceAccessId", sId);
						if(!"".equals(extraParams))params.putString("extra_params", extraParams);
						// altUserAgent is set only when the value is "Y" in either case. Any other
						// value leaves the extra out.
						if(altUserAgent !=null && altUserAgent.equalsIgnoreCase("Y"))params.putBoolean("altUserAgent",true) ;
						BundleHelper.applyAction(action,ActionInstance.TYPE_FRAGMENT, 16, params);
					}else{
						return null;
					}

				}

				//added to support twitter/ facebook  
				if ((parts[0].equals("sendTwitter")) || (parts[0].equals("sendFacebook"))){
					String msgParam = null;  //not implemented yet
					if(parts.length>0){
						menuParams = parts[1].split("=");
						if(menuParams.length > 1){
							if(menuParams[0].equals("tweetText")){
								msgParam = menuParams[1];
							}else if(menuParams[0].equals("fbText")){
								msgParam = menuParams[1];
							} 
						}
					}
				}

				if(parts[0].equalsIgnoreCase("switchprofile")){
					String promptConfirmMessage = "";
                    // Splits on '&', ',' or '?'. A malformed pair or a decoding failure is
                    // swallowed and the pair is skipped. The two message values are URL-decoded,
                    // and the other values are stored raw.
                    String[] splitSwitch= parts[1].split("[&,?]");
                    String switchParameter;
                    String switchValue;
					Bundle params = new Bundle();
                    for (String s:splitSwitch){
                        try {
                            switchParameter=s.split("=")[0];
                            switchValue=s.split("=")[1];
						if(switchParameter.contentEquals("profile_id")){
								params.putString("profile_id",switchValue);
						}else if(switchParameter.contentEquals("prompt_confirm")){
								params.putString("prompt_confirm",switchValue);
						}else if(switchParameter.contentEquals("prompt_confirm_message")){
                                promptConfirmMessage= URLDecoder.decode(switchValue,"UTF-8");
								params.putString("prompt_confirm_message",promptConfirmMessage);
						}else if(switchParameter.contentEquals("show_profile_switch_error_message")){
								params.putString("show_profile_switch_error_message",switchValue);
						}else if(switchParameter.contentEquals("profile_switch_error_message")){
								params.putString("profile_switch_error_message",URLDecoder.decode(switchValue,"UTF-8"));
						}
					}catch (Exception e) {

						}

					}
					// When the link gives no show_profile_switch_error_message pair, it defaults
					// to "Y".
					if(!params.containsKey("show_profile_switch_error_message")) params.putString("show_profile_switch_error_message","Y");
				
					action.setType(ActionInstance.TYPE_SWITCH_PROFILE);
					action.setExtras(params);
				}
				if(parts[0].equalsIgnoreCase("locationpicker")){
					String cb;
					Double initLat = 0.0;
					Double initLon = 0.0;
					// cb is the text after the first "cb=" up to the next '&', or empty when the
					// query has no "cb=".
					if(parts[1].contains("cb=")){
						cb = parts[1].split("cb=")[1];
						if(cb.contains("&")){
							cb = cb.split("&")[0];
						}
					}else{
						cb = "";
					}
					if(parts[1].contains("initLat=")){
						String headerField = parts[1].split("initLat=")[1];
						try {
							if(headerField.contains("&")){
								headerField = headerField.split("&")[0];
								initLat = (Double.valueOf(Double.parseDouble(headerField)));
						} else {
								initLat = (Double.valueOf(Double.parseDouble(headerField)));
							}
						} catch (Exception e) {
							e.printStackTrace();
                        }
                    }
					if(parts[1].contains("initLon=")){
						String headerField = parts[1].split("initLon=")[1];
						try {
							if(headerField.contains("&")){
								headerField = headerField.split("&")[0];
								initLon = (Double.valueOf(Double.parseDouble(headerField))); 
						} else {
                                initLon = (Double.valueOf(Double.parseDouble(headerField)));
							}
						} catch (Exception e) {
							e.printStackTrace();
                        }
                    }
					Bundle params = new Bundle();
					params.putString(LocationPicker.TAG_EXTRA_PARAMS, cb);
					// Initial coordinates are passed only when both parse to non-zero values. A
					// point with a latitude or longitude of exactly 0.0 is therefore dropped, and
					// the picker gets no start position.
					if(initLat!= 0.0 && initLon!=0.0){
						params.putDouble(LocationPicker.TAG_EXTRA_LOCATION_LAT, initLat);
						params.putDouble(LocationPicker.TAG_EXTRA_LOCATION_LNG, initLon);
					}
					params.putBoolean("forresult", true);
					if(parts[1] !=null){
						BundleHelper.applyAction(action,ActionInstance.TYPE_FRAGMENT, 36, params);
					}
				}
				if(parts[0].equalsIgnoreCase(ActionBroker.BASE_OPTION_IMAGEPICKER)){
					// This throws when the query has no "cb=", so image picker links must carry
					// one.
					String cb = parts[1].split("cb=")[1];
					Bundle params = new Bundle();
					String[] split= parts[1].split("&");
					// Keys are matched by case-sensitive substring, so "thumbWidth=" stays apart
					// from "width=" only because of its capital W. Each value is stored under an
					// underscore-prefixed extra key for dialog code 1.
					for (String s:split){
						if(s.contains("cb=")) params.putString("_cb", s.replace("cb=",""));
						if(s.contains("width=")) params.putString("_width", s.replace("width=",""));
						if(s.contains("height=")) params.putString("_height", s.replace("height=",""));
						if(s.contains("format=")) params.putString("_format", s.replace("format=",""));
						if(s.contains("quality=")) params.putString("_quality", s.replace("quality=",""));
						if(s.contains("camera=")) params.putString("_camera", s.replace("camera=",""));
						if(s.contains("save=")) params.putString("_save", s.replace("save=",""));
						if(s.contains("sizing=")) params.putString("_sizing", s.replace("sizing=",""));
						if(s.contains("overlay=")) params.putString("_overlay", s.replace("overlay=",""));
						if(s.contains("thumbWidth=")) params.putString("_thumb_width", s.replace("thumbWidth=",""));
						if(s.contains("thumbHeight")) params.putString("_thumb_height", s.replace("thumbHeight=",""));
						if(s.contains("thumbFormat=")) params.putString("_thumb_format", s.replace("thumbFormat=",""));
						if(s.contains("thumbQuality")) params.putString("_thumb_quality", s.replace("thumbQuality=",""));
						if(s.contains("thumbSizing=")) params.putString("_thumb_sizing", s.replace("thumbSizing=",""));
					}
					BundleHelper.applyAction(action, ActionInstance.TYPE_DIALOG, 1, params);
				}

				if(parts[0].equalsIgnoreCase("oAuthToken")){
					// As with the image picker, a query without "cb=" throws here. The result has
					// extras but no action object.
					String cb = parts[1].split("cb=")[1];
					Bundle params = new Bundle();
					String[] split= parts[1].split("&");
					for (String s:split){
						if(s.contains("cb=")) params.putString("_callback", s.replace("cb=",""));
						if(s.contains("refresh=")) params.putString("_refresh", s.replace("refresh=",""));
						if(s.contains("allowrenew=")) params.putString("_allowrenew", s.replace("allowrenew=",""));
						if(s.contains("authID=")) params.putString("_authid", s.replace("authID=",""));
						if(s.contains("profileGroupID=")) params.putString("_pgid", s.replace("profileGroupID=",""));
						if(s.contains("serviceName=")) params.putString("_sname", s.replace("serviceName=",""));
					}
					action.setType(ActionInstance.TYPE_REQUEST_OAUTH);
					action.setExtras(params);
				}
				
				//				campusm://launchapp?app_name=APP_NAME&android_app_url=APP_URL&android_store_url=STORE_URL&prompt=PROMPT
				if(parts[0].equalsIgnoreCase("launchapp")){
					Bundle params = new Bundle();
					try {
						// Every value is URL-decoded. The store URL's "id" query parameter, when
						// present, becomes android_package_name. Any failure is logged and leaves
						// the instance untyped.
						String[] split = parts[1].split("&");
						for (String s : split) {

							if (s.contains("app_name")) params.putString("app_name", URLDecoder.decode(s.replace("app_name=", ""), "UTF-8"));
							if (s.contains("android_app_url")) params.putString("android_app_url", URLDecoder.decode(s.replace("android_app_url=", ""), "UTF-8"));
							if (s.contains("android_store_url")) {
								String url2 = s.replace("android_store_url=", "");
								params.putString("android_store_url", URLDecoder.decode(url2, "UTF-8"));
								if (url2 != null && !url2.isEmpty()) {
									Uri urlToUse = Uri.parse(URLDecoder.decode(url2, "UTF-8"));
									if (urlToUse.getQueryParameter("id") != null) {
										params.putString("android_package_name", urlToUse.getQueryParameter("id"));
									}
								}
							}
							if (s.contains("prompt")) params.putString("prompt", URLDecoder.decode(s.replace("prompt=", ""), "UTF-8"));
						}
						action.setType(ActionInstance.TYPE_LAUNCH_APP);
						action.setAction(43);
						action.setExtras(params);
					}catch(Exception e){
						Dbg.d("Error getting launchapp details",e.toString());
					}
				}
				//				campusm://attendanceRequest?cb=FUNCTION_NAME
				if(parts[0].equalsIgnoreCase("attendanceRequest")){
					Bundle params = new Bundle();
					try {
						// cb is everything after "cb=", including any later pairs. For example,
						// "cb=f&x=1" gives "f&x=1". A missing cb is caught and leaves the default
						// instance.
						String cb = parts[1].split("cb=")[1];
						action.setType(ActionInstance.TYPE_REQUEST_ATTENDANCE);
						params.putString("callback", cb);
						action.setExtras(params);
					}catch(Exception ex){
						//cb details invalid
					}
				}



				//				campusm://requestServiceStatus?cb=FUNCTION_NAME
				if(parts[0].equalsIgnoreCase("requestServiceStatus")){
					Bundle params = new Bundle();
					try {
						// Same rule as attendanceRequest: the callback is the rest of the query
						// after "cb=", and a failure leaves the instance untyped.
						String cb = parts[1].split("cb=")[1];
						action.setType(ActionInstance.TYPE_REQUEST_SERVICE_STATUE);
						params.putString("callback", cb);
						action.setExtras(params);
					}catch (Exception e){//cb details invalid
					}
				}

				//				campusm://addressPicker?cb=FUNCTION_NAME
				if(parts[0].equalsIgnoreCase("addressPicker")){
					// Needs "cb=" in the query. The callback, the rest of the query after it, is
					// passed as the picker's extra for dialog code 0.
					String cb = parts[1].split("cb=")[1];
					Bundle params = new Bundle();
					params.putString(LocationPicker.TAG_EXTRA_PARAMS, cb);
					if(parts[1] !=null){
						BundleHelper.applyAction(action, ActionInstance.TYPE_DIALOG, 0, params);
					}
				}

				//				campusm://storedAddress?cb=FUNCTION_NAME
				if(parts[0].equalsIgnoreCase("storedAddress")){
					String cb = parts[1].split("cb=")[1];
					Bundle params = new Bundle();
					params.putString(LocationPicker.TAG_EXTRA_PARAMS, cb);
					if(parts[1] !=null){
						action.setType(ActionInstance.TYPE_WEBINJECT);
						action.setExtras(params);
					}
				}

				//				campusm://requestBeacons?cb=FUNCTION_NAME
				if(parts[0].equalsIgnoreCase("requestBeacons")){
					// Pairs go into a map, so a repeated key keeps its last value, and pieces
					// without '=' are dropped. typeBeacon marks this web-inject request apart from
					// the location and QR-scan kinds below.
					String beacon[] = parts[1].split("&");
					HashMap<String,String> mp = new HashMap<String,String>(); //To hold values
					for (String s:beacon){
						try{
							mp.put(s.split("=")[0],s.split("=")[1]);
						}catch(Exception e){
							//set empty
						}
					}
					Bundle params = new Bundle();
					params.putBoolean("typeBeacon",true);
					if(mp.containsKey("cb")) params.putString("cb", mp.get("cb"));
					if(mp.containsKey("includePos")) params.putString("includePos", mp.get("includePos"));
					if(parts[1] !=null){
						action.setType(ActionInstance.TYPE_WEBINJECT);
						action.setExtras(params);
					}
				}


				//				campusm://requestLocation?cb=FUNCTION_NAME [&maxAge=MILLISECONDS&requiredAccuracy=METRES&timeout=MILLISECONDS]
				if(parts[0].equalsIgnoreCase("requestLocation")){
					// maxAge, requiredAccuracy and timeout are passed as raw strings, and each is
					// included only when present.
					String beacon[] = parts[1].split("&");
					HashMap<String,String> mp = new HashMap<String,String>(); //To hold values
					for (String s:beacon){
						try{
							mp.put(s.split("=")[0],s.split("=")[1]);
						}catch(Exception e){
							//set empty
						}
					}
					Bundle params = new Bundle();
					params.putBoolean("typeLocation",true);
					if(mp.containsKey("cb")) params.putString("cb", mp.get("cb"));
					if(mp.containsKey("maxAge")) params.putString("maxAge", mp.get("maxAge"));
					if(mp.containsKey("requiredAccuracy")) params.putString("requiredAccuracy", mp.get("requiredAccuracy"));
					if(mp.containsKey("timeout")) params.putString("timeout", mp.get("timeout"));
					if(parts[1] !=null){
						action.setType(ActionInstance.TYPE_WEBINJECT);
						action.setExtras(params);
					}

				}
                // campusm://scanqr?cb=CALLBACK_FUN
				if(parts[0].equalsIgnoreCase("scanqr")){
					String beacon[] = parts[1].split("&");
					HashMap<String,String> mp = new HashMap<String,String>(); //To hold values
					for (String s:beacon){
						try{
							mp.put(s.split("=")[0],s.split("=")[1]);
						}catch(Exception e){
							//set empty
							Dbg.d("ACTIONBROKER-QRCODE",e.toString());
						}
					}
					Bundle params = new Bundle();
					params.putBoolean("typeScanQR",true);
					if(mp.containsKey("cb")) params.putString("cb", mp.get("cb"));
					if(parts[1] !=null){
						action.setType(ActionInstance.TYPE_WEBINJECT);
						action.setExtras(params);
					}
				} 

				if(parts[0].equals("postURL")){
					// The target URL stays encoded as it appears. hideLoadingSpinner is always
					// put, as an empty string when absent. A browser action is made only when
					// _cm_url_ was present; otherwise the default instance is returned.
					tempObj = parts[1].split("&");
					String url1 = null;
					String postParams = "";
					String hideSpin="";
					String separator = "";
					for(int i =0;i<tempObj.length;i++){
						menuParams = tempObj[i].split("=");
						if(menuParams[0].equals("_cm_url_")){
							url1 =menuParams[1];
						}

						if(menuParams[0].equals("_cm_hide_loading_spinner_")){
							hideSpin = menuParams[1];
						}						

						if (!menuParams[0].equals("_cm_url_") && !menuParams[0].equals("_cm_hide_loading_spinner_")){
							//construct extra params
							if (menuParams.length>1){
								postParams = postParams + separator + menuParams[0] + "=" + menuParams[1];
							}else{
								postParams = BundleHelper.joinPair(new StringBuilder(postParams).append(separator), menuParams[0], "=");
							}							

							separator = "&";
						}

					}

					Bundle params = new Bundle();						
					if(!"".equals(postParams))params.putString("post_params", postParams);
					if (hideSpin != null) params.putString("hideLoadingSpinner", hideSpin);
					if(url1!=null){
						action.setType(ActionInstance.TYPE_BROWSER);
						action.setAction(url1); 
						action.setExtras(params);
					}
				}

				if(parts[0].equals("openURL")){ 
					tempObj = parts[1].split("&");
					String ust = null;
					String typ = null;									
					String wv = null;
					String hideToolbar = null;
					String hideLoadingSpinner = null;					
					for(int i =0;i<tempObj.length;i++){
						menuParams = tempObj[i].split("=");
						// Pieces without a value are logged and skipped rather than failing the
						// whole link.
						if (menuParams.length < 2 ) {
							Dbg.e("ActionBroker","no second value passed in url Action. " + parts);
						} else {

							if(menuParams[0].equals("url")){
								ust =menuParams[1];
							}

							if(menuParams[0].equals("type")){
								typ =menuParams[1];
							}			

							if(menuParams[0].equals("noandroidtoolbar")){											
								hideToolbar = menuParams[1];
							}
							if(menuParams[0].equals("hideLoadingSpinner")){
								hideLoadingSpinner = menuParams[1];
							}
							if(menuParams[0].equals(SET_USE_WIDE_VIEW_PORT)){
								wv =menuParams[1];
							}
						}
					}	
					
					boolean smsUrl = false;
					// The decoded form is used only to test for an "sms:" prefix. The browser
					// branch keeps the URL as it was received.
					String linkUrl = ust != null ? URLDecoder.decode(ust) : "";
					if(linkUrl.startsWith("sms:")) smsUrl = true;

					// Given a url and no type, a link that is not sms opens in the browser. With
					// type "external", or for sms, it becomes an intent: ACTION_SENDTO for sms and
					// ACTION_VIEW otherwise. Any other type leaves the instance untyped.
					if (ust != null && typ == null && !smsUrl){
						Bundle params = new Bundle();
						params.putString(SET_USE_WIDE_VIEW_PORT,wv);
						action.setExtras(params);
						action.setType(ActionInstance.TYPE_BROWSER);
						action.setAction(ust);
						
						if (hideToolbar != null || hideLoadingSpinner != null){
							// params2 is the same Bundle as params, so the toolbar and spinner
							// flags are added to the extras that are already set.
							Bundle params2 = params;
							if (hideToolbar != null) params2.putString("noAndroidToolbar", hideToolbar);
							if (hideLoadingSpinner != null) params2.putString("hideLoadingSpinner", hideLoadingSpinner);
							action.setExtras(params2);
						}
					} else if((ust !=null &&
							typ != null && typ.equalsIgnoreCase("external")) || smsUrl){	
						if (ust.contains("%")){ //decode url if encoded
							ust = Browser.decodeURL(ust); 
						}

						String action2 = smsUrl ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW;
						Intent i = new Intent(action2);
						i.setData(Uri.parse(ust));						
						action.setType(ActionInstance.TYPE_INTENT);
						action.setAction(i);
					}
				}


				//				campusm://update?type=app
				if(parts[0].equals("update")){
					tempObj = parts[1].split("=");
					if(tempObj[0].equals("type")){
						String type = tempObj[1];
					}
				}

				if(parts[0].equals("uniloc")){
					try {
						// splitQuery re-parses the whole URL and returns URL-decoded values. A
						// position code matching a stored row opens code 22, and a locCode and
						// mapCode pair whose category exists opens code 21, replacing the code 22
						// result when both are given.
						Map<String,String> params = splitQuery(url);

						if (params.containsKey("posCode"))
						{
							String posCode = URLDecoder.decode(params.get("posCode"),"UTF-8");

							HashMap locData = app.dh.getLocFromPosCode(posCode, app.profileId);
							if (locData != null) {
								app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE,"Locations");
								app.linkItem = locData;
								Bundle bLoc = new Bundle();		
								bLoc.putString("mapCode", (String)locData.get("mapCode"));	
								bLoc.putString("posCode", (String)locData.get("posCode"));								
								action.setType(ActionInstance.TYPE_FRAGMENT);
								action.setAction(22);
								action.setExtras(bLoc);
							}
						}
						if (params.containsKey("locCode") && params.containsKey("mapCode"))
						{
							boolean categoryExists = app.dh.doesCategoryExist(params.get("mapCode"),params.get("locCode"), app.profileId);
							if(categoryExists) {
								Bundle pLoc = new Bundle();
								pLoc.putString("code", params.get("locCode"));
								pLoc.putString("mapCode", params.get("mapCode"));
								action.setType(ActionInstance.TYPE_FRAGMENT);
								action.setAction(21);
								action.setExtras(pLoc);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				//PARSE RESOURCE URL
				//url=campusm://resource?id=4658
				//campusm://resource?id=dadeb0cce10bf5ae10d31e4fb6e85470
				if(parts[0].equals("resource")){

					// Expects a single "id=value" pair. Double quotes are stripped, so for example
					// a quoted "12" becomes 12.
					resourceParams = parts[1].split("=");

					if(resourceParams[0].equals("id")){
						String id = resourceParams[1];
						id = id.replaceAll("\"","");
						boolean validRecordId = true;
						try {
							Integer.parseInt(id);
						} catch (Exception e) {
							validRecordId = false;
						}
						if (validRecordId){
							// A numeric id is matched against app.currentResources by "id". The
							// URL of each match is rebuilt through the multi-argument URI
							// constructor, which percent-encodes illegal characters (for example,
							// a space becomes %20). It is then downloaded and opened, or opened
							// from cache.
							for (int i=0;i<app.currentResources.size();i++){
								HashMap h = (HashMap)app.currentResources.get(i);
								if (((String)h.get("id")).equals(id)){
									String path = (String)h.get("url");
									URL url1 =null;
									try {
										url1 = new URL(path);
										URI uri1 =new URI(url1.getProtocol(), url1.getUserInfo(), url1.getHost(), url1.getPort(), url1.getPath(), url1.getQuery(), url1.getRef());		
										url1 = uri1.toURL();
										if(!app.hasResourceDownloaded(url1.toString())){
											NetworkHelper.downloadAndOpenFileWithURL(url1.toString(), activity);
										}		
										else{
											String filePath = app.getResourceCachPath(url1.toString());
											openFileWithViewer(filePath);
										}	
									} catch (URISyntaxException e) {
										e.printStackTrace();
									} catch (MalformedURLException e) {
										e.printStackTrace();
									}
								}
							}
						}else{ 
							//Not a valid recordId so just try to fetch the file using general file storage manager
							FileManager fm = new FileManager(activity);
							FileData fileData =  fm.getFile(id);

							if (fileData != null){ 
								openFileWithViewer(fileData.getCachePath());
							}else{
								Bundle params = new Bundle();
								params.putString("path", id);
								action.setType(ActionInstance.TYPE_FRAGMENT);
								action.setAction(25);
								action.setExtras(params);
							}
						}
					}
				}
				if(parts[0].equals("alerts")){
					resourceParams = parts[1].split("=");
					Bundle params = new Bundle();
					// selectIndex must be an integer, since it is parsed with Integer.parseInt.
					// Here selectedAlert is an int extra for code 15, whereas doAction stores it
					// as a String for code 14.
					if(resourceParams[0].equals("selectIndex")){
						params.putInt("selectedAlert", Integer.parseInt(resourceParams[1]));
					}
					if(resourceParams[0].equals("selectCode")){
						params.putString("selectedCode", resourceParams[1]);				
					}					
					BundleHelper.applyAction(action, ActionInstance.TYPE_FRAGMENT, 15, params);
				}

				//					campusm://message?type=warning&message=Invalid%20profile&setState=preview

				//			  	campusm://message?type=ready

    			if(parts[0].equals("message")){
    				// Every key=value pair is copied raw into the extras. For example,
    				// "type=ready" gives {type: ready}. Pieces without a value are dropped.
    				tempObj = parts[1].split("&");
    				Bundle params = new Bundle();
					for(int i =0;i<tempObj.length;i++){
						menuParams = tempObj[i].split("=");
						if(menuParams.length > 1){
							params.putString(menuParams[0], menuParams[1]);
						}	
					}
					action.setType(ActionInstance.TYPE_MESSAGE);
					action.setExtras(params);
    			}
    			
    			if(parts[0].equals("request")){	
    				tempObj = parts[1].split("&"); 
    				Bundle params = new Bundle();
					for(int i =0;i<tempObj.length;i++){
						menuParams = tempObj[i].split("=");
						if(menuParams.length > 1){
							params.putString(menuParams[0], menuParams[1]);
						}	
					}
					action.setType(ActionInstance.TYPE_REQUEST);
					action.setExtras(params);
    			}
				if(parts[0].equals("filestore")){
					// The file-store link is handled immediately, and the returned instance keeps
					// its default state.
					handleFileStore(url);
				}
				// Expects "productscreen/<product>/<screen>" with an optional fourth instance-id
				// segment. The optional "page" query value is joined to the built URL with '#'.
				String[] screenAction = parts[0].split("/"); //for attendance mgt
				if(screenAction[0].equals("productscreen") ){				
					Bundle params = new Bundle();
					if(parts.length > 1 && Arrays.asList(parts[1].split("&")).contains("altUserAgent=true")) 
						params.putBoolean("altUserAgent",true);						
					if(!screenAction[1].equals("")){     //productName
						String queryParam = Uri.parse(url).getQueryParameter("page");						
						// The attendance product always opens code 56. A screen name that is
						// neither the student nor the lecturer name leaves the base URL empty and
						// sets no screenType.
						if(screenAction[1].equals(app.getString(R.string.productNameForAttendance))){						
							String url1="";
							if(!screenAction[2].equals("")){    //attendance screen name
								if(screenAction[2].equals("attendance-student")){
									url1 = app.startupData.get("webHost")+"/"+
											app.getResources().getString(R.string.campusmUrlSchemeForProductScreens) + "/" +
											AttendanceConfigurationParameters.attendanceProductName + "/" + 
											AttendanceConfigurationParameters.attendanceScreenNameForStudent;	
									 params.putString("screenType", AttendanceV2Fragment.EXTRA_SCREEN_TYPE_STUDENT);
								} else if (screenAction[2].equals("attendance-lecturer")){
									url1 = app.startupData.get("webHost")+"/"+
											app.getResources().getString(R.string.campusmUrlSchemeForProductScreens) + "/" +
											AttendanceConfigurationParameters.attendanceProductName + "/" + 
											AttendanceConfigurationParameters.attendanceScreenNameForLecturer;
									 params.putString("screenType", AttendanceV2Fragment.EXTRA_SCREEN_TYPE_LECTURER);
								}
									
								params.putString("atmUrl", queryParam!=null?BundleHelper.join(url1, "#", queryParam):url1);
								action.setAction(56);
								action.setType(ActionInstance.TYPE_FRAGMENT);
								action.setExtras(params);
							}
							return action;
						}else{
							if(!screenAction[2].equals("")){
								String url1="";
								if(screenAction[1]!=null && screenAction[2]!=null){  //check for productname & screename
									url1 = app.startupData.get("webHost")+"/"+
											app.getResources().getString(R.string.campusmUrlSchemeForProductScreens) + "/" +
											screenAction[1] + "/" +screenAction[2];
								}
								// With a fourth segment, the instance id is passed on, and a PI
								// link adds a recent for the menu entry whose productInstanceID
								// matches.
								if(screenAction.length == 4){ //check for instance id
									if(screenAction[3]!=null){
										params.putString("productInstanceId", screenAction[3]);
										int pos = findMenuIndexByProductInstanceId(screenAction[3]);
										if (isPI) {												
											if (pos >= 0) {
												addToRecents(screenAction[3],pos);
											}
										}
									}else{
										params.putString("productInstanceId", "-1");										
									}									
								}
								params.putString("productUrl", queryParam!=null?BundleHelper.join(url1, "#", queryParam):url1);
								params.putString("productName", screenAction[1]);
								action.setAction(57);
								action.setType(ActionInstance.TYPE_FRAGMENT);
								action.setExtras(params);
							}
							return action;
						}
					}
				}		
			}
			return action;
		}
		return null;
	}
	public static Map<String, String> splitQuery(String url) throws UnsupportedEncodingException {
		// The scheme is rewritten to http so that HttpUrl can parse the URL. Keys and values are
		// URL-decoded. A LinkedHashMap keeps the first position of a repeated key but its last
		// value. Every pair must contain '=', since the index of '=' is used unchecked.
		String urlT = url.replace("campusm","http");
		HttpUrl httpUrl =HttpUrl.parse(urlT);

		URL urlT2 = httpUrl.url();
		String query = urlT2.getQuery();
	    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    String[] pairs = query.split("&");


	    for (String pair : pairs) {
	        int idx = pair.indexOf("=");
	        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
	    }
	    return query_pairs;
	}

	/**
	 * Returns the first menu entry whose productInstanceID equals the id, or -1 for a null id.
	 */
	private int findMenuIndexByProductInstanceId(String aProductId){
		if (aProductId == null) return -1;
		for (int i=0;i < menuItems.size();i++) {
			HashMap mi = (HashMap)menuItems.get(i);
			if (mi != null && mi.containsKey("productInstanceID") && aProductId.equals(((String)mi.get("productInstanceID")))) {
				return i;
			}
		}
		return -1;
	}



    /**
     * The extension is the text after the last '.', lowercased. For example, "/c/a.PDF" looks up
     * "pdf" in MIME_TABELE, and an unknown extension falls back to "application/<ext>". The file
     * is shared through the FileProvider authority, the package name plus ".provider", with read
     * permission granted.
     */
    final void openFileWithViewer(String filePath){

        File targetFile =  new File(filePath);

        if(targetFile.exists()){

            String TypeString = filePath.substring(filePath.lastIndexOf('.') + 1, filePath.length());

            Uri targetUri =  FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName() + ".provider", targetFile);

            Intent openfileintent = new Intent(Intent.ACTION_VIEW);
            String mime = FileManager.MIME_TABELE.get(TypeString.toLowerCase(Locale.UK));
            if(mime!=null){
                openfileintent.setDataAndType(targetUri, mime);
            }else {
                openfileintent.setDataAndType(targetUri, "application/" + TypeString.toLowerCase(Locale.UK));
            }
            openfileintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        	try{
                // The go-home listener is removed before the viewer starts. When no app handles
                // the type, an error dialog is shown instead. A missing file gets its own error
                // dialog.
                app.removeGoHomeListener();
        		activity.startActivity(openfileintent);
        	}catch (ActivityNotFoundException cme){

                displayErrorDialogWithMessage(activity, DataHelper.getDatabaseString(activity.getString(R.string.lp_Error)), DataHelper.getDatabaseString(activity.getString(R.string.lp_cannot_find_app_to_open_file_type)));
        	}
        }else{
            displayErrorDialogWithMessage(activity, DataHelper.getDatabaseString(activity.getString(R.string.lp_Error)), DataHelper.getDatabaseString(activity.getString(R.string.lp_cannot_find_download_file)));
        }
    }
	

	private void handleFileStore(final String url){

		try{
			params = new HashMap();
			// Skips 20 characters: the 10-character scheme prefix, the 9 characters of
			// "filestore", and '?'. Only pairs with exactly one '=' are kept, decoded.
			String aUrl = url.substring(20);

			String[] parts = aUrl.split("&");
			for( String q : parts ){
			    String[] kv = q.split("=");
			    if( kv.length == 2 ){
			    	String key=URLDecoder.decode(kv[0], "UTF-8");
			    	String val=URLDecoder.decode(kv[1], "UTF-8");
			        params.put(key,val);

			    }
			}

			// path is required, and its text after the last '.' becomes extName, which the
			// download task uses for the cache file name.
			String path = (String)params.get("path");
			int stExt = path.lastIndexOf(".");
			String extName=path.substring(stExt+1, path.length());

			
			params.put("extName", extName);
			//Check if file has been downloaded already before we continue 
			//if so we open confirmation dialog to inform user file already downloaded
			if (!isFileHsDownloaded(path)){
				final String url2 = (String)params.get("url");
				startDownloadFile(url2);
			}else{
				//file has been downloaded already so we need to display dialog to user
				String desc = (String)params.get("desc");
				String path2 = (String)params.get("path");

				int st = path2.lastIndexOf("/");

				String fldr =path2.substring(1);

				String [] folders = fldr.split("/");

				String [] ds = null;
				if (desc !=null){
					ds =desc.substring(3).split("[|/|]");
				}
				if (ds != null){

					ArrayList<String> dsList = new ArrayList<String>();
					for (String s : ds){
						if (s.trim().length()>0){
							dsList.add(s.trim());
						}
					}

					ds = new String[dsList.size()];
					dsList.toArray(ds);
				}

				boolean useFolders =(ds == null || folders.length != ds.length);

				String root = "/root";
				if (useFolders){
					for (int i=0;i<folders.length-1;i++){
						root = root+"/"+folders[i];					
					}
				}else {
					for (int i=0;i<ds.length-1;i++){
						root = root+"/"+ds[i];					
					}
				}

				String path_s = root+"/"+path2.substring(st+1,path2.length());
				FileData fileData=app.getFileManager().getFileDataByPath(path_s);

				errorDialog = new AlertDialog.Builder(activity)
				.setMessage(DataHelper.getDatabaseString(activity.getString(R.string.lp_fileDownloaded_downloadAgain)))
				.setTitle(DataHelper.getDatabaseString(activity.getString(R.string.lp_information)))
				.setPositiveButton("Yes",new DialogButtonListener(this, 0))
				.setNegativeButton("No", new FileActionClickListener(this, fileData))
				.show();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}




	/**
	 * Downloads only when storage permission is held. Otherwise PermissionsHelper takes the
	 * callback, and unless the "_shouldCheckStorage" preference is set, a dialog offers settings
	 * (listener code 2) or cancel (code 1). The cache directory is created before the task runs.
	 */
	public void startDownloadFile(final String url2){
		// Check for storage permission and request as required here
		StoragePermissionCallback storagePermissionCallback = new StoragePermissionCallback(this, url2);
		if (!PermissionsHelper.checkPermissions(
				activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				"_shouldCheckStorage",
				activity.getString(R.string.file_default_permission_rationale),
				storagePermissionCallback)) {
			// No permission, display an alert if they don't selected the no security check, otherwise this has already been actioned...
			if (!SharedPreferencesHelper.getBoolean(activity, "_shouldCheckStorage"))
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.permission_denied))
						.setMessage(activity.getString(R.string.permissions_file_failure))
						.setPositiveButton(activity.getString(R.string.permissions_settings), new DialogButtonListener(this, 2))
						.setNegativeButton(activity.getString(R.string.generic_cancel), new DialogButtonListener(this, 1)).show();
			return;
		}
		// Permission, now handle the download
		File cacheDir = Utils.GetFileCacheDir(activity,"cmCacheFileDir");
		if(!cacheDir.exists())cacheDir.mkdirs();
		new DownloadFileTask().execute(new String[]{url2});
	}

	/**
	 * Downloads one URL into the file cache, shows a spinner and then a progress bar, and on
	 * success registers the file under /root and opens it. It reads extName, path, desc and
	 * modified from the outer params map.
	 */
	public class DownloadFileTask extends AsyncTask<String, Integer, Boolean> {
		private FileData fileData =new FileData();

		boolean progressShown =false;
		ProgressDialog progressDialog;
		String cachePath=null;

		@Override protected void onPreExecute(){
			super.onPreExecute();

				File cacheDir = Utils.GetFileCacheDir(activity,"cmCacheFileDir");
				if(!cacheDir.exists())cacheDir.mkdirs();
				// cachePath starts as the directory and becomes the full file path once
				// doInBackground names the file.
				cachePath=cacheDir.getAbsolutePath();
				progressDialog = new ProgressDialog(activity);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(DataHelper.getDatabaseString(activity.getString(R.string.lp_downloading)));
				progressDialog.show();

		}

		@Override
		protected Boolean doInBackground(String... strUrl) {
			try {
				HttpURLConnection urlConnection = HttpClientGenerator.getHttpURLConnection(strUrl[0],"GET");
				// getContentLength gives -1 when the server sends no length. The percentage then
				// comes out negative, so onProgressUpdate never switches to the bar. A length of 0
				// skips writing entirely.
				float fileSize = urlConnection.getContentLength();
				fileData.setFileSize((long)fileSize);
				InputStream input;
				if (fileSize!= 0){
					input = HttpClientGenerator.openConnectionCheckRedirects(urlConnection);
					float downloadFileSize = 0;
					int bufferLength = 0;
					byte[] buffer = new byte[1024 * 1024];
					String extensionName = (String)params.get("extName");

					File baseDir = new File(cachePath);
					// Each download gets a new name from the current time and the extension, so
					// earlier copies are not overwritten.
					cachePath=cachePath + "/campusm_file_" + System.currentTimeMillis() + "." + extensionName;
					File outFile = new File(cachePath);
					// The canonical output path must lie inside the cache directory. An extension
					// containing "../", for example, resolves outside it, and the IOException ends
					// the task with false.
					if (!outFile.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
						input.close();
						throw new IOException("File path outside cache directory: " + cachePath);
					}
					BufferedOutputStream fileOutput = new BufferedOutputStream(new FileOutputStream(outFile));
					while((bufferLength = input.read(buffer)) > 0 ) {
						fileOutput.write(buffer, 0, bufferLength);
						downloadFileSize += bufferLength;
						// Percent is rounded from the bytes so far over the content length. For
						// example, 512 KiB of 2048 KiB gives 25.
						publishProgress(Math.round ((downloadFileSize / fileSize) * 100));
					}
					fileOutput.flush();
					fileOutput.close();
					input.close();

				}
			} catch (Exception e) {
				e.printStackTrace();
				// The dialog is dismissed here as well as in onPostExecute, and both calls swallow
				// errors, so the second dismissal is harmless.
				if (progressDialog != null){
					try {
						progressDialog.dismiss();			
					} catch (Exception ee) {}
				}
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result){
			if (progressDialog != null){
				try {
					progressDialog.dismiss();			
				} catch (Exception e) {}
			}
			if (result){
				this.fileData.setCachePath(cachePath);
				this.fileData.setFileIcon((String)params.get("extName")+".png");
				// modified is read as seconds and converted to milliseconds. For example, "60"
				// becomes 60000. Without it the current time is used.
				if(params.get("modified")==null){
					this.fileData.setFileMadifyTime(System.currentTimeMillis());
				}else {
					String mo = (String)params.get("modified");
					this.fileData.setFileMadifyTime(Long.parseLong(mo)*1000);
				}
				String path = (String)params.get("path");
				String desc = (String)params.get("desc");
				int st = path.lastIndexOf("/");

				String fldr =path.substring(1);

				String [] folders = fldr.split("/");

				String [] ds = null;
				if (desc !=null){
					ds =desc.substring(3).split("[|/|]");
				}
				if (ds != null){
					ArrayList<String> dsList = new ArrayList<String>();
					for (String s : ds){
						if (s.trim().length()>0){
							dsList.add(s.trim());
						}
					}

					ds = new String[dsList.size()];
					dsList.toArray(ds);
				}

				boolean useFolders =(ds == null || folders.length != ds.length);

				String root = "/root";
				// Creates each folder under /root in turn, passing the previous one as parent. For
				// path "/a/b/f.pdf", "/root/a" is created under "/root" and "/root/a/b" under
				// "/root/a", and the file is stored as "/root/a/b/f.pdf".
				if (useFolders){
					for (int i=0;i<folders.length-1;i++){
						String path_s = root+"/"+folders[i];
						app.getFileManager().createFolder(path_s, root, true);
						root = path_s;
					}
				}else {
					for (int i=0;i<ds.length-1;i++){
						String path_s = root+"/"+ds[i];
						app.getFileManager().createFolder(path_s, root, true);
						root = path_s;
					}
				}

				String fileName = path.substring(st+1,path.length());

				this.fileData.setFileName(fileName);
				this.fileData.setPath(root+"/"+fileName);
				this.fileData.setPermission(0);

				// The recorded size comes from the content length. When that was 0 or -1, the
				// written file's length is used instead.
				if (this.fileData.getFileSize()<=0){
					File tempFile = new File(this.fileData.getCachePath());
					this.fileData.setFileSize(tempFile.length());
				}
				app.getFileManager().insertFileDataToFileManager(this.fileData,root);
				openFileWithViewer(this.fileData.getCachePath());
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress){
			// The first positive percentage replaces the spinner with a 0 to 100 horizontal bar,
			// once per task.
			if(progress[0]>0){
				if(!progressShown){
					progressDialog.dismiss();
					progressDialog = new ProgressDialog(activity);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

					progressDialog.setMessage(DataHelper.getDatabaseString(activity.getString(R.string.lp_downloading)));
					progressDialog.setMax(100);
					progressDialog.show();
					progressShown=true;
				}
				if(progressShown){
					progressDialog.setProgress(progress[0]);
				}
			}
			if (progressDialog != null){
				progressDialog.setProgress(progress[0]);
			}
		}
	}
}
