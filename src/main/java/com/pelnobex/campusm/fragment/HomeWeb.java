/*
 * Shows the home screen as a WebView page and connects that page to native app data and
 * navigation. onCreateView configures the WebView and loads the portal page. It then registers
 * broadcast receivers and download observers and acts on any launch arguments. The page answers
 * through named JavaScript callbacks; sendDataToWebview pushes one JSON state object into them,
 * and sendAttendanceUpdate and sendServicesUpdate push smaller typed updates. Taps and action
 * bundles go through openMenuItem, handleActionBundle and onClick, which turn menu codes into
 * FragmentHolder.navigate destinations, intents or file downloads, all indexing into menuItems as
 * refilled by refreshMenu. Bluetooth and check-in receivers live from onCreateView to
 * onDestroyView, the attendance receiver and personalisation observer from onResume to onPause,
 * and the download observers until onDestroy.
 */
package com.pelnobex.campusm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.DialogKeyListener;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.StaffsEnterStudentDetails;
import com.pelnobex.campusm.attendanceV2.Database.AttendanceV2DataHelper;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.calendar.CalendarItemV2;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.iaap.ProductsDataHelper;
import com.pelnobex.campusm.iaap.ProductsDataModel;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.recent.RecentMenuItem;
import com.pelnobex.campusm.startup.PersonalizationConfigManager;
import com.pelnobex.campusm.startup.PersonalizationConfigObserver;
import com.pelnobex.campusm.util.CodeHelpers;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.RateUsManager;
import com.pelnobex.campusm.util.Utils;
import com.pelnobex.campusm.util.tileComponents.TileComponentDataHelper;
import com.pelnobex.campusm.util.timetable.data.TTDataRange;
import com.pelnobex.campusm.util.timetable.data.TTDataSelector;
import com.pelnobex.campusm.util.timetable.main.CalendarCache;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;
import com.pelnobex.campusm.util.timetable.util.TTCalendarUtilKt;

import helpers.BundleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWeb extends Fragment implements Observer, PersonalizationConfigObserver {

    /**
     * Local broadcast action that checkinReceiver listens for; it is registered through
     * LocalBroadcastManager in onCreateView and unregistered in onDestroyView.
     */
    public  static final String EVENT_CHECK_IN               = "_checkinChange";
    public  static final String TAG_BACKBACK                 = "callback";
    /**
     * Boolean extra that onResume puts on its attendance broadcast (always set to true there) when
     * ATM2 is enabled.
     */
    public  static final String EXTRA_SEND_ATM2_DATA         = "sendATM2Data";
    /**
     * Used twice in this class: as the filter for attendanceReceiver in onResume and as the action
     * of the broadcast onResume then sends, so both sides must keep this exact string.
     */
    public  static final String ACTION_SEND_ATTENDANCEV2_DATA_TO_HOME_SCREEN = "com.pelnobex.campusm.SEND_ATTENDANCEV2_DATA_TO_HOME_SCREEN";

    // Web view
    WebView              webView;

    // Application context
    cmApp                application;

    // Action broker
    ActionBroker         actionBroker;

    protected static Bitmap screenShotForSharing;

    /**
     * Absolute path of the app cache directory, filled in onCreateView; clearCacheDirectory reads
     * it, so it only points at the cache once the view has been created.
     */
    private String cacheDirectory = "";

    /**
     * JavaScript function names for the typed updates; sendAttendanceUpdate and sendServicesUpdate
     * do nothing while their name is null or empty.
     */
    String attendanceCallback = "";
    String servicesCallback   = "";

    private View rootView;

    /**
     * Raw list of menu HashMaps refilled from application.menu by refreshMenu; positions coming
     * from taps, action bundles and the page are indices into this list.
     */
    private ArrayList menuItems;
    /**
     * Set after the rate-us dialog is shown once; because the instance is retained, it also
     * survives configuration changes, so the dialog appears at most once per fragment instance.
     */
    private boolean   rateUsShown     = false;
    private final RateUsDialog.RateDialogHost rateDialogHost = new RateDialogHostImpl(this);
    /**
     * All three receivers share HomeWebReceiver and differ only by the int passed in (0, 1, 2);
     * the bluetooth one is registered with the activity, check-in with LocalBroadcastManager,
     * attendance with the activity on each resume.
     */
    private final BroadcastReceiver           bluetoothReceiver   = new HomeWebReceiver(this, 0);
    private BroadcastReceiver                 checkinReceiver     = new HomeWebReceiver(this, 1);
    private BroadcastReceiver                 attendanceReceiver  = new HomeWebReceiver(this, 2);


    /**
     * Built once per fragment from rateDialogHost; maybeShowRateUs reuses this same instance every
     * time.
     */
    final RateUsDialog rateUsDialog = RateUsDialog.Companion.invoke(rateDialogHost);

    /**
     * Static, so every instance shares it and keeps the last value set; onCreateView replaces it
     * with webHost plus campusm/android, adding a slash only when webHost lacks a trailing one, so
     * exactly one slash separates them.
     */
    static String nativeBaseUrl = "http://portal.example/mobile/native";

    /**
     * Holders for dialogs; createConfirmDialog returns its dialog to the caller without storing it
     * in either field.
     */
    AlertDialog alertDialog     = null;
    AlertDialog confirmDialog   = null;


    /**
     * Answers a page request for stored credentials by calling the named callback with a JSON
     * object holding username and password. It acts only when startupData has webHost and the page
     * currently shown sits under that host. personId wins over service when both are given. Any
     * exception while building or sending is swallowed, so the page simply gets no call.
     */
    static void injectCredentials(HomeWeb hw, String callback, String personId, String service){
        if (hw.application.startupData.containsKey("webHost")){
            String webHost = hw.application.startupData.get("webHost");
            String currentUrl = hw.webView.getUrl();
            // The prefix test alone is not enough: with webHost host h and a page whose host is
            // h.x, startsWith passes but hasSameOrigin fails on the host comparison.
            if (currentUrl.startsWith(webHost) && hasSameOrigin(currentUrl, webHost)){
                // With neither a person id nor a service name nothing is looked up and the
                // callback is never invoked.
                if (personId != null || service != null){

                    HashMap<String, String> info = null;
                    if(personId != null) {
                        info = hw.application.getCredentialsForServiceWithUserId(personId, null);
                    } else {
                        info = hw.application.getCredentialsForService(service);
                    }

                    try {
                        JSONObject creds = new JSONObject();

                        if (info != null){
                            creds.put("username", info.get("username"));
                            creds.put("password", info.get("password"));
                        } else {
                            creds.put("username", "");
                            creds.put("password", "");
                        }

                        // The callback name is inserted into the javascript: URL unchanged and the
                        // credentials object follows as its only argument.
                        String impl_str = "javascript:"+callback+"(" + creds.toString() + ");";
                        // log only the callback, never the credentials
                        Dbg.v("HOMEWEB - CREDENTIALS", callback);
                        if(hw.webView!=null){
                            hw.webView.loadUrl(impl_str);
                        }
                    } catch (Exception ignored){

                    }
                }
            }
        }
    }

    /**
     * Compares scheme and host case-insensitively and ports exactly. Uri.getPort gives -1 when no
     * port is written, so a page on h:443 and a base of plain h give 443 against -1 and count as
     * different origins.
     */
    private static boolean hasSameOrigin(String url, String base) {
        Uri target = Uri.parse(url);
        Uri origin = Uri.parse(base);
        // A target without a host returns false at once; a null origin host makes equalsIgnoreCase
        // false as well.
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(origin.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(origin.getScheme())
                && target.getPort() == origin.getPort();
    }

    /**
     * Linear search for the first menu item whose menuRefCode equals the recent item's code and
     * whose desc equals its desc; returns -1 when none matches. openMenuItem stores menuRefCode as
     * the recent code, which is why those fields are compared. The non-short-circuit & evaluates
     * both comparisons every time.
     */
    static int indexOfMenuItem(HomeWeb hw, RecentMenuItem recentMenuItem){
        int retItem = -1;
        for (int i = 0 ; i < hw.menuItems.size(); i++){
            HashMap hm = (HashMap)hw.menuItems.get(i);
            String code = (String)hm.get("menuRefCode");
            String desc = (String)hm.get("desc");
            boolean t1 = recentMenuItem.getCode().equals(code);
            if (t1 & recentMenuItem.getDesc().equals(desc)){
                retItem = i;
                break;
            }
        }

        return retItem;
    }

    /**
     * Builds, but does not show, a non-cancelable alert with only a positive button whose label is
     * the lp_OK string passed through DataHelper.getDatabaseString; DialogKeyListener handles its
     * key events.
     */
    static AlertDialog createConfirmDialog(HomeWeb hw,String title, String message, DialogInterface.OnClickListener positiveClick){
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(hw.getActivity(),android.R.style.Theme_Material_Dialog_Alert);

        confirmDialogBuilder.setTitle(title).setMessage(message);
        confirmDialogBuilder.setPositiveButton(DataHelper.getDatabaseString(hw.getString(R.string.lp_OK)), positiveClick);
        confirmDialogBuilder.setCancelable(false);
        confirmDialogBuilder.setOnKeyListener(new DialogKeyListener());
        // create alert dialog
        return confirmDialogBuilder.create();

    }

    /**
     * Empties the recorded cache directory without recursion, using the list as a stack and always
     * working on its last element. For cache/a/b.txt: the stack [a]; deleting a fails because it
     * is not empty, so b.txt is pushed to give [a, b.txt]; b.txt is deleted and popped; a is
     * retried, deleted and popped. The cache directory itself is kept.
     */
    static void clearCacheDirectory(HomeWeb hw) {
        Dbg.v("STARTUPHELPER", hw.cacheDirectory);
        File cacheDirectory = new File(hw.cacheDirectory);
        if (cacheDirectory.isDirectory()) {
            try {
                ArrayList<File> files = new ArrayList<File>();
                for (File f : cacheDirectory.listFiles()) {
                    files.add(f);
                }
                // The loop ends only when every entry has been popped.
                while(files.size() > 0){
                    File currentFile = files.get(files.size()-1);
                    if(currentFile.isDirectory()){
                        if(!currentFile.delete()){
                            File[] insideFiles = currentFile.listFiles();
                            // A directory that could not be deleted stays on the stack under its
                            // children, so it is retried after they are gone.
                            if(insideFiles.length!=0){
                                for (File f : insideFiles) {
                                    files.add(f);
                                }
                            }
                        }else{
                            files.remove(files.size()-1);
                        }
                    }else{
                        // The file is popped whether or not deletion succeeded, so a file that
                        // cannot be deleted is left in place instead of being retried.
                        currentFile.delete();
                        files.remove(files.size()-1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same stack-based emptying as clearCacheDirectory, but static and given the path, so it can
     * run without a fragment instance.
     */
    public static void clearWebViewCache(String cacheLocation) {
        Dbg.v("STARTUPHELPER", cacheLocation);
        File cacheDirectory = new File(cacheLocation);
        if (cacheDirectory.isDirectory()) {
            try {
                ArrayList<File> files = new ArrayList<File>();
                for (File f : cacheDirectory.listFiles()) {
                    files.add(f);
                }
                while(files.size() > 0){
                    File currentFile = files.get(files.size()-1);
                    if(currentFile.isDirectory()){
                        if(!currentFile.delete()){
                            File[] insideFiles = currentFile.listFiles();
                            if(insideFiles.length!=0){
                                for (File f : insideFiles) {
                                    files.add(f);
                                }
                            }
                        }else{
                            files.remove(files.size()-1);
                        }
                    }else{
                        currentFile.delete();
                        files.remove(files.size()-1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //handle action bundles
    final void handleActionBundle(Bundle actionBundle){
        // Dispatches a launch or page action on its "action" string; actions not listed here are
        // ignored. action_desc serves as the title in the branches that show one.
        String action = actionBundle.getString("action");
        String actionDesc = actionBundle.getString("action_desc");


        // openurl: passes the URL and title to navigation destination 17.
        if ("openurl".equals(action)){
        	Bundle b = new Bundle();
        	
        	b.putString("url", actionBundle.getString("action_url"));
        	b.putString("title", actionDesc);
        	
        	((FragmentHolder) getActivity()).navigate(17, b);
            
        }else if ("menu".equals(action)){
            // The search matches action_menucode against each item's "code" field, not
            // menuRefCode. With no match menuIndx stays -1 and openMenuItem does nothing, because
            // it needs an index of zero or more and -1 as advertIndex skips the advert lookup.
            if (actionBundle.containsKey("action_menucode")){
                String actionCode = actionBundle.getString("action_menucode");
                int menuIndx = -1;
                for (int i = 0 ; i < menuItems.size(); i++){
                    HashMap hm = (HashMap)menuItems.get(i);
                    String code = (String)hm.get("code");
                    if (actionCode.equals(code)){
                        menuIndx = i;
                        break;
                    }
                }
                openMenuItem(menuIndx,-1);
            }
        }else if ("pocketguide".equals(action)){
            // A menu code opens the guide list at destination 6; otherwise a pocket-guide item
            // number is resolved to its first matching entry.
            if (actionBundle.containsKey("action_menucode")){
                Bundle b = BundleHelper.withString("title", actionDesc);
                b.putString("menuCode", actionBundle.getString("action_menucode"));
                ((FragmentHolder) getActivity()).navigate(6, b);
                
            }else if (actionBundle.containsKey("action_pg_code")){
                ArrayList a = application.dh.getPGItemsFromItemNo(actionBundle.getString("action_pg_code"), application.profileId);
                HashMap hm = null;
                // Only the first entry returned for the item number is used; an empty result falls
                // through to the menu-code fallback below.
                if (a.size() > 0){
                    hm = (HashMap)a.get(0);
                }
                if (hm != null){
                    String content;
                    content = application.dh.getContentForItemNo((String)hm.get("itemNo"), application.profileId);
                    // Stored HTML content wins; the entry's URL is used only when the content is
                    // null or empty.
                    if (content != null && !content.equals("")){
                        Bundle b = new Bundle();
                        b.putString("title", (String)hm.get("desc"));
                        b.putString("itemHTML", content);
                        b.putString("itemCSS", (String)hm.get("stylesheet"));
                        b.putString("itemNo", (String)hm.get("itemNo"));
                        ((FragmentHolder) getActivity()).navigate(7, b);
                        
                    }else{
                        String url = (String)hm.get("url");
                        // PDFs are matched in lower or upper case, but .mp3, .mp4 and .3gp only in
                        // lower case, so, for example, a .MP4 URL opens at destination 17 instead
                        // of a video viewer.
                        if(url.endsWith(".pdf") || url.endsWith(".PDF")){
                            Activity myActivity = getActivity(); // return activity

                            NetworkHelper.downloadAndOpenFileWithURL(url, myActivity);
                        }else{
                            if(url.endsWith(".mp3")){
                                application.removeGoHomeListener();
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(url), "audio/*");
                                startActivity(intent);
                            }else if(url.endsWith(".mp4") || url.endsWith(".3gp")){
                                application.removeGoHomeListener();
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(url), "video/*");
                                startActivity(intent);
                            }else{
                            	
                            	Bundle b = BundleHelper.withString("url", url);
                            	
                            	((FragmentHolder) getActivity()).navigate(17, b);
                            	
                            }
                        }
                    }
                }else{
                    // No guide entry matched, so the pocket-guide code is treated as a menu code
                    // and the guide list opens instead.
                    Bundle b = BundleHelper.withString("title", actionDesc);
                    b.putString("menuCode", actionBundle.getString("action_pg_code"));
                    ((FragmentHolder) getActivity()).navigate(6, b);
                    
                }

            }
        }else if ("loadaek".equals(action)){
            // loadaek: the toolbar code travels as "code"; serviceAccessId and extra_params are
            // added only when present, so the target sees them as absent rather than null.
            Bundle b = new Bundle();
            
            b.putString("code", actionBundle.getString("action_toolbar"));
            b.putString("desc", actionDesc);
            
            if (actionBundle.containsKey("action_sid")) {
            	b.putString("serviceAccessId", actionBundle.getString("action_sid"));
            }

            if (actionBundle.containsKey("action_extra_params")) {
                b.putString("extra_params", actionBundle.getString("action_extra_params"));
            }

            ((FragmentHolder) getActivity()).navigate(16, b);
        }
        else if ("uniloc".equals(action)){
            // uniloc: a known position code records a Locations insight hit and sets
            // application.linkItem; no navigation happens here, and an unknown code does nothing.
            HashMap<String,String> locData = application.dh.getLocFromPosCode(actionBundle.getString("posCode"),application.profileId);
            if(locData != null){
                application.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Locations");
                application.linkItem = locData;
            }
        }else if ("message".equals(action)) {
            // Only a message of type "ready" that also carries action_setState triggers a send;
            // the setState value is the name of the page's callback that receives the full state.
            if (actionBundle.containsKey("action_type") && actionBundle.containsKey("action_setState") && "ready".equals(actionBundle.getString("action_type"))) {
                String newState = actionBundle.getString("action_setState");
                sendDataToWebview(newState);
            }
        } else if ("alerts".equals(action)){
            // alerts: the selected alert id is forwarded only when present, then destination 14
            // opens.
            Bundle b = new Bundle();
            if (actionBundle.containsKey("selectedAlert")){
                b.putString("selectedAlert", actionBundle.getString("selectedAlert"));
            }
            ((FragmentHolder) getActivity()).navigate(14, b);
        }
    }

    /**
     * Sends the page the last item of the attendance queue as an "attendanceUpdate". It requires a
     * non-empty attendanceCallback, an application and at least one queued item. JSON errors are
     * printed and nothing is sent.
     */
    final void sendAttendanceUpdate() {
        if ((attendanceCallback != null) && (attendanceCallback.length() > 0) && (application != null)) {
            ArrayList<AttendanceQueueItem> attendanceQueueItems = application.dh.getAttendanceQueueItems(false);
            if ((attendanceQueueItems != null) && (attendanceQueueItems.size() > 0)) {
                // The element at size-1, the last one in the order getAttendanceQueueItems
                // returns, is the one reported.
                AttendanceQueueItem attqi = attendanceQueueItems.get(attendanceQueueItems.size()-1);

                JSONObject obj = new JSONObject();
                long lastCheckinTimestamp = attqi.getCheckDate();
                long lastCheckinClassStartTimestamp = attqi.getEventStart();
                long lastCheckinClassEndTimestamp   = attqi.getEventEnd();
                String lastCheckinClassName = attqi.getEventDescription();
                String locRef = attqi.getLocationRef();
                // The room name comes from the location table, looked up by the queue item's own
                // profile id and location reference.
                HashMap locData = application.dh.getLocationFromLocRef(attqi.getProfileId(),locRef);
                String lastCheckinClassRoom = (String)locData.get("desc");
                String lastCheckinClassEventId = attqi.getEventId();

                // Both paddings are stored in seconds and converted to milliseconds; a value that
                // does not parse as a long throws NumberFormatException from here.
                long startPadding= Long.parseLong((String)application.defaults.get("attendanceStartPadding")) * 1000;
                long endPadding  = Long.parseLong((String)application.defaults.get("attendanceEndPadding")) * 1000;

                boolean attendanceActive = false;
                // With these two tests attendanceActive is true only when start+startPadding <=
                // now <= end-endPadding. Example: a 10:00 to 11:00 class with both paddings at 300
                // s (300000 ms) is active from 10:05 through 10:55.
                boolean attendanceStarted = (lastCheckinClassStartTimestamp+startPadding > System.currentTimeMillis());
                boolean attendanceFinished = (System.currentTimeMillis() > lastCheckinClassEndTimestamp-endPadding);
                //need to be between start and end timestamps to be active
                if (attendanceStarted==false && attendanceFinished==false)
                {
                    attendanceActive = true;
                }

                try {
                    obj.put("lastCheckinTimestamp", lastCheckinTimestamp);
                    obj.put("lastCheckinClassStartTimestamp", lastCheckinClassStartTimestamp);
                    obj.put("lastCheckinClassEndTimestamp", lastCheckinClassEndTimestamp);
                    obj.put("lastCheckinClassName", lastCheckinClassName);
                    obj.put("lastCheckinClassRoom", lastCheckinClassRoom);
                    obj.put("lastCheckinClassEventId", lastCheckinClassEventId);
                    obj.put("attendanceActive", attendanceActive);

                    callJavascript(attendanceCallback,"attendanceUpdate",obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    final void sendServicesUpdate() {
        if ((servicesCallback != null) && (servicesCallback.length() > 0) && (application != null)) {
            // Sends a "servicesUpdate" whose only field is whether Bluetooth is currently on.
            boolean bluetoothEnabled = application.checkBluetoothStatus();
            JSONObject obj = new JSONObject();
            try {
                obj.put("bluetoothEnabled", bluetoothEnabled);

                callJavascript(servicesCallback,"servicesUpdate",obj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls callbackName("type", json) in the page, e.g.
     * servicesCallback("servicesUpdate",{"bluetoothEnabled":true}); evaluateJavascript gets no
     * result callback, and nothing runs once webView is null after onDestroy.
     */
    private void callJavascript(String callbackName, String type,JSONObject json){
        String impl_str = "javascript:"+callbackName+"(\""+type+"\""+","+json.toString() + ");";
        if(webView != null) {
            webView.evaluateJavascript(impl_str,null);
        }
    }

    /**
     * Opens a menu item chosen by index into menuItems or, when advertIndex is zero or more, by
     * the menu code of that advert. The chosen item is recorded in recents and insights, then
     * dispatched on its menuRefCode. The advert lookup searches application.menu but the result
     * indexes menuItems, which relies on refreshMenu keeping both in the same order. When an
     * advert's code matches nothing, index stays as passed, and onClick passes -1, so nothing
     * opens.
     */
    final void openMenuItem(int index,int advertIndex){
        int menuIndx = index;
        if (advertIndex >= 0) {
            HashMap h = (HashMap)application.adverts.get(advertIndex);
            String menuCode = (String)h.get("menuCode");
            for (int i = 0 ; i < application.menu.size(); i++){
                HashMap hm = (HashMap)application.menu.get(i);
                String code = (String)hm.get("code");
                if (code.equals(menuCode)){
                    menuIndx = i;
                    break;
                }
            }
        }
        if (menuIndx >= 0){
            HashMap hm = (HashMap)menuItems.get(menuIndx);
            String direction = (String)hm.get("menuRefCode");
            String aekCode = (String)hm.get("aekCode");
            String desc = (String)hm.get("desc");
            String  code     = (String)hm.get("code");
            String  sid = (String)hm.get("serviceAccessId");
            String  mapCode = (String)hm.get("mapCode");
            String locationCode = (String)hm.get("locationCode");
            String toolbar;
            // Items without a webUIToolbar entry default to "N", which is what hasToolbar carries
            // to the web destinations.
            if (hm.containsKey("webUIToolbar")) {
                toolbar = (String)hm.get("webUIToolbar");
            } else {
                toolbar = "N";
            }
            // Add to the recent menu table
            RecentMenuItem recent = new RecentMenuItem();

            // Null fields become empty strings before going to the recent table; the item code set
            // by setMCode is stored as is.
            recent.setCode(((direction == null) ? "" : direction));
            recent.setAekcode(((aekCode == null) ? "" : aekCode));
            recent.setSid(((sid == null) ? "" : sid));
            recent.setMapcode(((mapCode == null) ? "" : mapCode));
            recent.setDesc(((desc == null)?"":desc));
            recent.setLocationCode(((locationCode == null)?"":locationCode));
            recent.setDate(System.currentTimeMillis());

            HashMap map = (HashMap) menuItems.get(menuIndx);
            String gridImg = ((String) map.get("gridImg"));
            if (gridImg == null) {
                gridImg = "";
            }
            recent.setGridImage(gridImg);
            recent.setProfileID(application.profileId);
            recent.setMCode(code);
            // The recent entry is written and the holder's recents refreshed before navigating, so
            // recents update even for branches that do nothing, such as LOC.
            application.getRecentManager().insertRecentTable(recent, application.profileId);
            ((FragmentHolder)getActivity()).refreshRecents();

            // Add the insights hit
            if ((code != null) && (!code.equals(""))) {
                application.addHitToInsight(cmApp.INSIGHT_HIT_MENU, code);
            }

            // Branch order matters: DIR, NEWS and ALERT are checked before the AEK test, and that
            // test excludes CAL, so an AEK item whose menuRefCode is CAL reaches the CAL branch
            // with no serviceAccessId.
            if (direction.equals("DIR")){
            	Bundle b = BundleHelper.withStrings("code", direction,"desc",desc);
            	
                ((FragmentHolder) getActivity()).navigate(4, b);
            } else if (direction.equals("NEWS")){
            	Bundle b = BundleHelper.withString("desc", desc);
            	
                ((FragmentHolder) getActivity()).navigate(12, b);
            } else if (direction.equals("ALERT")){
            	
                ((FragmentHolder) getActivity()).navigate(14, null);
            }else if (aekCode!=null && aekCode.equals("AEK") && !direction.equals("CAL")) {
            	Bundle b = BundleHelper.withStrings("code", direction,"desc",desc);
            	b.putString("serviceAccessId", sid);
            	b.putString("hasToolbar", toolbar);
            	
                ((FragmentHolder) getActivity()).navigate(16, b);
            } else if (direction.equals("CAL")){
            	Bundle b = BundleHelper.withStrings("code", direction,"desc",desc);
            	b.putString("hasToolbar", toolbar);
            	
                ((FragmentHolder) getActivity()).navigate(1, b);
            } else if (direction.equals("BCAL")){
                ((FragmentHolder) getActivity()).navigate(47, null);
            } else if (direction.equals("LOC")) {
                // no action for LOC
            } else if (direction.equals("LOCSC")) {
                // LOCSC only calls removeGoHomeListener and opens nothing here.
                application.removeGoHomeListener();
            } else if (direction.equals("MD")){
            	Bundle b = BundleHelper.withStrings("code", direction,"desc",desc);
            	b.putString("serviceAccessId", sid);
            	b.putString("hasToolbar", toolbar);
            	
                ((FragmentHolder) getActivity()).navigate(16, b);
            } else if (direction.equals("LIBVG") ||  direction.equals("LIBEX") ) {

            	Bundle b = BundleHelper.withStrings("code", direction,"desc",desc);
            	b.putString("serviceAccessId", sid);
            	b.putString("hasToolbar", toolbar);
            	
                ((FragmentHolder) getActivity()).navigate(16, b);
            }
            else if (direction.equals("SENTRY")) {
                // SENTRY is the one branch that starts an activity directly instead of calling
                // FragmentHolder.navigate.
                Intent intentStudentSearch =
                        new Intent(getActivity(), StaffsEnterStudentDetails.class);
                intentStudentSearch.putExtra("code", direction);
                intentStudentSearch.putExtra("desc", desc);
                getActivity().startActivity(intentStudentSearch);
            }
            else if (direction.equals("MOODLE1") || direction.equals("MOODLE2")) {
            	Bundle b = BundleHelper.withStrings("code", direction,"desc",desc);
            	b.putString("serviceAccessId", sid);
            	b.putString("hasToolbar", toolbar);
            	
                ((FragmentHolder) getActivity()).navigate(16, b);
            }
            else if (direction.equals("PG")){
                // While guides are downloading a PG tap does nothing; sendDataToWebview marks such
                // tiles with loading "Y" for the page during that time.
                if(!cmApp.pgDownloading.isDownloading()){

                    // isSinglePG returns null when the code has several guides, which opens the
                    // list; otherwise the one guide opens directly, resolved the same way as in
                    // handleActionBundle.
                    HashMap<String, Object> singlePG = application.isSinglePG(code);

                    if (singlePG == null){
                    	Bundle b = BundleHelper.withStrings("title", desc,"menuCode",code);
                        ((FragmentHolder) getActivity()).navigate(6, b);
                    } else {
                        //it's a single guide so open it instead

                        String content = application.dh.getContentForItemNo((String)singlePG.get("itemNo"), application.profileId);
                        if (content != null && !content.equals("")){
                            Bundle b = new Bundle();
                            b.putString("title", (String)singlePG.get("desc"));
                            b.putString("itemHTML", content);
                            b.putString("itemCSS", (String)singlePG.get("stylesheet"));
                            b.putString("itemNo", (String)singlePG.get("itemNo"));
                            
                            ((FragmentHolder) getActivity()).navigate(7, b);
                        }else{
                            String url = (String)singlePG.get("url");
                            if(url.endsWith(".pdf") || url.endsWith(".PDF")){
                                Activity myActivity = getActivity(); // return activity

                                NetworkHelper.downloadAndOpenFileWithURL(url, myActivity);

                            }else{
                                if(url.endsWith(".mp3")){
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(url), "audio/*");
                                    startActivity(intent);
                                }else if(url.endsWith(".mp4") || url.endsWith(".3gp")){
                                    application.removeGoHomeListener();
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(url), "video/*");
                                    startActivity(intent);
                                }else{
                                    Bundle b = BundleHelper.withString("url", url);
                                    ((FragmentHolder) getActivity()).navigate(17, b);
                                }
                            }
                        }
                    }
                }
            }else if (direction.equals("FILEM")){
                ((FragmentHolder) getActivity()).navigate(25,null);
                // Called after the navigate call, unlike the media branches, which call it before
                // starting their intent.
                application.removeGoHomeListener();
            }
        }
    }

    /**
     * Shows the rate-us dialog at most once per instance, and only when a context and fragment
     * manager exist and RateUsManager says it is due. A dialog already added under the same tag
     * blocks a second one. It is called at the end of each successful sendDataToWebview.
     */
    private void maybeShowRateUs() {
        if (getContext() == null
                || getFragmentManager() == null
                || rateUsShown
                || !RateUsManager.INSTANCE.shouldShowRateUsDialog(getContext())) {
            return;
        }

        final RateUsDialog existingDialog =
                (RateUsDialog)getFragmentManager().findFragmentByTag("rateUsDialogFragment");

        if (existingDialog != null && existingDialog.isAdded()) return;

        rateUsDialog.show(getFragmentManager(),"rateUsDialogFragment");
        rateUsShown = true;
    }

    //send current data state to webview
    final void sendDataToWebview(String callbackName){
        // Builds one JSON object holding the whole home-screen state and passes it to callbackName
        // in the page. refreshMenu runs first so the menu array matches application.menu. Any
        // exception while building aborts the send, so the page never gets a partial object.
        String tag = Dbg.getMethodTag("HomeWeb", "sendDataToWebview");
        // Reload the menu....
        refreshMenu();
        try {
            String jsonString;
            JSONObject obj = new JSONObject();
            obj.put("personID", application.personId);
            obj.put("profileID", application.profileId);
            obj.put("orgCode", cmApp.getOrgCode(application));
            obj.put("email", application.email);
            obj.put("firstname", application.firstName+"");
            obj.put("surname", application.surname+"");
            obj.put("colours","");
            // Each field starts as the string "{}"; the web2Data node exists only when the key is
            // present, and an empty value keeps "{}". Example: web2Data "" with no tileStyle gives
            // {"web2Data":"{}","tileStyle":"{}"}, where both values are strings rather than nested
            // objects.
            String startupWeb2Data = "{}";
            String tileStyle = "{}";
            if (application.startupData.get("web2Data") != null) {
                if (application.startupData.get("web2Data") != null && !"".equals(application.startupData.get("web2Data"))) {
                    startupWeb2Data = application.startupData.get("web2Data");
                }
                if (application.startupData.get("tileStyle") != null && !"".equals(application.startupData.get("tileStyle"))) {
                    tileStyle = application.startupData.get("tileStyle");
                }
                JSONObject json_web2Data = new JSONObject();
                json_web2Data.put("web2Data", startupWeb2Data);
                json_web2Data.put("tileStyle", tileStyle);
                obj.put("web2Data", json_web2Data);
            }

            if (application.startupData.get("profileWeb2Data") != null) {
                // Profile values fall back to the global ones worked out above, so an empty
                // profileWeb2Data reuses the global web2Data string, or "{}" when that is also
                // missing.
                String profileWeb2Data = startupWeb2Data;
                String tileStyleProfile = tileStyle;
                if (application.startupData.get("profileWeb2Data") != null && !"".equals(application.startupData.get("profileWeb2Data"))) {
                    profileWeb2Data = application.startupData.get("profileWeb2Data");
                }
                if (application.startupData.get("profileTileStyle") != null && !"".equals(application.startupData.get("profileTileStyle"))) {
                    tileStyleProfile = application.startupData.get("profileTileStyle");
                }
                JSONObject json_profileWeb2Data = new JSONObject();
                json_profileWeb2Data.put("web2Data", profileWeb2Data);
                json_profileWeb2Data.put("tileStyle", tileStyleProfile);
                obj.put("profileWeb2Data", json_profileWeb2Data);
            }

            // org.json put with a null value removes the key, so startup fields that are absent
            // are simply missing from the object rather than sent as null.
            obj.put("web2DataLastUpdated", application.startupData.get("web2DataLastUpdated"));
            obj.put("platform", application.defaults.getProperty("platform"));
            obj.put("servicesUpd",application.startupData.get("servicesLastUpdated"));
//          Add menu items
            if (menuItems != null){
                // Create an array of menu items to be sent
                JSONArray array = new JSONArray();
                // Every menu field the page uses is always present, with "" in place of a missing
                // value.
                for (int a = 0 ; a < menuItems.size(); a++){
                    JSONObject object = new JSONObject();
                    HashMap hm = (HashMap)menuItems.get(a);
                    object.put("desc", (hm.get("desc") != null)?hm.get("desc"):"");
                    object.put("code", (hm.get("code") != null)?hm.get("code"):"");
                    object.put("menuRefCode",(hm.get("menuRefCode") != null)?hm.get("menuRefCode"):"");
                    object.put("order", (hm.get("order") != null)?hm.get("order"):"");
                    object.put("img", (hm.get("img") != null)?hm.get("img"):"");
                    object.put("gridImg", (hm.get("gridImg")!= null)?hm.get("gridImg"):"");
                    object.put("mapCode", (hm.get("mapCode")!=null)?hm.get("mapCode"):"");
                    object.put("locationCode",(hm.get("locationCode")!=null)?hm.get("locationCode"):"");

                    object.put("serviceAccessId",(hm.get("serviceAccessId")!=null)?hm.get("serviceAccessId"):"");
                    object.put("aekCode",(hm.get("aekCode")!=null)?hm.get("aekCode"):"");
                    object.put("web2Data",(hm.get("web2Data")!=null)?hm.get("web2Data"):"");
                    object.put("tileStyle",(hm.get("tileStyle")!=null)?hm.get("tileStyle"):"");

                    object.put("productInstanceID", hm.get("productInstanceID") != null ? hm.get("productInstanceID") : "");

                    //add 2 fields to indicate if the personalisation tile hiding option is enabled and the initial tile visiblity status
                    if(hm.get("disablePersonalisationHideTile")!=null){
                        // The string "true" becomes boolean true and any other string false; when
                        // the field is absent the key is left out entirely.
                        if(((String) hm.get("disablePersonalisationHideTile")).equals("true")){
                            object.put("disablePersonalisationHideTile",true);
                        }else{
                            object.put("disablePersonalisationHideTile",false);
                        }
                    }
                    if(hm.get("personTileHiddenByDefault")!=null){
                        if(((String) hm.get("personTileHiddenByDefault")).equals("true")){
                            object.put("personTileHiddenByDefault",true);
                        }else{
                            object.put("personTileHiddenByDefault",false);
                        }
                    }

                    // loading "Y" is added only to PG and LOC tiles while their downloads run;
                    // these are the same downloads whose observers are registered in onCreateView.
                    if(hm.get("menuRefCode")!=null){
//                      PG menu code
                        if(((String) hm.get("menuRefCode")).equals("PG")){
                            if(cmApp.pgDownloading.isDownloading()){
                                object.put("loading","Y");
                            }
                        }
//                      LOC menu code
                        if(((String) hm.get("menuRefCode")).equals("LOC")){
                            if(cmApp.locDownloading.isDownloading()){
                                object.put("loading","Y");
                            }
                        }
                    }
                    array.put(object);
                }
                obj.put("menu", array);
            }
//          Add all the hpnews items
            if (application.hpNews != null){
                // Create an array of hpNews items to be sent
                JSONArray array = new JSONArray();
                for (int a = 0 ; a < application.hpNews.size(); a++){
                    // Each news or advert map is converted to a JSON object key by key, so the
                    // page sees whatever fields those maps hold.
                    array.put(new JSONObject((Map)application.hpNews.get(a)));

                }
                obj.put("feeds", array);
            }
//          Add all the adverts items
            if (application.adverts != null){
                // Create an array of adverts to be sent
                JSONArray array = new JSONArray();
                for (int a = 0 ; a < application.adverts.size(); a++){
                    array.put(new JSONObject((Map)application.adverts.get(a)));

                }
                obj.put("adverts", array);
            }
            // Add the homepage colours
            JSONObject colours = new JSONObject();
            // Unlike the top-level fields, every colour key is always sent, as "" when the startup
            // data lacks it.
            colours.put("headerBackgroundStartColor",(application.startupData.get("headerBackgroundStartColor")!= null)?application.startupData.get("headerBackgroundStartColor"):"");
            colours.put("headerBackgroundMidColor",(application.startupData.get("headerBackgroundMidColor")!= null)?application.startupData.get("headerBackgroundMidColor"):"");
            colours.put("headerBackgroundEndColor",(application.startupData.get("headerBackgroundEndColor")!= null)?application.startupData.get("headerBackgroundEndColor"):"");
            colours.put("headerBackgroundDirection",(application.startupData.get("headerBackgroundDirection")!= null)?application.startupData.get("headerBackgroundDirection"):"");
            colours.put("headerBannerSepColor",(application.startupData.get("headerBannerSepColor")!= null)?application.startupData.get("headerBannerSepColor"):"");
            colours.put("menuButtonStartColor",(application.startupData.get("menuButtonStartColor")!= null)?application.startupData.get("menuButtonStartColor"):"");
            colours.put("menuButtonMidColor",(application.startupData.get("menuButtonMidColor")!= null)?application.startupData.get("menuButtonMidColor"):"");
            colours.put("menuButtonEndColor",(application.startupData.get("menuButtonEndColor")!= null)?application.startupData.get("menuButtonEndColor"):"");
            colours.put("menuButtonDirection",(application.startupData.get("menuButtonDirection")!= null)?application.startupData.get("menuButtonDirection"):"");
            colours.put("subHeaderStartColor",(application.startupData.get("subHeaderStartColor")!= null)?application.startupData.get("subHeaderStartColor"):"");
            colours.put("subHeaderMidColor",(application.startupData.get("subHeaderMidColor")!= null)?application.startupData.get("subHeaderMidColor"):"");
            colours.put("subHeaderEndColor",(application.startupData.get("subHeaderEndColor")!= null)?application.startupData.get("subHeaderEndColor"):"");
            colours.put("subHeaderDirection",(application.startupData.get("subHeaderDirection")!= null)?application.startupData.get("subHeaderDirection"):"");
            obj.put("homepageColors",colours);

            String appVersion = "";
            // The configured device property is used only if reading Build.MANUFACTURER and
            // Build.MODEL throws; normally it is overwritten with those two joined by a space.
            String device =  application.defaults.getProperty("device");

            try {
                device = Build.MANUFACTURER + " " +  Build.MODEL;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Stays "" if the package lookup fails, for example when the fragment is detached
                // and getActivity is null.
                appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (Exception e) {
               e.printStackTrace();
            }

            obj.put("nativeAppVersion", appVersion);
            obj.put("nativeAppOSVersion", Build.VERSION.RELEASE);
            obj.put("nativeDevice", device);

            TileComponentDataHelper tileComponentHelper = new TileComponentDataHelper(application);
            // Tile components are sent only when the helper returns an array.
            JSONArray tileComponents = tileComponentHelper.getTileComponentsJson();
            if (tileComponents != null) {
                obj.put("tileComponents", tileComponents);
            }

            PersonalizationConfigManager personalizationConfigManager = PersonalizationConfigManager.INSTANCE;
            obj.put("personalisation", personalizationConfigManager.getHomeWebJSONNode());
            obj.put("personalisationLastUpdated", personalizationConfigManager.getHomeWebLastUpdated());
            obj.put("products", generateProductsJsonObject());
            // generateCalendarDataForHomeScreen may return null, in which case put drops the
            // "calendars" key.
            obj.put("calendars", generateCalendarDataForHomeScreen());
            obj.put("clientSessionId", cmApp.getCurrentClientSessionId());

            final HashMap<String, String> clientStrings = application.getLanguagePack();

            if (clientStrings != null) {
                // The language pack map is sent as a nested object only when one exists.
                obj.put("languagePack", new JSONObject(clientStrings));
            }

            jsonString = obj.toString();

            // The JSON is inlined as the single argument of the named callback.
            String impl_str = "javascript:"+callbackName+"(" + jsonString + ");";

            if(webView!=null){
                webView.evaluateJavascript(impl_str,null);
            }

            Dbg.d(tag, "setting state: "+impl_str);

            maybeShowRateUs();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the about content named by startupData aboutMenu: a guide list at destination 6 when
     * it has several guides, otherwise the single guide at 7. The single-guide bundle carries both
     * the URL and the stored HTML, which may be null, instead of choosing one as the other guide
     * paths do.
     */
    public void doAbout() {

        HashMap<String, Object> singlePG = application.isSinglePG(application.startupData.get("aboutMenu"));

        if (singlePG == null){
        	Bundle b = BundleHelper.withStrings("title", "About" ,"menuCode", application.startupData.get("aboutMenu"));
        	b.putBoolean("isAbout", true);
            ((FragmentHolder) getActivity()).navigate(6, b);
            
        } else {
            //it's a single guide so open it instead

        	Bundle b = BundleHelper.withString("title", "About");
        	b.putString("itemURL", (String) singlePG.get("url"));
        	b.putString("itemHTML",application.dh.getContentForItemNo((String) singlePG.get("itemNo"), application.profileId));
        	b.putString("itemCSS",(String) singlePG.get("stylesheet"));
        	b.putBoolean("isAbout", true);
        	
            ((FragmentHolder) getActivity()).navigate(7, b);
            
        }

    }

    /**
     * Builds one JSON entry per cached calendar, each with desc, calType and the events inside the
     * home-screen range. Events are tagged with any ATM2 check-in status matched by eventRef. If
     * an exception occurs before the array is created this returns null, and later a partly filled
     * array is returned. It is synchronized on the fragment instance.
     */
    public synchronized JSONArray generateCalendarDataForHomeScreen() {
        JSONArray calendarsJSON = null;
        try {
            //gather all of the calendars from session cache
            Collection<CalendarCache> calendarsData = TTStateManager.INSTANCE.getCalendarViews();

            //gather ATM2 calendar data from member list
            Collection<CalendarItemV2> attendanceV2Events = new AttendanceV2DataHelper(application).getAttendanceV2CheckinEventsList();

            //create new data structure to pass across to home screen
            calendarsJSON = new JSONArray();

            //get homewidgets start / end for range
            Calendar calendar = java.util.Calendar.getInstance();
            // The home-screen window is worked out from the current time by getHomeScreenRange;
            // its first and second calendars bound every per-type event query below.
            final Pair<Calendar, Calendar> hwScreenRange = TTCalendarUtilKt.getHomeScreenRange(calendar);

            for (CalendarCache day : calendarsData) {
                JSONObject object = new JSONObject();
                JSONArray eventsList = new JSONArray();
                try {
                    object.put("desc", day.getDesc());
                    object.put("calType", day.getCalType());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                Collection<CalendarItem> calendarEventsToday = TTDataSelector.INSTANCE.getEventsInRangeForCalType(new TTDataRange(day.getCalType(), hwScreenRange.getFirst(), hwScreenRange.getSecond()));

                for (CalendarItem event : calendarEventsToday) {

                    //see if event has an attendance status from ATM2 data
                    CalendarItemV2 eventStatus = null;
                    // Linear scan for each event, taking the first ATM2 entry with the same
                    // eventRef; with n events and m ATM2 entries this costs n·m comparisons.
                    for (CalendarItemV2 aEvent : attendanceV2Events) {
                        if (aEvent.getEventRef().equals(event.getEventRef())) {
                            eventStatus = aEvent;
                            break;
                        }
                    }
                    //add the required attributes of the CalendarItem to the JSON
                    JSONObject eventObject = new JSONObject();

                    eventObject.put("eventRef", event.getEventRef());
                    eventObject.put("desc1", event.getDesc1());
                    eventObject.put("start", event.getStart().getTime());
                    eventObject.put("end", event.getEnd().getTime());
                    eventObject.put("desc2", event.getDesc2());
                    eventObject.put("teacherName", event.getTeacherName());
                    eventObject.put("teacherEmail", event.getTeacherEmail());
                    eventObject.put("locAdd1", event.getLocAdd1());
                    // The condition reduces to "attendanceExclude is not exactly true", so events
                    // marked "true" are left out entirely. Boolean.valueOf ignores case, so "TRUE"
                    // passes the test and is sent with attendanceExclude true; null, "" and any
                    // other value give false.
                    if (event.getAttendanceExclude() == null || event.getAttendanceExclude().equals("")
                            || !event.getAttendanceExclude().equals("true")) {
                        eventObject.put("attendanceExclude", Boolean.valueOf(event.getAttendanceExclude()));
                        if (eventStatus != null) {
                            // A check-in status object is attached only when the ATM2 entry has a
                            // non-empty status; the check-in time is added in epoch milliseconds.
                            if (eventStatus.getCheckinStatus() != null && !eventStatus.getCheckinStatus().equals("")) {
                                JSONObject checkinStatusObject = new JSONObject();
                                checkinStatusObject.put("status", eventStatus.getCheckinStatus());
                                if (eventStatus.getCheckinTime() != null && !eventStatus.getCheckinTime().equals("")) {
                                    checkinStatusObject.put("checkinTime", eventStatus.getCheckinTime().getTime());
                                }
                                eventObject.put("checkinStatus", checkinStatusObject);
                            }
                        }

                        eventsList.put(eventObject);
                    }
                }

                // Calendars with no events in range are still listed, just without an "events"
                // key.
                if (eventsList.length() > 0){
                    object.put("events", eventsList);
                }
                calendarsJSON.put(object);
            }
        } catch (Exception e) {
            Dbg.e("HomeWeb : generateCalendarDataForHomeScreen : ", "" + e.getMessage());
        }
        return calendarsJSON;
    }

    /**
     * Groups product instances by product name into [{name, instances:[{id, config}]}]. Product
     * order follows HashMap iteration and is unspecified; instances keep the order
     * getAllProductDetails returned. The result is an empty array when there are no products or
     * any step throws.
     */
    public JSONArray generateProductsJsonObject() {
        JSONArray productsJson = new JSONArray();
        HashMap<String, List<ProductsDataModel>> products = new HashMap<>();
        try{
            ArrayList<ProductsDataModel> productsArrayList = new ProductsDataHelper(application).getAllProductDetails();
            if(productsArrayList != null && productsArrayList.size() > 0){
                for(ProductsDataModel model : productsArrayList){
                    String productName = model.getProductName();
                    List<ProductsDataModel> models;

                    // Get-or-create then put back, so two rows with the same name end up in one
                    // product with two instances.
                    if(products.containsKey(productName)){
                        models = products.get(productName);
                    } else{
                        models = new ArrayList<>();
                    }

                    models.add(model);
                    products.put(productName, models);

                }
                for (String productName : products.keySet()) {
                    List<ProductsDataModel> modelList = products.get(productName);
                    JSONObject product = new JSONObject();
                    JSONArray instances = new JSONArray();

                    product.put("name", productName);

                    for(ProductsDataModel model : modelList){
                        JSONObject instance = new JSONObject();
                        instance.put("id", model.getProductInstanceId());
                        instance.put("config", model.getProductConfig());
                        instances.put(instance);
                    }

                    product.put("instances", instances);
                    productsJson.put(product);
                }
            }
        } catch(Exception e){
            String TAG = "HomeWeb : generateProductsJsonObject : ";
            CodeHelpers.logError(e, new StringBuilder(""), TAG);
        }

        return productsJson;
    }

    public void loadBlankPage(){
        // The runnable is posted to the activity's UI thread with selector 3 (4 in loadHomePage);
        // getActivity must be non-null, so these only work while the fragment is attached.
        this.getActivity().runOnUiThread(new HomeWebActionRunnable(this, 3)); // Pass in the activity
    }

    public void loadHomePage(){
        this.getActivity().runOnUiThread(new HomeWebActionRunnable(this, 4)); // Pass in the activity
    }

    // handle advert or other click
    public void onClick(View v) {
        // Only views tagged with a HashMap are handled; the map's "type" picks the branch and any
        // other tag is ignored.
        if (v.getTag() instanceof HashMap) {
            HashMap tag =  (HashMap)v.getTag();
            if (((String)tag.get("type")).equals("hpnews") || ((String)tag.get("type")).equals("advert")){
                application.addHitToInsight(cmApp.INSIGHT_HIT_BANNER, (String)tag.get("url"));

                String url = (String)tag.get("url");
                // NetworkHelper decides whether the banner URL is a file to download and open, or
                // a page to show at destination 17.
                if(NetworkHelper.isFileToDownload(url)){

                    Activity myActivity = getActivity(); // return activity

                    NetworkHelper.downloadAndOpenFileWithURL(url, myActivity);

                }else{
                	Bundle b = BundleHelper.withString("url", url);
                    ((FragmentHolder) getActivity()).navigate(17, b);
                    
                }
            }
            else if(((String)tag.get("type")).equals("menuitem")){
                // menuitem banners carry an advert index, so the item is found through the
                // advert's menu code; -1 means no match opens nothing.
                openMenuItem(-1,Integer.parseInt((String)tag.get("adindex")));
            }
            else if (((String)tag.get("type")).equals("pocketguide")){
                // Need to open the pocketguide from here...
                if (tag.containsKey("pgCode")){
                    // Only the first guide entry for pgCode is used; no entry or a missing pgCode
                    // opens nothing.
                    ArrayList a = application.dh.getPGItemsFromItemNo((String)tag.get("pgCode"), application.profileId);
                    HashMap hm = null;
                    if (a.size() > 0){
                        hm = (HashMap)a.get(0);
                    }

                    if (hm != null){
                    	Bundle b = new Bundle();
                        b.putString("itemURL", (String)hm.get("url"));
                        b.putString("itemHTML", application.dh.getContentForItemNo((String)hm.get("itemNo"), application.profileId));
                        b.putString("itemCSS", (String)hm.get("stylesheet"));
                        b.putString("itemNo", (String)hm.get("itemNo"));
                        b.putString("title", (String)hm.get("desc"));
                        
                        ((FragmentHolder) getActivity()).navigate(7, b);
                    }
                }
            }
            else if (((String)tag.get("type")).equals("menu")){
                // position is an index into menuItems, as used by openMenuItem.
                openMenuItem(Integer.parseInt((String)tag.get("position")), -1);
            } else if (((String)tag.get("type")).equals("other")){
                // These subtypes come from the static tags of the llHomeOther children, wrapped in
                // onCreateView; an unknown subtype does nothing.
                if (((String)tag.get("subtype")).equals("alerts")){
                    ((FragmentHolder) getActivity()).navigate(14, null);
                } else if (((String)tag.get("subtype")).equals("updates")){
                	((FragmentHolder) getActivity()).navigate(8, null);
                } else if (((String)tag.get("subtype")).equals("settings")){
                    ((FragmentHolder) getActivity()).navigate(11,null);
                } else if (((String)tag.get("subtype")).equals("about")){
                	doAbout();
                }
            }
        }
    }

    //  This gets called when the View is inflated
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Builds the view and sets up the web page, receivers, observers and launch-argument
        // handling; since the instance is retained, this runs again for each new view.
        super.onCreateView(inflater, container, savedInstanceState);

        
        // Inflated with no parent; the fragment machinery attaches the returned view.
        rootView = (View) inflater.inflate(R.layout.fragment_home, null);
        new Handler();
        // Reference the global application and assign listeners etc

        application = ((cmApp) this.getActivity().getApplication());
        // A new ActionBroker is created for each view; refreshMenu forwards menu refreshes to it.
        actionBroker = new ActionBroker(this.getActivity());

        if (application.startupData.containsKey("webHost")){
            String webHost = application.startupData.get("webHost");
            if(webHost!=null){
                if (webHost.endsWith("/")) {
                    nativeBaseUrl = webHost.concat("campusm/android");
                }else {
                    nativeBaseUrl = webHost.concat("/campusm/android");
                }
            }
        }
        // menuItems must exist and application must be set before refreshMenu, which both reads
        // application.menu and fills this list.
        menuItems = new ArrayList();
        // Load menu items
        refreshMenu();

        webView = (WebView)rootView.findViewById(R.id.webview);

        // The startup background colour shows until the page paints.
        webView.setBackgroundColor(getResources().getColor(R.color.startup_background));
        CookieManager.getInstance().flush();
        WebSettings settings = webView.getSettings();
        
       
        settings.setJavaScriptEnabled(true);

        // Storage javascript api settings
        settings.setDatabaseEnabled(true);
        // Cached copies are used when available, even if expired, and the network only otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Web database storage goes to the app-private "databases" directory.
        settings.setDatabasePath(getActivity().getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new QuotaWebChromeClient());

        // Recorded here for clearCacheDirectory, which has no other way to find the cache path.
        cacheDirectory = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();

        settings.setAllowFileAccess(true);

        // Allow mixed content where the WebView considers it compatible
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Third-party cookies are accepted for this WebView only, through the shared
        // CookieManager.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // set custom scrollbar styles
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // set the web view client
        webView.setWebViewClient(new HomeWebViewClient(this));
        // Load the URL
        webView.loadUrl(nativeBaseUrl);

        // The home screen's own links: each view's tag names the "other" subtype onClick opens
        ViewGroup others = (ViewGroup) rootView.findViewById(R.id.llHomeOther);
        // Each link's XML tag string becomes the subtype of a {type: other} map and replaces the
        // original tag, so onClick can route it; this only works on a freshly inflated view whose
        // tags are still strings.
        for (int i = 0; i < others.getChildCount(); i++) {
            View link = others.getChildAt(i);
            HashMap<String, String> tag = new HashMap<String, String>();
            tag.put("type", "other");
            tag.put("subtype", (String) link.getTag());
            link.setTag(tag);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeWeb.this.onClick(v);
                }
            });
        }

        // Shift to the updates view if we started this with an update notification
        final Bundle bundle = getArguments();
        // Each launch flag is checked on its own, so one set of arguments can trigger several of
        // these actions in order.
        if (bundle != null) {
            if (bundle.containsKey("updateNotification") && bundle.getBoolean("updateNotification")) {
                ((FragmentHolder) getActivity()).navigate(8, null);
            }
        }

        if (bundle != null) {
            // Refresh the alerts in the background
            if (bundle.containsKey("alertnotification") && bundle.getBoolean("alertnotification")) {
                // Selector 5 runs on a minimum-priority background thread named startupBackground,
                // so view creation does not wait for it.
                HomeWebActionRunnable ar = new HomeWebActionRunnable(this, 5);
                Thread updateNotification = new Thread(null, ar, "startupBackground");
                updateNotification.setPriority(Thread.MIN_PRIORITY);
                updateNotification.start();
            }
        }

        if (bundle != null) {
            // Open a recent menu item
            if (bundle.containsKey("recentMenu")) {
                final RecentMenuItem recent = (RecentMenuItem)bundle.get("recentMenu");
                // The recent menu item is handed to DispatchRunnable2 with selector 6 on its own
                // thread.
                Thread run = new Thread(new DispatchRunnable2(6, this, recent));
                run.start();
            }
        }


        if (bundle != null) {
            if (bundle.containsKey("nfcnotification") && bundle.getBoolean("nfcnotification")) {
                String url = bundle.getString("nfcurl");
                // The NFC URL is handed to cmApp.doExternalAction with the current activity.
                cmApp.doExternalAction(getActivity(),url);
            }
        }

        if (bundle != null) {
            if (bundle.containsKey("action")) {
                // Action bundles are handled last, after refreshMenu has filled menuItems, so
                // menu-code lookups in handleActionBundle see the current menu.
                handleActionBundle(bundle);
            }
        }

        // Add template observers
        cmApp.pgDownloading.addObserver(this);
        // Both observers are removed in onDestroy rather than onDestroyView, matching the retained
        // instance that outlives its views.
        cmApp.locDownloading.addObserver( this);


        // The instance survives configuration changes, keeping fields such as rateUsShown and
        // menuItems, while onCreateView runs again for each new view.
        setRetainInstance(true);
        
        // ATM2 and Proximity.........................
        
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with onDestroyView; both this and the check-in registration repeat on every view
        // creation and are removed on every view destruction.
        getActivity().registerReceiver(bluetoothReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        LocalBroadcastManager.getInstance(application).registerReceiver(checkinReceiver, new IntentFilter(EVENT_CHECK_IN));
        // Profiles with position beacons go through the location permission flow with a result
        // listener; otherwise Android 13 and later ask for notification permission, so beacon
        // profiles do not get that request here.
        if (application.dh.hasPositionActionBeacons(application.profileId)){
        	HomeWebPermissionListener locationLambda =  new HomeWebPermissionListener(this);
            PermissionsHelper.checkPermissions(getActivity(), "android.permission.ACCESS_COARSE_LOCATION", "_shouldCheckFineAndBackground", getActivity().getString(R.string.location_default_permission_rationale), locationLambda);
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionsHelper.checkPermissions(getActivity(), "android.permission.POST_NOTIFICATIONS", "NotificaitonPermission", getString(R.string.lp_notification_permission_rationale), null);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        //unregister bluetooth state change receiver
        getActivity().unregisterReceiver(bluetoothReceiver);
        // Removed here because it was registered in onCreateView, keeping registrations balanced
        // across view recreation.
        LocalBroadcastManager.getInstance(application).unregisterReceiver(checkinReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Destroyed only in onDestroy; methods that touch the page check webView for null
        // afterwards.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        cmApp.pgDownloading.deleteObserver(this);
        cmApp.locDownloading.deleteObserver(this);

        Dbg.e("HOMEWEB", "Home menu was destroyed.");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        //unregister ATM2 events
        super.onPause();

        // Paired with the registration at the start of onResume, so each resume/pause cycle
        // registers and removes the receiver exactly once.
        getActivity().unregisterReceiver(attendanceReceiver);
        CookieManager.getInstance().flush();

        getActivity().invalidateOptionsMenu();
        // Personalisation changes are only handled while resumed.
        PersonalizationConfigManager.INSTANCE.removeObserver(this);
    }

    @Override
    public void onPersonalizationConfigChange(boolean status, @NonNull String screenName) {
        // Every change refreshes the page content, whatever the status or screen name.
        refreshHomeViewFragmentWebContent();
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        // Order here: register the attendance receiver, then send the attendance broadcast, so the
        // registration already exists when the broadcast goes out. Then push attendance and
        // services updates, check for forced upgrade or logout, refresh the page content, and
        // finally start observing personalisation.
        super.onResume();
        Utils.logHeap(this.getClass());
        // Refresh ATM2 regardless
        IntentFilter attIntent = new IntentFilter(ACTION_SEND_ATTENDANCEV2_DATA_TO_HOME_SCREEN);
        getActivity().registerReceiver(attendanceReceiver, attIntent, Context.RECEIVER_NOT_EXPORTED);

        if(application.ATM2_ENABLED){
            Intent startAttendanceIntent = new Intent();
            startAttendanceIntent.putExtra(EXTRA_SEND_ATM2_DATA, true);
            startAttendanceIntent.setAction(ACTION_SEND_ATTENDANCEV2_DATA_TO_HOME_SCREEN);
            application.sendBroadcast(startAttendanceIntent);
        }

        ((FragmentHolder) getActivity()).getSupportActionBar().setTitle(application.appName);
        CookieManager.getInstance().flush();
        sendAttendanceUpdate();
        sendServicesUpdate();
        getActivity().invalidateOptionsMenu();
        refreshHomeViewFragmentForceUgradeAndLogout();
        refreshHomeViewFragmentWebContent();
        PersonalizationConfigManager.INSTANCE.addObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public void refreshHomeViewFragmentForceUgradeAndLogout(){
        // Runs HomeWebUpdateRunnable on the UI thread; the activity must be attached.
        this.getActivity().runOnUiThread(new HomeWebUpdateRunnable(this)); // Pass in the activity
    }

    public void refreshHomeViewFragmentWebContent(){
        // Selector 0 refreshes content and selector 1 refreshes the web view; both are posted to
        // the UI thread and need an attached activity.
        this.getActivity().runOnUiThread(new HomeWebActionRunnable(this, 0)); // Pass in the activity
    }

    public void refreshHomeWebView(){
        Dbg.d("STARTUPHELPER","================================RefreshHomeWebView");
        this.getActivity().runOnUiThread(new HomeWebActionRunnable(this, 1)); // Pass in the activity
    }

    /**
     * Refills menuItems from application.menu in the same order; when application.menu is null the
     * previous entries are kept. It then lets the action broker refresh its own menu.
     */
    public void refreshMenu(){
        if (application.menu != null){
            menuItems.clear();
            for (int a  = 0 ; a < application.menu.size(); a++){
                menuItems.add(application.menu.get(a));
            }
        }
        if (actionBroker != null){
            actionBroker.refreshMenu();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
	public  void setJavaScriptExecution(boolean allow){
        if(webView!=null) {
            webView.getSettings().setJavaScriptEnabled(allow);
        }
    }


    /**
     * Calls CampusM.toggleConfigMode() inside the loaded page.
     */
    public void toggleConfigureMode() {
        String JS_BASE = "CampusM";
        String JS_CODE = JS_BASE + ".toggleConfigMode();";
        webView.evaluateJavascript(JS_CODE,null);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Observable notifies on the thread that changed it, such as a download thread, so the
        // refresh (selector 2) is posted to the UI thread.
        this.getActivity().runOnUiThread(new HomeWebActionRunnable(this, 2));
    }
    
}
