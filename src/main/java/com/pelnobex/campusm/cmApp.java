package com.pelnobex.campusm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.evernote.android.job.JobManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.filemanager.FileManager;
import com.pelnobex.campusm.fragment.WebApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnBeaconInRangeListener;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.object.Alert;
import com.pelnobex.campusm.object.AlertUpdateListener;
import com.pelnobex.campusm.object.DownloadListAdapter;
import com.pelnobex.campusm.object.GoHomeListener;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.recent.RecentManager;
import com.pelnobex.campusm.scheduledjobs.LocationUpdateAndroidJob;
import com.pelnobex.campusm.scheduledjobs.PocketGuideUpdateAndroidJob;
import com.pelnobex.campusm.security.BiometricActivity;
import com.pelnobex.campusm.service.UploadQueueService;
import com.pelnobex.campusm.startup.Main;
import com.pelnobex.campusm.universalApp.MinionOrg;
import com.pelnobex.campusm.universalApp.UniversalAppConfigManagerKt;
import com.pelnobex.campusm.universalApp.UniversalAppMinionsManager;
import com.pelnobex.campusm.util.AppActionRunnable;
import com.pelnobex.campusm.util.BeaconHelper;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.FavouritesRunnable;
import com.pelnobex.campusm.util.MyProfileManager;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.OAuthHelper;
import com.pelnobex.campusm.util.RateUsManager;
import com.pelnobex.campusm.util.SimpleCrypto;
import com.pelnobex.campusm.util.StartupHelper;
import com.pelnobex.campusm.util.TrackEventsHelper;
import com.pelnobex.campusm.util.Utils;
import com.pelnobex.campusm.util.cmGPSListener;
import com.pelnobex.campusm.iaap.ProductsDataHelper;
import com.pelnobex.campusm.iaap.ProductsXMLParser;
import com.pelnobex.councilm.object.CouncilAddress;
import com.pelnobex.councilm.object.ReportItCategory;
import com.pelnobex.councilm.object.StartupFlow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.json.JSONObject;

/**
 * The application: holds the user's identity and session (kept across runs in the "cmPrefs"
 * preferences by saveState/loadState), the settings shipped with the app (defaults, read from
 * assets/defaults.properties), the data caches filled from the database, the service details,
 * credentials and tokens, and the calls that bring the app's content from the backend.
 */
public class cmApp extends Application implements BootstrapNotifier {

	/** Name of the settings file in assets/. */
	public static final String DEFAULTS_FILE = "defaults.properties";
	/**
	 * Besides saveState's values, this file holds each service's password under its credentials
	 * key, forceUpgrade, lastAutoUpdate and languagePackLastUpdated_<pack id>.
	 */
	static final String PREFS = "cmPrefs";
	static final String NS = "http://campusm.gw.com/campusm";
	static final String TAG = "cmApp";

	public static boolean DEBUG = false;
	public static Location currentLocation;
	/** Device clock minus the time of the last fix, in ms. */
	public static long gpstimeoffset;
	public static List<cmGPSListener> gpsListenerArray = new CopyOnWriteArrayList<cmGPSListener>();
	public static WebApp webfragGPS;
	public static Context currentActivity;
	/** Set once the tutorial has been shown; threads waiting for the tutorial wait on it. */
	public static Boolean hasShowTutorialPage = Boolean.FALSE;
	public static boolean isStartupRunning;
	public static boolean isOauthing;
	public static boolean accessiblityEnabled;
	public static HashMap<String, String> languagePack;
	/** Every language pack received, by language pack id. */
	public static HashMap<String, HashMap<String, String>> fullLanguagePack = new HashMap<String, HashMap<String, String>>();
	/**
	 * One flag per download area; isDownloadingInBackground is true while any of the three is set.
	 */
	public static final DownloadState pgDownloading = new DownloadState();
	public static final DownloadState locDownloading = new DownloadState();
	public static final DownloadState resourceDownloading = new DownloadState();
	public static int alertCount;
	/**
	 * From API 33 image reading needs READ_MEDIA_IMAGES; earlier releases use the broad storage
	 * read permission.
	 */
	public static final String IMAGE_PERMISSION = Build.VERSION.SDK_INT >= 33
			? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
	/** The notification of newer maps, locations or guide on the server. */
	static final int UPDATES_NOTIFICATION = 8;
	public static final String INSIGHT_HIT_PAGE = "PAGE";
	public static final String INSIGHT_HIT_MENU = "MENU";
	public static final String INSIGHT_HIT_SESSION = "SESSION";
	public static final String INSIGHT_HIT_BANNER = "BANNER";
	public static final String INSIGHT_HIT_BIOMETRICS = "BIOMETRICS";

	/**
	 * Made on first use by getCurrentClientSessionId; setCurrentClientSessionId starts a new
	 * session id.
	 */
	private static String currentClientSessionId;
	private static ProgressDialog externalActionSpinner;

	public String profileId;
	public String personId;
	public String password;
	public String email;
	public String firstName;
	public String surname;
	public String optOut;
	public String deviceToken;
	public ArrayList<String> userAppRoles;
	public String rolesLastUpdated;
	public String profilesLastUpdated;
	public String appName;
	public String appIcon;
	public String androidMarketplaceUrl;
	public String welcomeMessage;
	public boolean hasUsedLDAPProfile;
	public boolean hasUsedOAuthProfile;
	public boolean firstRunWipeSinceUpgradeER;
	public boolean doneUpgrade;
	public boolean isBigMem;
	/** Time of the last startup, in seconds. */
	public long startupTime;
	/** Upload-queue back-off in ms: 0 before the first run, 1 means upload now. */
	public long currentBgRetryTimeLength;
	public CouncilAddress lastSelectAddress;
	private String userPostcode;
	private String userAddress;
	private String userPropertyID;
	private String userPropertyCategory;

	public DataHelper dh;
	public Properties defaults = new Properties();
	public HashMap<String, String> startupData;
	public ArrayList<Object> profileGroups;
	public HashMap<String, Object> doneStartup;
	public HashMap<String, Object> profileDoneStartup;
	/** Services by profile id (lists of service maps); the org-wide ones under ORG_SERVICES. */
	public HashMap<String, Object> profileServices;
	/** Usernames by service code or service access id; the passwords are kept in "cmPrefs" under the same keys. */
	public HashMap<String, Object> serviceUsernames;
	public ArrayList<Object> menu;
	public ArrayList<Object> adverts;
	public ArrayList<Object> hpNews;
	public ArrayList<Object> feeds;
	public ArrayList<Object> availableFeeds;
	/** Time availableFeeds was loaded, in seconds. */
	public long availableFeedsLUD;
	public long calendarLUD;
	public ArrayList<Object> currentResources;
	public ArrayList<Object> latestResources;
	public ArrayList<Object> webUIComponents;
	public ArrayList<Object> webUIToolbars;
	public ArrayList<HashMap> positionsFavourites;
	public ArrayList<Object> loccats;
	public HashMap<String, Object> aroundsel;
	public HashMap<String, Object> searchsel;
	public HashMap<String, Object> locationMaps;
	public ArrayList<Object> pgPass;
	public HashMap dirPass;
	public HashMap<String, String> linkItem;
	/** CMAUTH tokens under "_" + service access id, each a map with token and expiryDate. */
	public HashMap<String, Object> CMAUTHTokens;
	/** OAuth tokens under service access id, kind and scope. */
	HashMap<String, Object> oAuthTokens;
	/** Activities of the login and setup flows, finished by clearHistoryList once home is shown. */
	public HashMap<String, Activity> tbd = new HashMap<String, Activity>();

	/**
	 * findService searches the profile's own services before this list, so a profile service wins
	 * over an organisation service with the same code.
	 */
	static final String ORG_SERVICES = "_org";

	public AlertDialog alertDialog;
	public ProgressDialog progressDialog;
	public OAuthHelper oaHelper;
	public OAuthCallbackListener oaListener;
	public GoHomeListener mGoHomeListener;
	public UploadQueueService uploadQueueService;
	public boolean googleApiClientConnected;
	public BeaconManager beaconManager;
	public BeaconParser beaconParser;
	/**
	 * Disabled and emptied by setupBeaconMonitor before it monitors again, so no region is
	 * monitored twice.
	 */
	public ArrayList<RegionBootstrap> regionBootstraps = new ArrayList<RegionBootstrap>();
	public ArrayList<Beacon> interactiveBeacons = new ArrayList<Beacon>();
	public List<OnBeaconInRangeListener> beaconInRangeListeners = new ArrayList<OnBeaconInRangeListener>();
	public int beaconCount;
	public boolean ATM2_ENABLED;
	public boolean hasShowAttendanceWelcomePage;
	public boolean isAttendNotifcationEnable = true;
	public boolean isGeneralNotificationEnable = true;
	public boolean isNeedReloadHomePage;
	public RecentManager recentManager;

	private FileManager fileManager;
	private GoogleApiClient googleApiClient;
	private ArrayList<Alert> alerts;
	private AlertUpdateListener alertListUpdateListener;
	private final ArrayList<OnRetrieveCalendarRequestComplete> retrieveCalendarListeners = new ArrayList<OnRetrieveCalendarRequestComplete>();
	private NotificationActionListener notificationActionListener;
	private String notificationCategory;
	private String notificationAction;
	private String notificationData;
	private BeaconRangeNotifier rangeNotifier;
	private boolean beaconReceiverRegistered;
	/**
	 * Serialises doStartup: two startups at once would interleave the removal and insertion of the
	 * same profile's rows.
	 */
	private final Object startupLock = new Object();

	/** Told when a credentials dialog has stored what was typed. */
	public abstract static class OnAlertDialogCompleteListener {
		public abstract void onComplete();
	}

	/** Told when the data of a tapped push notification changes. */
	public abstract static class NotificationActionListener {
		public abstract void notificationActionChanged();
	}

	/** Receives the OAuth redirect (OAuthCallbackActivity). */
	public interface OAuthCallbackListener {
		boolean isOauthCallBackURLValid(Uri uri, Activity activity);

		void authorisationSuccessful(Uri uri, Activity activity);
	}

	/** Told when a calendar retrieval starts and ends. */
	public abstract static class OnRetrieveCalendarRequestComplete {
		public abstract void onRetrieveCalendarStarted();

		public abstract void onRetrieveCalendarComplete();
	}

	/** A download-in-progress flag that observers (Downloads, HomeWeb) watch. */
	public static class DownloadState extends Observable {
		/**
		 * volatile so the UI and download threads see the latest value without locking.
		 */
		private volatile boolean downloading;

		public boolean isDownloading() {
			return downloading;
		}

		public void setDownloading(boolean downloading) {
			this.downloading = downloading;
			// Without setChanged, notifyObservers does nothing; observers then run on the thread
			// that set the flag.
			setChanged();
			notifyObservers(Boolean.valueOf(downloading));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Before anything else, since the steps below and loadState read defaults.
		loadDefaults();
		// Set before any request is built, as requests go through HttpClientGenerator.
		HttpClientGenerator.app = this;
		// dh must exist before loadState, which reloads the profile's data only when dh is not
		// null.
		dh = new DataHelper(this);
		recentManager = new RecentManager(this);
		loadState();
		try {
			// An unknown tag gets null, so no job is created for it.
			JobManager.create(this).addJobCreator(tag -> {
				if (LocationUpdateAndroidJob.TAG.equals(tag)) {
					return new LocationUpdateAndroidJob();
				}
				if (PocketGuideUpdateAndroidJob.TAG.equals(tag)) {
					return new PocketGuideUpdateAndroidJob();
				}
				return null;
			});
		} catch (Exception e) {
			// The app goes on without scheduled jobs when the job manager cannot start.
			Dbg.e(TAG, "job manager not available", e);
		}
		// Only an exact "Y" turns beacons on; a missing setting leaves them off.
		if ("Y".equals(defaults.getProperty("beaconsDeployed"))) {
			// the upload queue carries the attendance check-ins that beacons make
			bindService(new Intent(this, UploadQueueService.class), new UploadQueueServiceConnection(this), BIND_AUTO_CREATE);
			setupBeaconMonitor();
		}
	}

	/** Loads the settings file shipped in assets. */
	void loadDefaults() {
		// A missing or unreadable file leaves defaults empty, and every getProperty then returns
		// null.
		try {
			InputStream in = getAssets().open(DEFAULTS_FILE);
			try {
				defaults.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Dbg.e(TAG, "no " + DEFAULTS_FILE, e);
		}
	}

	/** Keeps the identity and session in "cmPrefs". */
	public synchronized void saveState() {
		// synchronized with loadState, so fields are not saved while they are being reloaded.
		SharedPreferences.Editor e = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
		e.putString("profileId", profileId);
		e.putString("personId", personId);
		e.putString("password", password);
		e.putString("email", email);
		e.putString("firstName", firstName);
		e.putString("surname", surname);
		e.putString("optOut", optOut);
		e.putString("rolesLastUpdated", rolesLastUpdated);
		e.putString("profilesLastUpdated", profilesLastUpdated);
		e.putString("appName", appName);
		e.putString("appIcon", appIcon);
		e.putString("androidMarketplaceUrl", androidMarketplaceUrl);
		e.putString("welcomeMessage", welcomeMessage);
		e.putString("userPostcode", userPostcode);
		e.putString("userAddress", userAddress);
		e.putString("userPropertyID", userPropertyID);
		e.putString("userPropertyCategory", userPropertyCategory);
		e.putBoolean("hasUsedLDAPProfile", hasUsedLDAPProfile);
		e.putBoolean("hasUsedOAuthProfile", hasUsedOAuthProfile);
		e.putBoolean("firstRunWipeSinceUpgradeER", firstRunWipeSinceUpgradeER);
		e.putBoolean("doneUpgrade", doneUpgrade);
		e.putBoolean("ATM2_ENABLED", ATM2_ENABLED);
		e.putBoolean("hasShowAttendanceWelcomePage", hasShowAttendanceWelcomePage);
		e.putBoolean("isAttendNotifcationEnable", isAttendNotifcationEnable);
		e.putBoolean("isGeneralNotificationEnable", isGeneralNotificationEnable);
		e.putBoolean("rateUsEnabled", RateUsManager.INSTANCE.getRateUsEnabled());
		e.putLong("availableFeedsLUD", availableFeedsLUD);
		e.putLong("calendarLUD", calendarLUD);
		e.putLong("currentBgRetryTimeLength", currentBgRetryTimeLength);
		// Collections are Java-serialised and Base64-encoded into text; a null collection is
		// stored as null and loads back as null.
		e.putString("userAppRoles", serialise(userAppRoles));
		e.putString("profileGroups", serialise(profileGroups));
		e.putString("doneStartup", serialise(doneStartup));
		e.putString("profileDoneStartup", serialise(profileDoneStartup));
		e.putString("profileServices", serialise(profileServices));
		e.putString("serviceUsernames", serialise(serviceUsernames));
		e.putString("CMAUTHTokens", serialise(CMAUTHTokens));
		e.putString("oAuthTokens", serialise(oAuthTokens));
		e.putString("webUIComponents", serialise(webUIComponents));
		e.putString("webUIToolbars", serialise(webUIToolbars));
		e.putString("positionsFavourites", serialise(positionsFavourites));
		e.putString("availableFeeds", serialise(availableFeeds));
		// commit rather than apply, so the state is written before this returns.
		e.commit();
	}

	/** Reads back what saveState kept, then the profile's data from the database. */
	@SuppressWarnings("unchecked")
	public synchronized void loadState() {
		SharedPreferences p = getSharedPreferences(PREFS, MODE_PRIVATE);
		profileId = p.getString("profileId", null);
		personId = p.getString("personId", null);
		password = p.getString("password", null);
		email = p.getString("email", null);
		firstName = p.getString("firstName", null);
		surname = p.getString("surname", null);
		optOut = p.getString("optOut", null);
		rolesLastUpdated = p.getString("rolesLastUpdated", null);
		profilesLastUpdated = p.getString("profilesLastUpdated", null);
		// Falls back to the current appName, not null, so a name already set survives when none
		// was stored.
		appName = p.getString("appName", appName);
		appIcon = p.getString("appIcon", null);
		androidMarketplaceUrl = p.getString("androidMarketplaceUrl", null);
		welcomeMessage = p.getString("welcomeMessage", null);
		userPostcode = p.getString("userPostcode", null);
		userAddress = p.getString("userAddress", null);
		userPropertyID = p.getString("userPropertyID", null);
		userPropertyCategory = p.getString("userPropertyCategory", null);
		hasUsedLDAPProfile = p.getBoolean("hasUsedLDAPProfile", false);
		hasUsedOAuthProfile = p.getBoolean("hasUsedOAuthProfile", false);
		firstRunWipeSinceUpgradeER = p.getBoolean("firstRunWipeSinceUpgradeER", false);
		doneUpgrade = p.getBoolean("doneUpgrade", false);
		ATM2_ENABLED = p.getBoolean("ATM2_ENABLED", false);
		hasShowAttendanceWelcomePage = p.getBoolean("hasShowAttendanceWelcomePage", false);
		// Both notification switches default to on for a user who never saved them.
		isAttendNotifcationEnable = p.getBoolean("isAttendNotifcationEnable", true);
		isGeneralNotificationEnable = p.getBoolean("isGeneralNotificationEnable", true);
		RateUsManager.INSTANCE.setRateUsEnabled(p.getBoolean("rateUsEnabled", false));
		MyProfileManager.INSTANCE.init(this);
		availableFeedsLUD = p.getLong("availableFeedsLUD", 0);
		calendarLUD = p.getLong("calendarLUD", 0);
		currentBgRetryTimeLength = p.getLong("currentBgRetryTimeLength", 0);
		// A value that cannot be read back becomes null, just like one never stored, so users of
		// these fields must allow null.
		userAppRoles = (ArrayList<String>) deserialise(p.getString("userAppRoles", null));
		profileGroups = (ArrayList<Object>) deserialise(p.getString("profileGroups", null));
		doneStartup = (HashMap<String, Object>) deserialise(p.getString("doneStartup", null));
		profileDoneStartup = (HashMap<String, Object>) deserialise(p.getString("profileDoneStartup", null));
		profileServices = (HashMap<String, Object>) deserialise(p.getString("profileServices", null));
		serviceUsernames = (HashMap<String, Object>) deserialise(p.getString("serviceUsernames", null));
		CMAUTHTokens = (HashMap<String, Object>) deserialise(p.getString("CMAUTHTokens", null));
		oAuthTokens = (HashMap<String, Object>) deserialise(p.getString("oAuthTokens", null));
		webUIComponents = (ArrayList<Object>) deserialise(p.getString("webUIComponents", null));
		webUIToolbars = (ArrayList<Object>) deserialise(p.getString("webUIToolbars", null));
		positionsFavourites = (ArrayList<HashMap>) deserialise(p.getString("positionsFavourites", null));
		availableFeeds = (ArrayList<Object>) deserialise(p.getString("availableFeeds", null));
		if (profileId != null && dh != null) {
			refreshState();
		}
	}

	/** Reloads the current profile's data from the database (after a startup or a profile switch). */
	public void refreshState() {
		if (profileId == null) {
			return;
		}
		startupData = dh.getStartupData(profileId);
		menu = dh.getMenuItems(profileId);
		hpNews = dh.gethpNewsItems(profileId);
		adverts = dh.getAdvertItems(profileId);
		feeds = dh.getFeedsItems(profileId);
		currentResources = dh.getCurrentResources(profileId);
		latestResources = dh.getLatestResources(profileId);
		// Dropped so getAlerts reads them again for the new profile.
		alerts = null;
		// Last, as it needs the profile groups and profileId already in place.
		switchLanguagePack();
	}

	/** Forgets who is logged in: identity, credentials and tokens. */
	public void deleteAllLoginData() {
		SharedPreferences.Editor e = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
		if (serviceUsernames != null) {
			// Each key here also names that service's password entry, so removing the keys removes
			// the stored passwords.
			for (String key : serviceUsernames.keySet()) {
				e.remove(key);
			}
		}
		// apply here; saveState below commits the rest of the state.
		e.apply();
		serviceUsernames = new HashMap<String, Object>();
		personId = null;
		password = null;
		firstName = null;
		surname = null;
		email = null;
		optOut = null;
		CMAUTHTokens = null;
		oAuthTokens = null;
		// Empty rather than null, so role checks need no null test after a sign-out.
		userAppRoles = new ArrayList<String>();
		hasUsedLDAPProfile = false;
		hasUsedOAuthProfile = false;
		// the next sign-in's tutorial has not been shown yet
		hasShowTutorialPage = Boolean.FALSE;
		saveState();
	}

	public void deleteCacheDir() {
		deleteRecursively(getCacheDir(), false);
	}

	/**
	 * self false keeps the directory itself and empties it; every child is removed along with its
	 * contents.
	 */
	private static void deleteRecursively(File f, boolean self) {
		// listFiles gives null for a plain file or an unreadable directory, so recursion stops
		// there.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteRecursively(c, true);
			}
		}
		if (self) {
			f.delete();
		}
	}

	/** Finishes the login and setup activities kept in tbd, once the home screen is on its way. */
	public void clearHistoryList() {
		// Iterates a copy, so tbd may change while the activities finish.
		for (Activity a : new ArrayList<Activity>(tbd.values())) {
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		tbd.clear();
	}

	public void finishedTutorial() {
		synchronized (Boolean.FALSE) {
			hasShowTutorialPage = Boolean.TRUE;
			// waiters lock and wait on the value they saw, which is the shared Boolean.FALSE
			Boolean.FALSE.notifyAll();
		}
	}

	public boolean hasStartupFlow() {
		// False when no profile is chosen; dh must exist otherwise.
		return profileId != null && dh.getStartupFlows(profileId).size() > 0;
	}

	/** Loads the language pack of the current profile into languagePack. */
	public void switchLanguagePack() {
		String id = getLanguageIDByProfileID(profileId);
		// With no language id the profile keeps the pack already loaded.
		if (id == null) {
			return;
		}
		HashMap<String, String> pack = dh.getLanguageMapping(id);
		// An empty database pack falls back to one received in this run of the app.
		if (pack.isEmpty() && fullLanguagePack.containsKey(id)) {
			pack = fullLanguagePack.get(id);
		}
		languagePack = pack;
	}

	public HashMap<String, String> getLanguagePack() {
		return languagePack;
	}

	/** The profile map of a profile id, looked up in the profile groups. */
	HashMap<String, Object> getProfileByProfileID(String id) {
		// The group is found first; the profile is then looked up again inside it.
		HashMap<String, Object> group = getProfileGroupByProfileID(id);
		if (group == null) {
			return null;
		}
		// toList accepts profiles either as a list or wrapped in a map under "profile".
		for (Object o : toList(group.get("profiles"), "profile")) {
			if (o instanceof HashMap && id.equals(((HashMap) o).get("profileId"))) {
				return (HashMap<String, Object>) o;
			}
		}
		return null;
	}

	/** The profile group that holds a profile id, or null. */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getProfileGroupByProfileID(String id) {
		if (id == null || profileGroups == null) {
			return null;
		}
		// Non-map entries are skipped; when a profile id appears in several groups, the first
		// group wins.
		for (Object g : profileGroups) {
			if (!(g instanceof HashMap)) {
				continue;
			}
			for (Object o : toList(((HashMap) g).get("profiles"), "profile")) {
				if (o instanceof HashMap && id.equals(((HashMap) o).get("profileId"))) {
					return (HashMap<String, Object>) g;
				}
			}
		}
		return null;
	}

	private String profileValue(String id, String key) {
		HashMap<String, Object> profile = getProfileByProfileID(id);
		return profile == null ? null : (String) profile.get(key);
	}

	public String getLanguageIDByProfileID(String id) {
		return profileValue(id, "languagePackId");
	}

	public String getProfileDescriptionByProfileID(String id) {
		return profileValue(id, "description");
	}

	public String getSplashURLByProfileID(String id) {
		return profileValue(id, "splashImage");
	}

	public String getPGTutorialRootCodeByProfileID(String id) {
		return profileValue(id, "tutorialRootPGCode");
	}

	/** The authAccess map of a profile group, or null. */
	public HashMap getAuthInfoFromProfileGroup(HashMap profileGroup) {
		if (profileGroup == null) {
			return null;
		}
		Object auth = profileGroup.get("authAccess");
		return auth instanceof HashMap ? (HashMap) auth : null;
	}

	/** The group id of the CMAUTH profile group signed in through a service access id. */
	public String getCMAUTHProfileGroupFromServiceAccessId(String serviceAccessId) {
		if (serviceAccessId == null || profileGroups == null) {
			return null;
		}
		for (Object g : profileGroups) {
			if (!(g instanceof HashMap)) {
				continue;
			}
			HashMap group = (HashMap) g;
			HashMap auth = getAuthInfoFromProfileGroup(group);
			// A group matches by its own serviceAccessId or by its authAccess ldapServiceAccess;
			// the first match wins.
			if (serviceAccessId.equals(group.get("serviceAccessId"))
					|| (auth != null && serviceAccessId.equals(auth.get("ldapServiceAccess")))) {
				return (String) group.get("groupId");
			}
		}
		return null;
	}

	public String getUserPostcode() {
		return userPostcode;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public String getUserPropertyID() {
		return userPropertyID;
	}

	public String getUserPropertyCategory() {
		return userPropertyCategory;
	}

	public void setUserPostCode(String postcode) {
		userPostcode = postcode;
	}

	public void setUserAddress(String address) {
		userAddress = address;
	}

	public void setUserPropertyID(String propertyId) {
		userPropertyID = propertyId;
	}

	public void setPropertyCategory(String category) {
		userPropertyCategory = category;
	}

	/** Formats a date with the format configured under formatKey (e.g. dateFormat, timeDateFormat). */
	public String getDateFormat(String formatKey, Date date, Context context) {
		String format = defaults.getProperty(formatKey);
		// A missing or empty format uses the device's date format; a set one is used with the
		// default locale.
		if (format == null || format.equals("")) {
			return android.text.format.DateFormat.getDateFormat(context).format(date);
		}
		return new SimpleDateFormat(format).format(date);
	}

	static cmApp from(Context context) {
		// Assumes the application object is a cmApp; any other would throw ClassCastException.
		return (cmApp) context.getApplicationContext();
	}

	/** The organisation's code: a universal app's chosen one, else the app's own. */
	public static String getOrgCode(Context context) {
		MinionOrg org = chosenOrg(from(context));
		// A universal app with no chosen org falls back to the settings' orgCode.
		return org != null ? org.getOrgCode() : from(context).defaults.getProperty("orgCode");
	}

	/** The organisation's mobile password: a universal app's chosen one's, else from the key parts the code names. */
	public static String getOrgPassword(cmApp app) {
		MinionOrg org = chosenOrg(app);
		return org != null ? org.getPassword() : passKey(app.defaults.getProperty("orgPasswordKey"));
	}

	private static MinionOrg chosenOrg(cmApp app) {
		return UniversalAppConfigManagerKt.isUniversalApp(app) ? UniversalAppMinionsManager.INSTANCE.getSelectedOrg() : null;
	}

	public static String getMasterOrgCode(Context context) {
		Properties d = from(context).defaults;
		// Without masterOrgCode the master is the organisation itself; masterBaseURL likewise
		// falls back to baseURL.
		return d.getProperty("masterOrgCode", d.getProperty("orgCode"));
	}

	public static String getMasterOrgPassword(Context context) {
		return passKey(from(context).defaults.getProperty("masterOrgPasswordKey"));
	}

	public static String getMasterBaseUrl(Context context) {
		Properties d = from(context).defaults;
		return d.getProperty("masterBaseURL", d.getProperty("baseURL"));
	}

	/** The web host: the one startup sent for the profile, else the one in the settings. */
	public static String getWebHost(Context context) {
		cmApp app = from(context);
		// An empty webHost from startup counts as none.
		if (app.startupData != null && app.startupData.get("webHost") != null && !app.startupData.get("webHost").equals("")) {
			return app.startupData.get("webHost");
		}
		return app.defaults.getProperty("webHost");
	}

	/** Joins the shipped key part with HttpClientGenerator.keyPart1; null when the parts don't make one. */
	private static String passKey(String part2) {
		// null when the key part is missing or empty, or when the parts cannot be joined; requests
		// then carry an empty orgMobilePassword.
		if (part2 == null || part2.equals("")) {
			return null;
		}
		try {
			return HttpClientGenerator.getPassKey(part2, HttpClientGenerator.keyPart1);
		} catch (Exception e) {
			Dbg.e(TAG, "key parts do not decode", e);
			return null;
		}
	}

	public static String getCurrentClientSessionId() {
		if (currentClientSessionId == null) {
			setCurrentClientSessionId();
		}
		return currentClientSessionId;
	}

	public static void setCurrentClientSessionId() {
		currentClientSessionId = UUID.randomUUID().toString();
	}

	@SuppressWarnings("unchecked")
	private ArrayList<HashMap<String, String>> servicesOf(String key) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Always a new list, so findService may append the organisation's services to it without
		// changing profileServices.
		if (profileServices == null || key == null || !(profileServices.get(key) instanceof ArrayList)) {
			return list;
		}
		for (Object o : (ArrayList<Object>) profileServices.get(key)) {
			if (o instanceof HashMap) {
				list.add((HashMap<String, String>) o);
			}
		}
		return list;
	}

	private HashMap<String, String> findService(String field, String value) {
		if (value == null) {
			return null;
		}
		// The profile's services come before the organisation's, and the first match wins.
		ArrayList<HashMap<String, String>> all = servicesOf(profileId);
		all.addAll(servicesOf(ORG_SERVICES));
		for (HashMap<String, String> service : all) {
			if (value.equals(service.get(field))) {
				// A copy, so callers may change it without touching profileServices.
				return new HashMap<String, String>(service);
			}
		}
		return null;
	}

	/** The details of a service by its code (CAL, DIRSEARCH, ...); empty when the profile has no such service. */
	public HashMap<String, String> getDetailsForService(String code) {
		HashMap<String, String> details = findService("code", code);
		// Never null, so callers need only check for the keys they want.
		return details == null ? new HashMap<String, String>() : details;
	}

	/** The details of a service by its service access id (userid), or null. */
	public HashMap<String, String> getDetailsForServiceId(String serviceAccessId) {
		return findService("userid", serviceAccessId);
	}

	private HashMap<String, String> getCredentials(String key) {
		// null unless a username was stored under the key; the password may still be null when its
		// entry is missing.
		if (key == null || serviceUsernames == null || !serviceUsernames.containsKey(key)) {
			return null;
		}
		HashMap<String, String> credentials = new HashMap<String, String>();
		credentials.put("username", (String) serviceUsernames.get(key));
		credentials.put("password", getSharedPreferences(PREFS, MODE_PRIVATE).getString(key, null));
		return credentials;
	}

	private void setCredentials(String key, String username, String pass) {
		if (serviceUsernames == null) {
			serviceUsernames = new HashMap<String, Object>();
		}
		serviceUsernames.put(key, username);
		// The password is committed first, then saveState writes the username map, so both are
		// kept before this returns.
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(key, pass).commit();
		saveState();
	}

	/** A service's credentials are kept under its access id (userid), which the services signed in to together share. */
	private String credentialsKey(String service) {
		HashMap<String, String> details = findService("code", service);
		// Example: a CAL service with userid ldap1 keeps its credentials under ldap1; one with no
		// userid keeps them under CAL.
		return details != null && details.get("userid") != null && !details.get("userid").isEmpty() ? details.get("userid") : service;
	}

	/** The stored username and password of a service code, or null. */
	public HashMap getCredentialsForService(String service) {
		return getCredentials(credentialsKey(service));
	}

	public void setCredentialsForService(String service, String username, String pass) {
		setCredentials(credentialsKey(service), username, pass);
	}

	/** The stored username and password of a service access id, or null. */
	public HashMap<String, String> getCredentialsForServiceWithUserId(String serviceAccessId, Object caller) {
		HashMap<String, String> credentials = getCredentials(serviceAccessId);
		// Web apps name the credentials by the service access id (ombl_service_username_<userid>)
		if (credentials != null) {
			// Only the returned copy gets userid; nothing stored changes.
			credentials.put("userid", serviceAccessId);
		}
		return credentials;
	}

	public void setCredentialsForServiceWithUserId(String serviceAccessId, String username, String pass) {
		setCredentials(serviceAccessId, username, pass);
	}

	private View credentialsView(Activity act, String key) {
		View view = LayoutInflater.from(act).inflate(R.layout.login_dialog, null);
		// A service access id matches no service code unless some code equals it, so the id itself
		// is the key; only the username is prefilled.
		HashMap<String, String> stored = getCredentials(credentialsKey(key));
		if (stored != null) {
			((EditText) view.findViewById(R.id.username)).setText(stored.get("username"));
		}
		return view;
	}

	private AlertDialog.Builder credentialsDialog(Activity act, View view) {
		// A null Cancel listener just closes the dialog; callers may replace this button.
		return new AlertDialog.Builder(act)
				.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_login)))
				.setView(view)
				.setNegativeButton(DataHelper.getDatabaseString(getString(R.string.lp_Cancel)), null);
	}

	/** Asks for the username and password of a service and stores them. */
	public AlertDialog createPasswordPromptForService(String service, Activity act) {
		View view = credentialsView(act, service);
		return credentialsDialog(act, view)
				.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), new CredentialsDialogListener(this, view, service))
				.show();
	}

	/** Stored credentials that bring the prompt back were refused; a service's first prompt has none. */
	public AlertDialog createPasswordPromptForServiceWithUserId(String serviceAccessId, WebApp webApp, MenuItem item) {
		return createPasswordPromptForServiceWithUserId(serviceAccessId, webApp, item,
				getCredentialsForServiceWithUserId(serviceAccessId, webApp.getActivity()) != null);
	}

	/**
	 * Asks for the credentials of a web app's service access id; showError says the last ones
	 * were refused. OK stores them and shows the page (or the chosen menu item).
	 */
	public AlertDialog createPasswordPromptForServiceWithUserId(String serviceAccessId, WebApp webApp, MenuItem item, boolean showError) {
		Activity act = webApp.getActivity();
		View view = credentialsView(act, serviceAccessId);
		AlertDialog.Builder builder = credentialsDialog(act, view)
				.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), new LayoutChangeListener(this, view, serviceAccessId, item, webApp));
		if (showError) {
			builder.setMessage(DataHelper.getDatabaseString(getString(R.string.lp_incorrect_user_or_password)));
		}
		return builder.show();
	}

	public AlertDialog createPasswordPromptForCalendarView(String service, Activity act) {
		return createPasswordPromptForCalendarView(service, act, null);
	}

	/** Asks for the calendar credentials; the listener is told once they are stored. */
	public AlertDialog createPasswordPromptForCalendarView(String service, Activity act, OnAlertDialogCompleteListener listener) {
		View view = credentialsView(act, service);
		// The later setNegativeButton replaces the plain Cancel from credentialsDialog.
		return credentialsDialog(act, view)
				.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), new CredentialsCompleteListener(this, view, service, listener))
				.setNegativeButton(DataHelper.getDatabaseString(getString(R.string.lp_Cancel)), new CalendarResetListener())
				.show();
	}

	/** Asks for the file store credentials; the file screen is told once they are stored. */
	public AlertDialog createPasswordPromptForFileManager(String service, Activity act) {
		View view = credentialsView(act, service);
		return credentialsDialog(act, view)
				.setPositiveButton(DataHelper.getDatabaseString(getString(R.string.lp_OK)), new CredentialsReturnListener(this, view, service, act))
				.show();
	}

	/** Shows the prompt for the new password when startup finds the stored one refused. */
	public void createPasswordPromptForStartupNotAuthorising(Activity act) {
		// Both flags are set on the calling thread before the dialog is posted to the UI thread.
		FragmentHolder.setNotAuthorisingOnStartUp(true);
		FragmentHolder.setSignInAgainOpen();
		act.runOnUiThread(new PasswordChangeDialogRunnable(this, act));
	}

	private static String tokenKey(String serviceAccessId, String kind, String scope) {
		// Example: access id sa1, kind accessToken, no scope gives "sa1|accessToken|"; a null
		// scope and an empty scope share a key.
		return serviceAccessId + "|" + kind + "|" + (scope == null ? "" : scope);
	}

	/** Stores an OAuth token (kind accessToken or refreshToken); expiry in ms, -1 for none. */
	public void setToken(String token, String serviceAccessId, String kind, String tokenType, String scope, Long expiry) {
		if (oAuthTokens == null) {
			oAuthTokens = new HashMap<String, Object>();
		}
		HashMap<String, Object> record = new HashMap<String, Object>();
		record.put("token", token);
		record.put("serviceAccessId", serviceAccessId);
		record.put("type", kind);
		record.put("tokenType", tokenType);
		record.put("scope", scope);
		// A missing expiry is stored as -1, which never counts as expiring.
		record.put("expiryDate", expiry == null ? Long.valueOf(-1) : expiry);
		oAuthTokens.put(tokenKey(serviceAccessId, kind, scope), record);
		saveState();
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getToken(String serviceAccessId, String kind, String scope) {
		if (oAuthTokens == null) {
			return null;
		}
		return (HashMap<String, Object>) oAuthTokens.get(tokenKey(serviceAccessId, kind, scope));
	}

	/** Stores a CMAUTH token with its expiry (ms, from the token's exp claim; -1 when it has none). */
	public void setCMAUTHToken(String serviceAccessId, String token) {
		if (CMAUTHTokens == null) {
			CMAUTHTokens = new HashMap<String, Object>();
		}
		HashMap<String, Object> record = new HashMap<String, Object>();
		record.put("token", token);
		record.put("expiryDate", Long.valueOf(jwtExpiry(token)));
		// The "_" prefix keeps these keys apart from raw service access ids.
		CMAUTHTokens.put("_" + serviceAccessId, record);
		saveState();
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getCMAUTHToken(String serviceAccessId) {
		if (CMAUTHTokens == null) {
			return null;
		}
		return (HashMap<String, Object>) CMAUTHTokens.get("_" + serviceAccessId);
	}

	public Map getCMAUTHToken() {
		return CMAUTHTokens;
	}

	/** True when the token runs out within five minutes. */
	public boolean isCMAUTHTokenAboutToExpire(HashMap token) {
		// A missing or non-Long expiry counts as not expiring.
		if (token == null || !(token.get("expiryDate") instanceof Long)) {
			return false;
		}
		long expiry = (Long) token.get("expiryDate");
		// Expiry 0 or -1 means unknown. Example: 4 minutes left gives true; an expiry already past
		// also gives true.
		return expiry > 0 && expiry - System.currentTimeMillis() < 5 * 60 * 1000L;
	}

	private static long jwtExpiry(String token) {
		try {
			// The payload is the middle part of a JWT, Base64url without padding.
			String[] parts = token.split("\\.");
			String json = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8");
			long exp = new JSONObject(json).optLong("exp", -1);
			// exp is in seconds; 1700000000 becomes 1700000000000 ms. A missing, zero or negative
			// exp gives -1.
			return exp > 0 ? exp * 1000L : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	public void setOAuthCallbackListerner(OAuthCallbackListener listener) {
		oaListener = listener;
	}

	public DataHelper getDataHelper() {
		return dh;
	}

	public RecentManager getRecentManager() {
		if (recentManager == null) {
			recentManager = new RecentManager(this);
		}
		return recentManager;
	}

	public FileManager getFileManager() {
		if (fileManager == null) {
			fileManager = new FileManager(this);
		}
		return fileManager;
	}

	public UploadQueueService getUploadQueueService() {
		return uploadQueueService;
	}

	public boolean isATM2_ENABLED() {
		return ATM2_ENABLED;
	}

	/** If the pocket guide of a menu has one item, that item (itemNo, desc, stylesheet, url); else null. */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> isSinglePG(String menuCode) {
		if (menuCode == null || profileId == null) {
			return null;
		}
		ArrayList<Object> items = dh.getPGItemsFromMenuCode(menuCode, profileId);
		// null for a guide of none or several items; only exactly one item is returned.
		if (items != null && items.size() == 1) {
			return (HashMap<String, Object>) items.get(0);
		}
		return null;
	}

	public String getResourceCachPath(String url) {
		// The name is guessed from the URL, so two URLs with the same guessed file name share one
		// cached file.
		return Utils.GetFileCacheDir(this, "cmCacheFileDir").getAbsolutePath() + "/" + URLUtil.guessFileName(url, null, null);
	}

	public boolean hasResourceDownloaded(String url) {
		return new File(getResourceCachPath(url)).exists();
	}

	public static boolean isDownloadingInBackground() {
		return pgDownloading.isDownloading() || locDownloading.isDownloading() || resourceDownloading.isDownloading();
	}

	public void startLocationUpdateService() {
		LocationUpdateAndroidJob.scheduleJob(this);
	}

	public void startPocketGuideUpdateService() {
		PocketGuideUpdateAndroidJob.scheduleJob(this);
	}

	/** Refreshes the locations of a profile just switched to, in the background. */
	public void updateLocsOnProfileChange() {
		// Only when the profile has no maps stored and no location download is already running.
		if (profileId != null && dh.getMapsCount(profileId) == 0 && !locDownloading.isDownloading()) {
			startLocationUpdateService();
		}
	}

	/**
	 * After a full startup (a sign-in and a profile switch are profile changes, as Main.upgrade
	 * treats one): the maps, locations and pocket guide of a profile that has none are downloaded;
	 * those stored with a newer version on the server are offered by a notification that opens
	 * the Updates screen.
	 */
	void startDownloads() {
		updateLocsOnProfileChange();
		// Needs startupData filled; startup calls this only after storing it.
		if (dh.getPGItemsCount(profileId) == 0 && !pgDownloading.isDownloading()) {
			startPocketGuideUpdateService();
		}
		ArrayList<String> newer = new ArrayList<String>();
		for (String[] area : new String[][] { { DownloadListAdapter.LASTDOWNLOAD_MAPS_KEY, "mapsLastUpdated", "latestMapsLastUpdated" },
				{ DownloadListAdapter.LASTDOWNLOAD_LOCATION_KEY, "locationsLastUpdated", "latestLocationsLastUpdated" },
				{ DownloadListAdapter.LASTDOWNLOAD_POCKETGUIDE_KEY, "pocketGuideLastUpdated", "latestPocketGuideLastUpdated" } }) {
			// Both timestamps must be present; an area is listed only when the latest server one
			// is after the stored one.
			if (startupData.get(area[1]) != null && startupData.get(area[2]) != null
					&& DateHelper.getCalFromString(startupData.get(area[2])).after(DateHelper.getCalFromString(startupData.get(area[1])))) {
				newer.add(area[0]);
			}
		}
		// When nothing is newer no notification is posted, and an earlier one is not cleared.
		if (!newer.isEmpty()) {
			Intent updates = new Intent(this, DownloadsNotification.class).putExtra("updateNotification", true);
			// A fixed notification id and request code 0 with FLAG_UPDATE_CURRENT, so a later
			// startup replaces the notification and its extras; FLAG_IMMUTABLE is required by
			// newer Android releases.
			NotificationManagerCompat.from(this).notify(UPDATES_NOTIFICATION, BeaconHelper.createBasicNotification(this,
					PendingIntent.getActivity(this, 0, updates, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
					DataHelper.getDatabaseString(getString(R.string.lp_updates)), TextUtils.join(", ", newer), null));
		}
	}

	public List<Alert> getAlerts() {
		if (alerts == null) {
			// Read lazily; refreshState, setAlerts(null) and the alert changes below set it back
			// to null.
			alerts = dh.getAlerts(null);
		}
		return alerts;
	}

	/** Replaces the alerts; null forgets them, so they are read again from the database. */
	public void setAlerts(Object list) {
		// Copied, so later changes to the passed list do not reach the alerts.
		alerts = list instanceof ArrayList ? new ArrayList<Alert>((ArrayList<Alert>) list) : null;
		notifyAlertListeners();
	}

	/** Marks the alert read here and on the server. */
	public void readAlert(Alert alert) {
		alert.setRead(true);
		ArrayList<Alert> changed = new ArrayList<Alert>();
		changed.add(alert);
		// Marked read locally before the server call, which runs on this thread; the reply is not
		// checked, so the local mark stays either way.
		dh.updateAlerts(changed);
		alerts = null;
		doRefreshUpdateAlertsCount();
		Document doc = request("readAlertRequest");
		addPerson(doc);
		add(doc, "code", alert.getCode());
		call("readAlert", doc);
	}

	public void deleteAlert(Alert alert) {
		ArrayList<Alert> gone = new ArrayList<Alert>();
		gone.add(alert);
		deleteAlerts(gone);
	}

	/** Deletes the alerts on the server (by code) and here. */
	public void deleteAlerts(ArrayList<Alert> gone) {
		Document doc = request("deleteAlertsRequest");
		addPerson(doc);
		Element codes = doc.getRootElement().addElement("alertCodes");
		for (Alert alert : gone) {
			NetworkHelper.createdom4jElementWithContent(codes, "code", alert.getCode());
		}
		// The local alerts are removed whatever the server answered.
		call("deleteAlerts", doc);
		dh.removeAlerts(gone);
		alerts = null;
		doRefreshUpdateAlertsCount();
	}

	/** Recounts the unread alerts and tells the alert list. */
	public void doRefreshUpdateAlertsCount() {
		alertCount = dh.getAlertCount(true);
		notifyAlertListeners();
	}

	private void notifyAlertListeners() {
		// Read once, so a listener removed meanwhile is either called or skipped, never
		// dereferenced as null.
		AlertUpdateListener l = alertListUpdateListener;
		if (l != null) {
			l.onAlertUpdate();
		}
	}

	public void setAlertListUpdateListener(AlertUpdateListener listener) {
		alertListUpdateListener = listener;
	}

	public void removeAlertListListener() {
		alertListUpdateListener = null;
	}

	public void setNotificationActionListener(NotificationActionListener listener) {
		notificationActionListener = listener;
	}

	public String getNotificationCategory() {
		return notificationCategory;
	}

	public String getNotificationAction() {
		return notificationAction;
	}

	public String getNotificationData() {
		return notificationData;
	}

	public void setNotificationCategory(String category) {
		notificationCategory = category;
	}

	public void setNotificationAction(String action) {
		notificationAction = action;
		// Only a change of action notifies, so category and data must be set before it.
		if (notificationActionListener != null) {
			notificationActionListener.notificationActionChanged();
		}
	}

	public void setNotificationData(String data) {
		notificationData = data;
	}

	public void removeGoHomeListener() {
		mGoHomeListener = null;
	}

	public void addOnonRetrieveCalendarRequestListeners(OnRetrieveCalendarRequestComplete listener) {
		synchronized (retrieveCalendarListeners) {
			// A listener is never added twice.
			if (!retrieveCalendarListeners.contains(listener)) {
				retrieveCalendarListeners.add(listener);
			}
		}
	}

	public void removeRetrieveCalendarListeners(OnRetrieveCalendarRequestComplete listener) {
		synchronized (retrieveCalendarListeners) {
			retrieveCalendarListeners.remove(listener);
		}
	}

	public void addHitToInsight(String hitType, String description) {
		addHitToInsightExtendedParams(hitType, description, null, null, null, null, null, null);
	}

	/** Records an analytics hit for the current profile; uploadInsightRecords sends them. */
	public void addHitToInsightExtendedParams(String ht, String des, String st, String mt, String mc, String p1, String p2, String p3) {
		// Hits without a profile or type are dropped silently.
		if (profileId == null || ht == null || dh == null) {
			return;
		}
		// A null description is stored as empty text.
		dh.insertInsightRecord(profileId, ht, des == null ? "" : des, DateHelper.convertToServerTimestamp(Calendar.getInstance()),
				st, mt, mc, p1, p2, p3);
	}

	/** Takes the best last known fix into currentLocation and tells the GPS listeners. */
	public void updateCurrentLocation() {
		// Either fine or coarse permission is enough.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// The newest location across the enabled providers wins, not the most accurate
				// one.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			// Permission may be withdrawn between the check above and this call.
			return;
		}
		if (best != null) {
			currentLocation = best;
			// Example: now 100000 ms, location taken at 70000 ms gives an offset of 30000.
			gpstimeoffset = System.currentTimeMillis() - best.getTime();
			// Listeners run on the caller's thread; the copy-on-write list lets them unregister
			// during the loop.
			for (cmGPSListener listener : gpsListenerArray) {
				listener.onLocationChange(best);
			}
		}
	}

	public GoogleApiClient getGoogleApiClient() {
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(new GoogleApiConnectionCallbacks(this))
					.addOnConnectionFailedListener(new GooglePlayConnectionFailedListener())
					.build();
			// connect returns at once; the client is usable only once its connection callbacks
			// have run.
			googleApiClient.connect();
		}
		return googleApiClient;
	}

	/** True when location may be used in the background. */
	public static boolean useBackgroundLocation(Context context) {
		// Before API 29 there is no separate background permission, so foreground permission
		// covers it.
		return Build.VERSION.SDK_INT < 29 || ContextCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private BluetoothAdapter bluetoothAdapter() {
		BluetoothManager bm = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		return bm == null ? null : bm.getAdapter();
	}

	public boolean checkBluetoothStatus() {
		BluetoothAdapter adapter = bluetoothAdapter();
		try {
			return adapter != null && adapter.isEnabled();
		} catch (SecurityException e) {
			// A refused Bluetooth permission counts as Bluetooth off.
			return false;
		}
	}

	/**
	 * 0: Bluetooth on and beacons configured; 1: Bluetooth off; 2: no beacon configured for the
	 * profile; 3: the device has no Bluetooth LE.
	 */
	public int getBeaconAccessState() {
		// The checks run in this order, so 3 wins over 2 and 2 over 1: a device without BLE
		// reports 3 even when no profile is chosen.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || bluetoothAdapter() == null) {
			return 3;
		}
		if (profileId == null || dh.getAllPositionsWithBeacons(profileId).isEmpty()) {
			return 2;
		}
		return checkBluetoothStatus() ? 0 : 1;
	}

	/** (Re)starts monitoring the configured beacon regions, and again whenever Bluetooth is switched. */
	public void setupBeaconMonitor() {
		for (RegionBootstrap bootstrap : regionBootstraps) {
			bootstrap.disable();
		}
		regionBootstraps.clear();
		// The Bluetooth state receiver is registered once per process, however often this runs
		// again.
		if (!beaconReceiverRegistered) {
			beaconReceiverRegistered = true;
			ContextCompat.registerReceiver(this, new BeaconReceiver2(this), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
					ContextCompat.RECEIVER_EXPORTED);
		}
		// The region setup runs on its own thread, not the caller's.
		new Thread(new CmAppTask(this, 1), "beaconSetup").start();
	}

	/** Has the app's ranging notifier receive the beacons in the monitored regions. */
	public void applyBeaconScanPeriods() {
		if (beaconManager == null) {
			beaconManager = BeaconManager.getInstanceForApplication(this);
		}
		// Added once; stopRangingImmediately sets it back to null, so a later call adds a new one.
		if (rangeNotifier == null) {
			rangeNotifier = new BeaconRangeNotifier(this, 0);
			beaconManager.addRangeNotifier(rangeNotifier);
		}
	}

	public void stopRangingImmediately() {
		if (beaconManager != null && rangeNotifier != null) {
			// Ranging in the regions goes on; only the app's notifier stops receiving results.
			beaconManager.removeRangeNotifier(rangeNotifier);
			rangeNotifier = null;
		}
	}

	public void addOnBeaconInRangeListener(OnBeaconInRangeListener listener) {
		synchronized (beaconInRangeListeners) {
			if (!beaconInRangeListeners.contains(listener)) {
				beaconInRangeListeners.add(listener);
			}
		}
		// Re-adds the notifier if stopRangingImmediately had removed it.
		applyBeaconScanPeriods();
	}

	public void removeOnBeaconInRangeListener(OnBeaconInRangeListener listener) {
		synchronized (beaconInRangeListeners) {
			beaconInRangeListeners.remove(listener);
		}
	}

	public ArrayList<Beacon> getInteractiveBeacons() {
		return interactiveBeacons;
	}

	@Override
	public void didEnterRegion(Region region) {
		try {
			// The manager and notifier may not exist yet when the process was started by the
			// region callback.
			applyBeaconScanPeriods();
			beaconManager.startRangingBeaconsInRegion(region);
		} catch (Exception e) {
			Dbg.e(TAG, "ranging not started", e);
		}
	}

	@Override
	public void didExitRegion(Region region) {
		try {
			// Null when no region was entered in this process.
			if (beaconManager != null) {
				beaconManager.stopRangingBeaconsInRegion(region);
			}
		} catch (Exception e) {
			Dbg.e(TAG, "ranging not stopped", e);
		}
	}

	@Override
	public void didDetermineStateForRegion(int state, Region region) {
	}

	/** A beacon seen for the first time: runs background attendance for each location it marks. */
	public static void handleBeaconSeen(cmApp app, Beacon beacon) {
		// Without a profile there is nothing to check the beacon against.
		if (app.profileId == null) {
			return;
		}
		for (Object location : app.dh.getBeacons(app.profileId, beacon.getId1().toString(),
				beacon.getId2().toString(), beacon.getId3().toString())) {
			// One thread per matching location; a beacon that marks no stored location starts
			// none.
			new Thread(new BackgroundTask(4, app, location), "beaconAttendance").start();
		}
	}

	public static void doCleanupSpinner(Activity act) {
		final ProgressDialog spinner = externalActionSpinner;
		// Taken and cleared first, so two calls cannot both dismiss the same dialog.
		externalActionSpinner = null;
		if (spinner != null) {
			act.runOnUiThread(() -> {
				// The dialog may already be gone by the time this runs on the UI thread.
				if (spinner.isShowing()) {
					spinner.dismiss();
				}
			});
		}
	}

	/** Runs the action of an NFC tag or QR code link and records the touch point. */
	public static void doExternalAction(Activity act, String url) {
		if (act == null || url == null) {
			return;
		}
		String locRef = Uri.parse(url).getQueryParameter(ActionBroker.URL_NFCQR_ACTIONID);
		// The spinner and the touch-point record happen only when the link carries the action id.
		if (locRef != null) {
			externalActionSpinner = ProgressDialog.show(act, null,
					DataHelper.getDatabaseString(act.getString(R.string.lp_loading)), true);
			new Thread(new BackgroundTask(act, locRef), "touchPoint").start();
		}
		if (act instanceof FragmentHolder) {
			// one action runs, several are offered to choose from, none shows the message
			FragmentHolder.openNfcQrUrl((FragmentHolder) act, url);
		}
	}

	private Document request(String root) {
		Document doc = DocumentHelper.createDocument();
		// Every request is rooted in the campusm namespace and carries the org code and mobile
		// password.
		Element element = doc.addElement(new QName(root, new Namespace("", NS)));
		NetworkHelper.createdom4jElementWithContent(element, "orgCode", getOrgCode(this));
		NetworkHelper.createdom4jElementWithContent(element, "orgMobilePassword", getOrgPassword(this));
		return doc;
	}

	private static void add(Document doc, String name, String value) {
		NetworkHelper.createdom4jElementWithContent(doc.getRootElement(), name, value);
	}

	private void addPerson(Document doc) {
		add(doc, "personId", personId);
		add(doc, "password", password);
		add(doc, "profileId", profileId);
	}

	/** Posts a request to baseURL/operation; null when the server could not be reached. */
	HashMap<String, Object> call(String operation, Document doc) {
		// Example: baseURL B and operation startup post to B/startup.
		ServiceConnect connect = new ServiceConnect(this, defaults.getProperty("baseURL") + "/" + operation);
		connect.dom4jpayload = doc;
		String user = defaults.getProperty("authBasicUser");
		// Basic authentication is added only when authBasicUser is set and not empty.
		if (user != null && !user.equals("")) {
			connect.basicAuthUser = user;
			connect.basicAuthPassword = defaults.getProperty("authBasicPass");
		}
		return connect.callService();
	}

	/**
	 * The named response of a reply, or null after telling the user (when an activity is given)
	 * of the fault or of the error status (returnStatus type E) the server answered instead.
	 */
	@SuppressWarnings("unchecked")
	HashMap<String, Object> response(HashMap<String, Object> reply, String name, Activity act) {
		if (reply == null) {
			return null;
		}
		// A fault is checked before the error status, and both before the named response; without
		// an activity either ends silently.
		if (reply.get("faultstring") != null) {
			if (act != null) {
				act.runOnUiThread(new FaultDialogRunnable(act, this, reply));
			}
			return null;
		}
		if (errorStatus(reply) != null) {
			if (act != null) {
				act.runOnUiThread(new AlertDialogRunnable(act, reply, 0));
			}
			return null;
		}
		Object response = reply.get(name);
		// A named response that is text rather than a map also gives null.
		return response instanceof HashMap ? (HashMap<String, Object>) response : null;
	}

	/** The description of an error status (returnStatus type E) in a reply, or null. */
	static String errorStatus(HashMap<String, Object> reply) {
		Object status = reply == null ? null : reply.get("returnStatus");
		if (status instanceof HashMap && "E".equals(((HashMap) status).get("type"))) {
			Object desc = ((HashMap) status).get("desc");
			// An E status without a text description gives "", not null, so a non-null result
			// always means an error.
			return desc instanceof String ? (String) desc : "";
		}
		return null;
	}

	/** The role names of a reply element (roleNames: roleName...). */
	static ArrayList<String> roleNames(Object value) {
		ArrayList<String> roles = new ArrayList<String>();
		for (Object role : toList(value, "roleName")) {
			if (role instanceof String) {
				// Role names are trimmed; non-text entries are dropped.
				roles.add(((String) role).trim());
			}
		}
		return roles;
	}

	/**
	 * A repeated reply element as a list: a list as it is, a map holding one or more items under
	 * itemKey, a lone value as one item; empty for anything else.
	 */
	@SuppressWarnings("unchecked")
	static ArrayList<Object> toList(Object value, String itemKey) {
		if (value instanceof ArrayList) {
			// The same list is returned, not a copy, so changing it changes the reply.
			return (ArrayList<Object>) value;
		}
		if (value instanceof Collection) {
			return new ArrayList<Object>((Collection<Object>) value);
		}
		ArrayList<Object> list = new ArrayList<Object>();
		// Example: {profile: {...}} gives one item, {profile: [a, b]} gives two; null or plain
		// text gives an empty list.
		if (value instanceof HashMap) {
			Object items = ((HashMap) value).get(itemKey);
			if (items instanceof Collection) {
				list.addAll((Collection<Object>) items);
			} else if (items != null) {
				list.add(items);
			}
		}
		return list;
	}

	private static String text(HashMap<String, Object> map, String key) {
		Object v = map.get(key);
		return v instanceof String ? (String) v : null;
	}

	private static String serialise(Object o) {
		if (o == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			// NO_WRAP on both sides, so the text is one line and decodes as written.
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			// On failure the key is stored as null and loads back as null.
			Dbg.e(TAG, "state not kept", e);
			return null;
		}
	}

	private static Object deserialise(String s) {
		if (s == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Dbg.e(TAG, "state not read", e);
			return null;
		}
	}

	/**
	 * Fetches the organisation's profile groups into profileGroups (with the app's name, icon and
	 * welcome text); true when there is at least one group.
	 */
	@SuppressWarnings("unchecked")
	public boolean doGetListProfiles(Activity act) {
		Document doc = request("listProfilesRequest");
		add(doc, "platform", defaults.getProperty("platform"));
		// The person is sent only when registered, so the reply also carries their roles.
		if (personId != null) {
			add(doc, "personId", personId);
			add(doc, "password", password);
		}
		HashMap<String, Object> reply = call("listProfiles", doc);
		// the list comes even when the person's stored sign-in is refused (their roles do not)
		HashMap<String, Object> r = reply != null && reply.get("listProfilesResponse") instanceof HashMap
				? (HashMap<String, Object>) reply.get("listProfilesResponse") : response(reply, "listProfilesResponse", act);
		// false both when the server could not be reached and when it refused.
		if (r == null) {
			return false;
		}
		ArrayList<Object> groups = new ArrayList<Object>();
		for (Object g : toList(r.get("profileGroups"), "profileGroup")) {
			if (g instanceof HashMap) {
				HashMap<String, Object> group = (HashMap<String, Object>) g;
				// Normalised to a list, so later lookups find profiles the same way.
				group.put("profiles", toList(group.get("profiles"), "profile"));
				groups.add(group);
			}
		}
		profileGroups = groups;
		// appName survives a reply without it; the other texts are overwritten, with null when
		// absent.
		if (text(r, "appName") != null) {
			appName = text(r, "appName");
		}
		appIcon = text(r, "appIcon");
		welcomeMessage = text(r, "welcomeMessage");
		androidMarketplaceUrl = text(r, "androidMarketplaceUrl");
		profilesLastUpdated = text(r, "profilesLastUpdated");
		// Roles change only when the reply carries them.
		if (r.containsKey("roleNames")) {
			userAppRoles = roleNames(r.get("roleNames"));
			rolesLastUpdated = text(r, "rolesLastUpdated");
		}
		if (r.containsKey("services")) {
			if (profileServices == null) {
				profileServices = new HashMap<String, Object>();
			}
			profileServices.put(ORG_SERVICES, toList(r.get("services"), "service"));
		}
		saveState();
		// A reply with no groups gives false even though it was stored.
		return !profileGroups.isEmpty();
	}

	/** Refreshes the profile groups and, for a registered person, their roles (the profile list answers both). */
	public void doGetListProfilesAndRoles(Activity act, boolean force) {
		// A registered person always refreshes; an anonymous one only when forced or when no
		// groups are known.
		if (force || profileGroups == null || profileGroups.isEmpty() || personId != null) {
			doGetListProfiles(act);
		}
	}

	/** Asks the server which profile the registered person is on; null when unknown. */
	public String doGetCurrentProfile(Activity act) {
		if (personId == null) {
			return null;
		}
		Document doc = request("getCurrentProfileRequest");
		add(doc, "personId", personId);
		add(doc, "password", password);
		HashMap<String, Object> r = response(call("getCurrentProfile", doc), "getCurrentProfileResponse", null);
		String id = r == null ? null : text(r, "profileId");
		// An empty profile id counts as unknown.
		return id == null || id.equals("") ? null : id;
	}

	/**
	 * Fetches the user's roles into userAppRoles (the profile list answers them for a registered
	 * person); isAuthorising also reruns startup once they are in.
	 */
	public void syncRoles(Activity act, boolean isAuthorising) {
		if (personId == null) {
			return;
		}
		// null activity: a failure here is not shown to the user.
		boolean synced = doGetListProfiles(null);
		if (synced) {
			// Stamped with the device time when the reply gave no timestamp.
			if (rolesLastUpdated == null) {
				rolesLastUpdated = DateHelper.convertToServerTimestamp(Calendar.getInstance());
			}
			saveState();
		}
		if (isAuthorising && synced) {
			FragmentHolder.setNotAuthorisingOnStartUp(false);
			// A full startup with errors hidden, run on this thread.
			doStartup(act, false, true);
		}
	}

	/** Refreshes userAppRoles in the background. */
	public void updateUserAppRoles() {
		new Thread(() -> syncRoles(null, false), "syncRoles").start();
	}

	public boolean doSetup(Activity act, String first, String last, String mail, String pass, Boolean optedIn, Boolean rolesLoadFailed) {
		// Not reauthorising, on the current profile.
		return doSetup(act, first, last, mail, pass, optedIn, Boolean.FALSE, profileId, rolesLoadFailed);
	}

	public boolean doSetup(Activity act, String first, String last, String mail, String pass, Boolean optedIn, Boolean reauthorising, Boolean rolesLoadFailed) {
		return doSetup(act, first, last, mail, pass, optedIn, reauthorising, profileId, rolesLoadFailed);
	}

	/**
	 * Sets the person up on a profile on the server (registers them, or takes the registered
	 * person back when the password matches or they have just signed in through the
	 * organisation) with the roles in userAppRoles, and keeps who they are. reauthorising says
	 * the stored sign-in was refused at startup and is being renewed. False (after telling the
	 * user) when the server refuses.
	 */
	public boolean doSetup(Activity act, String first, String last, String mail, String pass, Boolean optedIn, Boolean reauthorising,
			String setupProfileId, Boolean rolesLoadFailed) {
		Document doc = request("setupRequest");
		add(doc, "profileId", setupProfileId);
		add(doc, "firstName", first);
		add(doc, "surname", last);
		add(doc, "emailAddress", mail);
		add(doc, "password", pass);
		add(doc, "deviceToken", deviceToken);
		add(doc, "platform", defaults.getProperty("platform"));
		// Sent as "true" or "false"; null counts as false.
		add(doc, "optedIn", String.valueOf(Boolean.TRUE.equals(optedIn)));
		add(doc, "rolesLoadFailed", String.valueOf(Boolean.TRUE.equals(rolesLoadFailed)));
		// Roles are sent only when known.
		if (userAppRoles != null && !userAppRoles.isEmpty()) {
			Element roles = doc.getRootElement().addElement("roleNames");
			for (String role : userAppRoles) {
				NetworkHelper.createdom4jElementWithContent(roles, "roleName", role);
			}
		}
		HashMap<String, Object> r = response(call("setup", doc), "setupResponse", act);
		// Success needs a personId in the reply; otherwise nothing here changes.
		if (r == null || text(r, "personId") == null) {
			return false;
		}
		personId = text(r, "personId");
		// The password kept is the one typed, not one from the reply.
		password = pass;
		// The server's name and address win over the typed ones when present.
		firstName = text(r, "firstName") != null ? text(r, "firstName") : first;
		surname = text(r, "surname") != null ? text(r, "surname") : last;
		email = text(r, "emailAddress") != null ? text(r, "emailAddress") : mail;
		optOut = text(r, "optOut");
		// Profile from the reply, else the one asked for, else unchanged.
		if (text(r, "profileId") != null) {
			profileId = text(r, "profileId");
		} else if (setupProfileId != null) {
			profileId = setupProfileId;
		}
		if (profileId != null) {
			startupData = dh.getStartupData(profileId);
			// Recorded as Y or N with the profile's startup record.
			startupData.put("rolesLoadFailed", Boolean.TRUE.equals(rolesLoadFailed) ? "Y" : "N");
			dh.insertStartupData(startupData);
		}
		// the tutorial that the sign-in shows next
		getTutorial();
		saveState();
		return true;
	}

	/** Stores the profile's tutorial (TutorialPage): the pages of its pocket guide under the tutorial's root code. */
	@SuppressWarnings("unchecked")
	private void getTutorial() {
		String code = getPGTutorialRootCodeByProfileID(profileId);
		if (code == null) {
			return;
		}
		Document doc = request("pocketGuideRequest");
		addPerson(doc);
		HashMap<String, Object> r = response(call("pocketGuide", doc), "pocketGuideResponse", null);
		if (r == null) {
			return;
		}
		// Old pages are deleted only after a reply came, so a failed call keeps them.
		dh.deleteTutorialDataByTutorialRootPGCode(code);
		for (Object o : toList(r.get("items"), "item")) {
			HashMap<String, Object> item = (HashMap<String, Object>) o;
			// Only items under the tutorial's root code are stored.
			if (code.equals(text(item, "menuCode"))) {
				// A page without content is stored as empty text, flagged by the second argument;
				// order, when present, must be a number, and a missing one counts as 0.
				dh.insertTutorial(text(item, "content") == null ? "" : text(item, "content"), text(item, "content") == null,
						text(item, "order") == null ? 0 : Integer.parseInt(text(item, "order")), code);
			}
		}
	}

	/** Registers an anonymous user (an anonymous e-mail address and a random password) for the current profile. */
	public boolean doSetupAnonUser(Activity act) {
		// 32 hex characters from a random UUID without dashes, so each anonymous user gets their
		// own address.
		String anonEmail = UUID.randomUUID().toString().replace("-", "") + "@anonymous_campusm.com";
		return doSetup(act, "", "", anonEmail, SimpleCrypto.genRandStringLength(12), Boolean.FALSE, Boolean.FALSE);
	}

	/** Sends a prospective student's details; true when the server took them. */
	public boolean saveStudentData(HashMap studentData) {
		Document doc = request("saveStudentDataRequest");
		addPerson(doc);
		Element student = doc.getRootElement().addElement("student");
		for (Object key : studentData.keySet()) {
			Object value = studentData.get(key);
			// Keys become element names as they are; values are sent as their text.
			NetworkHelper.createdom4jElementWithContent(student, String.valueOf(key), value == null ? null : String.valueOf(value));
		}
		return response(call("saveStudentData", doc), "saveStudentDataResponse", null) != null;
	}

	/**
	 * Each key is sent with the stored value, or with defaultLastUpdated when none is stored, so
	 * that section counts as not yet received.
	 */
	private static final String[] STARTUP_TIMESTAMPS = { "menuLastUpdated", "hpNewsLastUpdated", "advertsLastUpdated",
			"webUILastUpdated", "webUIToolBarLastUpdated", "rssLastUpdated", "servicesLastUpdated", "coloursLastUpdated",
			"currentResourcesLastUpdated", "resourcesLastUpdated", "notificationLastUpdated", "mapsLastUpdated",
			"locationsLastUpdated", "pocketGuideLastUpdated", "positionActionLastUpdated", "web2DataLastUpdated",
			"searchSuggestionsLastUpdated", "favouritesLastUpdated", "spiLastUpdated", "hpiLastUpdated", "hmpiLastUpdated",
			"moduleSettingsLastUpdated" };

	/**
	 * Brings the current profile's content from the server: its startup record, menu, home page
	 * news, adverts, services, resources, web UI components and toolbars, language pack and (when
	 * full) the user's roles. Sections whose timestamp the app already has are not sent back.
	 * showErrors tells the user of a refusal; when the stored sign-in is refused on the home
	 * screen, the group's sign-in is asked for again.
	 */
	@SuppressWarnings("unchecked")
	public boolean doStartup(Activity act, boolean showErrors, boolean full) {
		synchronized (startupLock) {
			// One startup at a time; a second caller waits for the first to finish.
			return startup(act, showErrors, full);
		}
	}

	@SuppressWarnings("unchecked")
	private boolean startup(Activity act, boolean showErrors, boolean full) {
		if (profileId == null) {
			return false;
		}
		if (startupData == null) {
			// Loaded lazily for a profile whose record is not in memory yet.
			startupData = dh.getStartupData(profileId);
		}
		String ancient = defaults.getProperty("defaultLastUpdated");
		Document doc = request("startupRequest");
		addPerson(doc);
		add(doc, "full", full ? "Y" : "N");
		add(doc, "deviceToken", deviceToken);
		add(doc, "platform", defaults.getProperty("platform"));
		add(doc, "device", defaults.getProperty("device"));
		try {
			add(doc, "appVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always there
		}
		for (String key : STARTUP_TIMESTAMPS) {
			String value = startupData.get(key);
			add(doc, key, value == null || value.equals("") ? ancient : value);
		}
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		String packId = getLanguageIDByProfileID(profileId);
		// defaultLastUpdated when the pack is missing from the database, so a wiped pack is
		// fetched again though its timestamp is still in cmPrefs.
		add(doc, "languagePackLastUpdated", packId == null || dh.getLanguageMapping(packId).isEmpty()
				? ancient : prefs.getString("languagePackLastUpdated_" + packId, ancient));
		HashMap<String, Object> reply = call("startup", doc);
		// Errors reach the user only when showErrors is set.
		HashMap<String, Object> r = response(reply, "startupResponse", showErrors ? act : null);
		if (r == null) {
			String error = errorStatus(reply);
			// The status texts are compared exactly; the sign-in is asked for again even when
			// errors are hidden.
			if ("Not authorised".equals(error) || "password is empty".equals(error)) {
				askForSignInAgain(act);
			}
			return false;
		}
		Object record = r.get("startupData");
		if (record instanceof HashMap) {
			// Only text values are merged; keys the reply omits keep their stored values.
			for (Map.Entry<String, Object> e : ((HashMap<String, Object>) record).entrySet()) {
				if (e.getValue() instanceof String) {
					startupData.put(e.getKey(), (String) e.getValue());
				}
			}
		}
		// Lower-case key, separate from the profileId field.
		startupData.put("profileid", profileId);
		// the event log's level (1 error, 2 info, 3 debug; none keeps it off), not kept in the database
		String logLevel = startupData.get("logLevel");
		// A missing flag turns rate-us off.
		RateUsManager.INSTANCE.setRateUsEnabled("Y".equals(startupData.get("rateUsEnabled")));
		// the server may ask for an upgrade of this version or for the user to sign out; the home screen shows either
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("forceUpgrade", "Y".equals(text(r, "forceUpgrade")))
				.putBoolean(StartupHelper.FORCE_LOGOUT, "Y".equals(text(r, "forceLogout"))).apply();
		// the organisation's device-credential gate (BiometricActivity): 0 off, 1 on
		BiometricActivity.saveStartupBiometricSetting(this, text(r, "biometricEnabled") == null ? BiometricActivity.BIOMETRIC_DISABLED
				: Integer.parseInt(text(r, "biometricEnabled")));
		// The menu is stored on every startup; the other sections only on a full one.
		if (r.containsKey("menu")) {
			dh.removeMenuItems(profileId);
			dh.insertMenuItems(profileId, toList(r.get("menu"), "menuItem"));
		}
		if (full) {
			storeStartupSections(r);
		}
		// Stored after the sections, so the timestamps are kept only once their data is in.
		dh.insertStartupData(startupData);
		if (profileDoneStartup == null) {
			profileDoneStartup = new HashMap<String, Object>();
		}
		if (doneStartup == null) {
			doneStartup = new HashMap<String, Object>();
		}
		profileDoneStartup.put(profileId, "Y");
		doneStartup.put(profileId, "Y");
		HashMap<String, Object> group = getProfileGroupByProfileID(profileId);
		if (group != null && group.get("groupId") != null) {
			// The profile's group is also marked done, under its groupId.
			doneStartup.put((String) group.get("groupId"), "Y");
		}
		doneUpgrade = true;
		// In seconds.
		startupTime = System.currentTimeMillis() / 1000L;
		// Reloads the caches from the rows just written, before the state is saved.
		refreshState();
		saveState();
		// the event log takes its level and the web host from this startup
		TrackEventsHelper.setProperties(this, this);
		// "0" when startup sent no level.
		TrackEventsHelper.setStartupLogLevel(logLevel != null ? logLevel : "0");
		if (full) {
			// the user's favourites when the server's are newer, and the resources when a day has passed
			new FavouritesRunnable(1, act, this).run();
			new AppActionRunnable(this, act, false, 3).run();
			// Only after a full startup, once the new timestamps are stored.
			startDownloads();
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void storeStartupSections(HashMap<String, Object> r) {
		// A section absent from the reply keeps what is stored; a present one replaces it.
		if (r.containsKey("hpNews")) {
			dh.removehpNewsItems(profileId);
			dh.inserthpNewsItems(profileId, toList(r.get("hpNews"), "hpNewsItem"));
		}
		if (r.containsKey("adverts")) {
			dh.removeAdvertsItems(profileId);
			dh.insertAdvertsItems(profileId, toList(r.get("adverts"), "advert"));
		}
		// Feeds are seeded only when the user has none, so a chosen set is not overwritten.
		if (r.containsKey("feeds") && dh.getFeedsItems(profileId).isEmpty()) {
			dh.insertFeedsItems(profileId, toList(r.get("feeds"), "feed"));
		}
		if (r.containsKey("resources")) {
			dh.removeCurrentResources(profileId);
			dh.insertCurrentResources(profileId, toList(r.get("resources"), "resource"));
		}
		if (r.containsKey("moduleSettings")) {
			dh.deleteProfileModuleSetting(profileId);
			for (Object m : toList(r.get("moduleSettings"), "module")) {
				// The module's row id ties its settings to it.
				long id = dh.insertModuleSetting(profileId, text((HashMap<String, Object>) m, "key"));
				for (Object s : toList(((HashMap<String, Object>) m).get("settings"), "setting")) {
					dh.insertSetting(profileId, id, text((HashMap<String, Object>) s, "key"), text((HashMap<String, Object>) s, "value"));
				}
			}
		}
		if (r.containsKey("services")) {
			if (profileServices == null) {
				profileServices = new HashMap<String, Object>();
			}
			// Stored under the profile id, next to the organisation's list under ORG_SERVICES.
			profileServices.put(profileId, toList(r.get("services"), "service"));
		}
		if (r.containsKey("webUIComponents")) {
			webUIComponents = toList(r.get("webUIComponents"), "component");
		}
		if (r.containsKey("products")) {
			// The parser takes a list of products, or a list holding the map of a single product
			Object products = r.get("products");
			ArrayList<Object> items = products instanceof ArrayList ? (ArrayList<Object>) products : new ArrayList<Object>();
			if (products instanceof HashMap) {
				items.add(products);
			}
			new ProductsDataHelper(this).insertProductDetails(new ProductsXMLParser(items).getListOfProducts());
		}
		if (r.containsKey("startupFlows")) {
			// A flow already stored keeps the user's answers (services on/off, captured values).
			HashSet<String> stored = new HashSet<String>();
			// Flow ids are checked across every profile, not only this one.
			for (StartupFlow flow : dh.getStartupFlows(null)) {
				stored.add(flow.getFlowId());
			}
			ArrayList<StartupFlow> flows = new ArrayList<StartupFlow>();
			for (Object f : toList(r.get("startupFlows"), "startupFlow")) {
				StartupFlow flow = new StartupFlow(profileId, (HashMap<String, Object>) f);
				if (!stored.contains(flow.getFlowId())) {
					flows.add(flow);
				}
			}
			dh.insertStartupFlows(flows);
		}
		if (r.containsKey("reportIt")) {
			ArrayList<ReportItCategory> categories = new ArrayList<ReportItCategory>();
			for (Object c : toList(r.get("reportIt"), "category")) {
				categories.add(new ReportItCategory(profileId, (HashMap<String, Object>) c));
			}
			// Clears the categories of every profile before storing this profile's.
			dh.clearAllReportItCategories();
			dh.insertReportCategories(categories);
		}
		if (r.containsKey("webUIToolbars")) {
			webUIToolbars = toList(r.get("webUIToolbars"), "toolbar");
		}
		if (r.containsKey("validValues")) {
			// the organisation's texts by type and code (sharing's EMAIL_APP EM_APP_SUBJECT, EM_APP_BODY, ...)
			dh.deleteValidValueTable();
			for (Object v : toList(r.get("validValues"), "validValue")) {
				HashMap<String, Object> value = (HashMap<String, Object>) v;
				dh.insertValidValue(text(value, "content"), text(value, "valuecode"), text(value, "valueid"), text(value, "valuetype"));
			}
		}
		if (r.containsKey("roleNames")) {
			userAppRoles = roleNames(r.get("roleNames"));
		}
		if (r.get("languagePack") instanceof HashMap) {
			HashMap<String, Object> lp = (HashMap<String, Object>) r.get("languagePack");
			String id = text(lp, "languagePackId");
			if (id != null) {
				HashMap<String, String> strings = new HashMap<String, String>();
				for (Object s : toList(lp.get("strings"), "string")) {
					if (s instanceof HashMap && ((HashMap) s).get("key") != null) {
						strings.put((String) ((HashMap) s).get("key"), (String) ((HashMap) s).get("text"));
					}
				}
				// Only this pack's rows are deleted; other packs stay.
				dh.getDb().delete("language", "languageid = ?", new String[] { id });
				for (Map.Entry<String, String> e : strings.entrySet()) {
					// A string with no text is stored as empty text.
					dh.insertLanguage(id, e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
				// Kept in memory as well, for switchLanguagePack to fall back on.
				fullLanguagePack.put(id, strings);
				if (text(lp, "lastUpdated") != null) {
					// Stored only when the reply gives a timestamp; otherwise the next startup
					// sends the old one.
					getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("languagePackLastUpdated_" + id, text(lp, "lastUpdated")).apply();
				}
			}
		}
	}

	/** On the home screen, asks the user to sign in again the way the profile's group signs in. */
	private void askForSignInAgain(Activity act) {
		// Only the home screen asks; elsewhere the refusal ends quietly.
		if (!(act instanceof FragmentHolder)) {
			return;
		}
		FragmentHolder holder = (FragmentHolder) act;
		HashMap<String, Object> group = getProfileGroupByProfileID(profileId);
		HashMap auth = getAuthInfoFromProfileGroup(group);
		String type = group == null ? null : (String) group.get("type");
		FragmentHolder.setNotAuthorisingOnStartUp(true);
		FragmentHolder.setSignInAgainOpen();
		// SSO and CMAUTH groups need their authAccess; without it they fall through to the
		// password prompt.
		if ("SSOGROUP".equals(type) && auth != null) {
			act.runOnUiThread(new SsoAuthoriseNavigator(this, auth, act, Boolean.TRUE, holder));
		} else if ("CMAUTH".equals(type) && auth != null) {
			act.runOnUiThread(new CmAuthNavigator(this, group, auth, act, Boolean.TRUE, holder));
		} else if ("AUTHGROUP".equals(type)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					holder.signInAgain();
				}
			});
		} else {
			createPasswordPromptForStartupNotAuthorising(act);
		}
	}

	/** Downloads the images the home screen shows first, updating the progress bar. */
	public void doPreSeedImages(Activity act, final ProgressDialog dialog) {
		ArrayList<String> urls = new ArrayList<String>();
		if (menu != null) {
			for (Object o : menu) {
				if (o instanceof HashMap) {
					for (String key : new String[] { "img", "gridImg" }) {
						Object url = ((HashMap) o).get(key);
						// Only http and https URLs, each once, are collected.
						if (url instanceof String && ((String) url).startsWith("http") && !urls.contains(url)) {
							urls.add((String) url);
						}
					}
				}
			}
		}
		if (startupData != null) {
			for (String key : new String[] { "v3BGroundImage", "v3GridImage", "v3ListImage", "v3HeaderImage", "v3HeaderLogoImage",
					"hpiImage", "spiImage", "hmpiImage", "headerLogoImage" }) {
				String url = startupData.get(key);
				if (url != null && url.startsWith("http") && !urls.contains(url)) {
					urls.add(url);
				}
			}
		}
		final int total = urls.size();
		if (dialog != null && act != null) {
			act.runOnUiThread(() -> dialog.setMax(total));
		}
		// the image file cache that ImageLoader reads, under the same names
		File dir = Utils.GetFileCacheDir(this, "cmImageCacheDir");
		dir.mkdirs();
		for (int i = 0; i < total; i++) {
			String url = urls.get(i);
			// Named by the URL's hashCode, the name the image cache looks up.
			File file = new File(dir, String.valueOf(url.hashCode()));
			try {
				// An image already cached is skipped without a connection.
				java.net.HttpURLConnection c = file.exists() ? null : HttpClientGenerator.getHttpURLConnectionWithoutAnyHeader(url, "GET");
				if (c != null) {
					boolean saved = false;
					InputStream in = null;
					java.io.FileOutputStream out = null;
					try {
						in = c.getInputStream();
						out = new java.io.FileOutputStream(file);
						byte[] buffer = new byte[8192];
						int n;
						// read returns -1 at the end; with a non-empty buffer it never returns 0.
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
						}
						// Marked saved only after close succeeds, so a partly written file is
						// deleted below.
						out.close();
						saved = true;
					} finally {
						if (out != null && !saved) {
							try {
								out.close();
							} catch (Exception ignored) {
							}
						}
						if (in != null) {
							try {
								in.close();
							} catch (Exception ignored) {
							}
						}
						c.disconnect();
						if (!saved) {
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				Dbg.d(TAG, "image not preseeded: " + url);
			}
			final int done = i + 1;
			if (dialog != null && act != null) {
				act.runOnUiThread(() -> dialog.setProgress(done));
			}
		}
	}

	/** Signs out: tells the server, forgets the user and their data, and starts the app again. */
	public void doLogout(Activity act) {
		// Captured before deleteAllLoginData clears them, as the logout thread may run afterwards.
		final String leavingPerson = personId;
		final String leavingPassword = password;
		new Thread(() -> {
			Document doc = request("userLogoutRequest");
			add(doc, "personId", leavingPerson);
			add(doc, "password", leavingPassword);
			add(doc, "deviceToken", deviceToken);
			call("userLogout", doc);
		}, "logout").start();
		// Local data is cleared at once, without waiting for the server's answer.
		deleteAllLoginData();
		dh.deleteAllStartupData();
		dh.deleteAllInsight();
		dh.removeAlerts(null);
		profileId = null;
		startupData = null;
		menu = null;
		hpNews = null;
		adverts = null;
		feeds = null;
		availableFeeds = null;
		availableFeedsLUD = 0;
		currentResources = null;
		latestResources = null;
		webUIComponents = null;
		webUIToolbars = null;
		positionsFavourites = null;
		profileServices = null;
		doneStartup = new HashMap<String, Object>();
		profileDoneStartup = new HashMap<String, Object>();
		alerts = null;
		alertCount = 0;
		// a sign-out ends the re-authorisation: the next sign-in is a new one
		FragmentHolder.setNotAuthorisingOnStartUp(false);
		saveState();
		if (act != null) {
			Intent intent = new Intent(act, Main.class);
			// A new task with the back stack cleared, so no signed-in screen remains.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			act.startActivity(intent);
			act.finish();
		}
	}

	/** Time to refresh the resources automatically: once a day. */
	public boolean shouldAutoUpdate(Activity act) {
		long last = getSharedPreferences(PREFS, MODE_PRIVATE).getLong("lastAutoUpdate", 0);
		// 86400000 ms; with no stored time the result is true.
		return System.currentTimeMillis() - last > 24L * 60 * 60 * 1000;
	}

	/** Downloads the list of resources of the profile (the files campusm://resource opens). */
	public void getResources(Activity act) {
		if (profileId == null) {
			return;
		}
		// Cleared in the finally below even when the request throws.
		resourceDownloading.setDownloading(true);
		try {
			Document doc = request("resourcesRequest");
			addPerson(doc);
			add(doc, "resourcesLastUpdated", startupData == null ? null : startupData.get("resourcesLastUpdated"));
			HashMap<String, Object> r = response(call("resources", doc), "resourcesResponse", null);
			if (r != null) {
				ArrayList<Object> list = toList(r.get("resources"), "resource");
				// The same list fills both the latest and the current resources.
				dh.removeLatestResources(profileId);
				dh.insertLatestResources(profileId, list);
				dh.removeCurrentResources(profileId);
				dh.insertCurrentResources(profileId, list);
				currentResources = dh.getCurrentResources(profileId);
				latestResources = dh.getLatestResources(profileId);
				if (startupData != null && text(r, "resourcesLastUpdated") != null) {
					// the Updates screen no longer offers them
					startupData.put("resourcesLastUpdated", text(r, "resourcesLastUpdated"));
					// Both keys get the reply's timestamp.
					startupData.put("currentResourcesLastUpdated", text(r, "resourcesLastUpdated"));
					dh.insertStartupData(startupData);
				}
				// Stamped only when the list arrived, so a failure is retried on the next check.
				getSharedPreferences(PREFS, MODE_PRIVATE).edit().putLong("lastAutoUpdate", System.currentTimeMillis()).apply();
			}
		} finally {
			resourceDownloading.setDownloading(false);
		}
	}

	/** Fetches the news feeds the user may choose from. */
	public boolean getAvailableFeeds(Activity act) {
		Document doc = request("availableFeedsRequest");
		addPerson(doc);
		HashMap<String, Object> r = response(call("availableFeeds", doc), "availableFeedsResponse", null);
		if (r == null) {
			return false;
		}
		availableFeeds = toList(r.get("categories"), "category");
		// In seconds, unlike the ms timestamps elsewhere.
		availableFeedsLUD = System.currentTimeMillis() / 1000L;
		saveState();
		return true;
	}

	/** Keeps the user's chosen feeds (in their order) and sends them to the server. */
	public void updateFeeds() {
		if (profileId == null || feeds == null) {
			return;
		}
		ArrayList<Object> ordered = new ArrayList<Object>();
		for (int i = 0; i < feeds.size(); i++) {
			if (feeds.get(i) instanceof HashMap) {
				// Copies, so feeds itself gains no order key.
				HashMap<String, Object> feed = new HashMap<String, Object>((HashMap<String, Object>) feeds.get(i));
				// The order is the position: three feeds get 0, 1 and 2.
				feed.put("order", String.valueOf(i));
				ordered.add(feed);
			}
		}
		// Stored locally before the server call, whose reply is not checked.
		dh.removeFeedsItems(profileId);
		dh.insertFeedsItems(profileId, ordered);
		Document doc = request("updateFeedsRequest");
		addPerson(doc);
		Element list = doc.getRootElement().addElement("feeds");
		for (Object o : ordered) {
			Element feed = list.addElement("feed");
			NetworkHelper.createdom4jElementWithContent(feed, "code", (String) ((HashMap) o).get("code"));
			NetworkHelper.createdom4jElementWithContent(feed, "order", (String) ((HashMap) o).get("order"));
		}
		call("updateFeeds", doc);
	}

	/** Fetches the user's favourite positions. */
	@SuppressWarnings("unchecked")
	public void getFavourites(Activity act) {
		Document doc = request("favouritesRequest");
		addPerson(doc);
		HashMap<String, Object> r = response(call("favourites", doc), "favouritesResponse", null);
		if (r == null) {
			return;
		}
		ArrayList<HashMap> favourites = new ArrayList<HashMap>();
		for (Object o : toList(r.get("favourites"), "position")) {
			if (o instanceof HashMap) {
				favourites.add((HashMap) o);
			}
		}
		positionsFavourites = favourites;
		if (startupData != null) {
			// Device time, in the server's timestamp format.
			startupData.put("lastFavouritesUpdateDate", DateHelper.convertToServerTimestamp(Calendar.getInstance()));
			dh.insertStartupData(startupData);
		}
		saveState();
	}

	/** Sends the user's favourite positions to the server. */
	public void updateFavourites(Activity act) {
		Document doc = request("updateFavouritesRequest");
		addPerson(doc);
		Element list = doc.getRootElement().addElement("favourites");
		if (positionsFavourites != null) {
			for (HashMap fav : positionsFavourites) {
				NetworkHelper.createdom4jElementWithContent(list, "posCode", (String) fav.get("posCode"));
			}
		}
		// Stamped only when the server accepted; the state is saved either way.
		if (response(call("updateFavourites", doc), "updateFavouritesResponse", null) != null && startupData != null) {
			startupData.put("lastFavouritesUpdateDate", DateHelper.convertToServerTimestamp(Calendar.getInstance()));
			dh.insertStartupData(startupData);
		}
		saveState();
	}

	/** Fetches the user's alerts into the database and recounts the unread ones. */
	@SuppressWarnings("unchecked")
	public void updateAlerts() {
		if (personId == null) {
			return;
		}
		Document doc = request("alertsRequest");
		addPerson(doc);
		HashMap<String, Object> r = response(call("alerts", doc), "alertsResponse", null);
		if (r == null) {
			return;
		}
		ArrayList<Alert> received = new ArrayList<Alert>();
		for (Object o : toList(r.get("alerts"), "alert")) {
			if (o instanceof HashMap) {
				received.add(new Alert((HashMap<String, Object>) o));
			}
		}
		// The server's list replaces what is stored.
		dh.removeAlerts(null);
		dh.insertAlerts(received);
		alerts = null;
		doRefreshUpdateAlertsCount();
	}

	/** Fetches the position actions (NFC/QR touch points); the reply as it came. */
	public static HashMap<String, Object> doGetActions(cmApp app, String lastUpdated, boolean full) {
		Document doc = app.request("positionActionRequest");
		app.addPerson(doc);
		add(doc, "positionActionLastUpdated", lastUpdated);
		add(doc, "full", full ? "Y" : "N");
		// The raw reply: faults and error statuses are not filtered out here.
		return app.call("positionActions", doc);
	}

	/** Sends the stored analytics hits, and forgets them once the server has them. */
	@SuppressWarnings("unchecked")
	public void uploadInsightRecords() {
		ArrayList<Object> records = dh.getInsightRecords();
		if (records.isEmpty()) {
			return;
		}
		Document doc = request("insightRequest");
		// Only the person and the session go with the hits, not the profile or password.
		add(doc, "personId", personId);
		add(doc, "sessionId", getCurrentClientSessionId());
		Element hits = doc.getRootElement().addElement("hits");
		for (Object o : records) {
			Element hit = hits.addElement("hit");
			for (Map.Entry<String, String> e : ((HashMap<String, String>) o).entrySet()) {
				NetworkHelper.createdom4jElementWithContent(hit, e.getKey(), e.getValue());
			}
		}
		// Deleted only after the server accepted the hits.
		if (response(call("insight", doc), "insightResponse", null) != null) {
			dh.deleteAllInsight();
		}
	}

	/** Downloads the pocket guide of the profile into the database; true when it came. */
	@SuppressWarnings("unchecked")
	public boolean getCachedPocketGuide() {
		if (profileId == null) {
			return false;
		}
		Document doc = request("pocketGuideRequest");
		addPerson(doc);
		HashMap<String, Object> r = response(call("pocketGuide", doc), "pocketGuideResponse", null);
		if (r == null) {
			return false;
		}
		if (startupData == null) {
			startupData = dh.getStartupData(profileId);
		}
		// The old guide is deleted only after a reply came.
		dh.deletePGData(profileId);
		for (Object o : toList(r.get("items"), "item")) {
			if (!(o instanceof HashMap)) {
				continue;
			}
			HashMap<String, Object> item = (HashMap<String, Object>) o;
			dh.insertPGItem(profileId, text(item, "desc"), text(item, "itemNo"), text(item, "menuCode"), text(item, "type"),
					text(item, "stylesheet"), text(item, "url"), text(item, "parentItemNo"),
					text(item, "order") == null ? 0 : Integer.parseInt(text(item, "order")),
					text(item, "searchMenuCode"), text(item, "excludeFromSearch"));
			if (text(item, "content") != null) {
				dh.insertPGContent(profileId, text(item, "itemNo"), text(item, "content"));
			}
		}
		// The server's timestamp, else the device time.
		startupData.put("pocketGuideLastUpdated", text(r, "pocketGuideLastUpdated") != null
				? text(r, "pocketGuideLastUpdated") : DateHelper.convertToServerTimestamp(Calendar.getInstance()));
		// Latest equals current, so startDownloads no longer offers the guide.
		startupData.put("latestPocketGuideLastUpdated", startupData.get("pocketGuideLastUpdated"));
		dh.insertStartupData(startupData);
		// Started after the guide is stored.
		new Thread(new CmAppTask(this, 4), "pgSearch").start();
		return true;
	}

	/** Downloads the maps, categories and positions of the profile into the database; true when they came. */
	@SuppressWarnings("unchecked")
	public boolean getCachedMapPositions(Context context) {
		if (profileId == null) {
			return false;
		}
		Document doc = request("mapPositionsRequest");
		addPerson(doc);
		HashMap<String, Object> r = response(call("mapPositions", doc), "mapPositionsResponse", null);
		if (r == null) {
			return false;
		}
		if (startupData == null) {
			startupData = dh.getStartupData(profileId);
		}
		dh.deleteLocationData(profileId);
		for (Object o : toList(r.get("maps"), "map")) {
			if (o instanceof HashMap) {
				dh.insertMap((HashMap<String, String>) o, profileId);
			}
		}
		for (Object o : toList(r.get("categories"), "category")) {
			if (o instanceof HashMap) {
				dh.insertCategory((HashMap<String, String>) o, profileId);
			}
		}
		dh.insertPositions(toList(r.get("positions"), "position"), profileId);
		// One timestamp for all four keys, so maps and locations both count as up to date.
		String now = text(r, "locationsLastUpdated") != null ? text(r, "locationsLastUpdated")
				: DateHelper.convertToServerTimestamp(Calendar.getInstance());
		startupData.put("locationsLastUpdated", now);
		startupData.put("latestLocationsLastUpdated", now);
		startupData.put("mapsLastUpdated", now);
		startupData.put("latestMapsLastUpdated", now);
		dh.insertStartupData(startupData);
		return true;
	}
}
