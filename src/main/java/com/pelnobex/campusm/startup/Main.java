/*
 * Launch activity that prepares the shared cmApp state and picks a startup path. onCreate stops at
 * an alert when external storage is not mounted. Otherwise it initialises Firebase and a
 * notification channel, restores saved state, applies any organisation override and first-run
 * wipe, and fills empty collections. It then registers a new user, upgrades, fetches profile data
 * or starts the UI; registration and upgrade run on worker threads while progressDialog shows.
 * Worker code hands results back by posting the held runnables with runOnUiThread, and doPreSeed
 * blocks, so it belongs off the UI thread.
 */
package com.pelnobex.campusm.startup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.universalApp.UniversalAppConfigManagerKt;
import com.pelnobex.campusm.universalApp.UniversalAppMinionsManager;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;
import com.pelnobex.campusm.util.DynamicLinksHandler;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import helpers.BundleHelper;

/**
 * Entry point for app, handles registration, data retrieval based on user permissions etc.
 * 
 */

public class Main extends AppCompatActivity {

	/**
	 * Shared with worker code: doPreSeed passes it to doPreSeedImages, and dismissProgressDialog
	 * clears it.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Set in onCreate only when the launch intent's nfcnotification extra is true.
	 */
	public boolean hasNfcNotification = false;
	public String nfcUrl = null;

	/**
	 * Key in the default SharedPreferences. Once it is true, a registered launch skips the
	 * one-time saveState in onCreate.
	 */
	String wipeCalendarKey = "_wipeCalendar3325";
	/**
	 * Holds whichever worker runnable onCreate last started on a background thread.
	 */
	private Runnable backgroundTask;
	/**
	 * onCreate runs this directly for a registered, upgraded user whose profileGroups are already
	 * loaded.
	 */
	Runnable startupUiTask = new MainStartupWithProfileTask(this);
	/**
	 * These MainReturnTask instances differ only by code. Code 4 is posted by upgrade after
	 * profile data loads, 0 by doPreSeed, and 1 and 2 by loadProfileList; onCreate builds code 3
	 * for the upgrade thread.
	 */
	private Runnable finishLoadingTask = new MainReturnTask(this, 4);
	/**
	 * Posted by upgrade after doStartup.
	 */
	private Runnable preSeedTask = new MainConfigProgressTask(this);
	Runnable preSeedDoneTask = new MainReturnTask(this, 0); // code to run when the preseed task is done;
	private Runnable noProfilesTask = new MainReturnTask(this, 1);
	private Runnable profilesListTask = new MainReturnTask(this, 2);
	public static final int NO_VALUE = 0;

	/**
	 * Logic for upgrading an existing user.
	 *
	 */
	static void upgrade(Main act) {

		// With a current profile, this path records it as recent, loads its startup data and
		// profile list, and posts finishLoadingTask. It then fills in missing dates, opens
		// TutorialPage, runs doStartup and posts preSeedTask. Without a profile, it clears the
		// identity fields and lets loadProfileList post the list or no-profiles task. Any
		// exception is logged and rethrown.
		try {

			final Main main = act;
			String currentProfile = null;
			cmApp app = (cmApp) act.getApplication();

			// A null profile takes the reset branch below.
			currentProfile = app.doGetCurrentProfile(act);
			if (currentProfile != null) {

				app.profileId = currentProfile;

				RecentProfile recentProfile = new RecentProfile();
				recentProfile.setProfileID(app.profileId);
				recentProfile.setDate(System.currentTimeMillis());
				recentProfile.setDesc(app.getProfileDescriptionByProfileID(app.profileId));
				app.getRecentManager().insertRecentProfile(recentProfile);

				app.startupData = app.dh.getStartupData(app.profileId);
				app.updateLocsOnProfileChange();
				// With false, this only fetches the list; this path posts finishLoadingTask itself
				// instead of a list task.
				main.loadProfileList(false);
				app.switchLanguagePack();
				main.runOnUiThread(main.finishLoadingTask);

				// A missing or empty date becomes defaultLastUpdated from defaults, and a stored
				// date is kept. For example, a blank latestMapsLastUpdated is replaced. The same
				// rule covers locations, maps and pocket guide.
				if (app.startupData.get("latestLocationsLastUpdated") == null || app.startupData.get("latestLocationsLastUpdated").equals("")) {// we have never had locations - default ancient date
					app.startupData.put("latestLocationsLastUpdated", app.defaults.getProperty("defaultLastUpdated"));
				}
				if (app.startupData.get("latestMapsLastUpdated") == null || app.startupData.get("latestMapsLastUpdated").equals("")) {// we have never had maps data - default ancient date
					app.startupData.put("latestMapsLastUpdated", app.defaults.getProperty("defaultLastUpdated"));
				}
				if (app.startupData.get("latestPocketGuideLastUpdated") == null || app.startupData.get("latestPocketGuideLastUpdated").equals("")) {// we have never had pocketGuide
					// data - default ancient
					// date
					app.startupData.put("latestPocketGuideLastUpdated", app.defaults.getProperty("defaultLastUpdated"));
				}
				Intent intent = new Intent(main, TutorialPage.class);
				main.startActivity(intent);
				app.doStartup(main, false, true);
				main.runOnUiThread(main.preSeedTask);
			} else {
				// With no current profile, the identity fields and startup data are cleared before
				// the profile list is reloaded.
				app.personId = null;
				app.userAppRoles = null;
				app.profileId = null;
				app.password = null;
				app.startupData = null;
				SharedPreferences settings = main.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// Each key is removed from the cmPrefs editor and, through the iterator, from the
				// map, which avoids ConcurrentModificationException. apply then writes the
				// removals asynchronously.
				for (Iterator<Map.Entry<String, Object>> it = app.serviceUsernames.entrySet().iterator(); it.hasNext();) {
					String key = it.next().getKey();
					editor.remove(key);
					it.remove();
				}
				editor.apply();
				app.serviceUsernames = new HashMap<String, Object>();
				app.saveState();
				// With true, this posts profilesListTask when doGetListProfiles succeeds, and
				// noProfilesTask otherwise.
				main.loadProfileList(true);
			}
		} catch (Exception e1) {
			BundleHelper.logException(e1, new StringBuilder(""), "Main : doUpgrade : ", e1);
			throw e1;
		}

	}

	final void dismissProgressDialog() {
		// Does nothing when no dialog is held. If the dialog's base context is an Activity that is
		// finishing, dismiss is skipped. After either branch the field is nulled, so a second call
		// does nothing.
		if (progressDialog != null) {
			// The dialog's context must be a ContextWrapper, or this cast throws.
			ContextWrapper wrapper = (ContextWrapper) progressDialog.getContext();
			Context baseContext = wrapper.getBaseContext();
			if (baseContext != null && baseContext instanceof Activity) {
				if (!((Activity) baseContext).isFinishing()) {
					progressDialog.dismiss();
				}
			} else {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	final void loadProfileList(Boolean doRunOnUIThread) {

		cmApp app = (cmApp) this.getApplication();

		// doGetListProfiles chooses between the two tasks. With doRunOnUIThread false the fetch
		// still runs but nothing is posted, and a null argument throws on unboxing.
		if (app.doGetListProfiles(this)) {
			if (doRunOnUIThread) {
				this.runOnUiThread(profilesListTask);
			}
		} else if (doRunOnUIThread) {
			this.runOnUiThread(noProfilesTask);
		}
	}

	// this runs as part of the registration workflow.
	public void doPreSeed() {
		// Seeds images with the current progressDialog, waits for the tutorial flag, then posts
		// preSeedDoneTask. Because it can block, callers run it on a worker thread; errors are
		// logged and rethrown.
		try {
			final Main main = this;

			cmApp app = (cmApp) getApplication();
			app.doPreSeedImages(this, progressDialog);

			// If the flag is already true, the wait is skipped. Otherwise this thread sleeps until
			// something calls notify on that same flag object; the flag is checked again inside the lock.
			if (cmApp.hasShowTutorialPage == false) { // Here, we are waiting for the tutorial to finish and then continue running
				synchronized (cmApp.hasShowTutorialPage) {
					try {
						if (!cmApp.hasShowTutorialPage) cmApp.hasShowTutorialPage.wait();
					} catch (InterruptedException e) {
						// An interrupt only prints the trace. Execution then falls through and
						// posts preSeedDoneTask even though the flag was never set.
						e.printStackTrace();
					}
				}
			}

			main.runOnUiThread(preSeedDoneTask);
		} catch (Exception e) {
			BundleHelper.logException(e, new StringBuilder(""), "Main : doPreSeed : ", e);
			throw e;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// This is where the appstartup runs
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, so it runs even ahead of
		// super.onCreate.
		super.onCreate(savedInstanceState);

		// Initialise Firebase
		FirebaseApp.initializeApp(this);

		// Handle Firebase dynamic links.
		DynamicLinksHandler dynamicLinksHandler = new DynamicLinksHandler();
		// Firebase is initialised just above, before the link handler uses it.
		dynamicLinksHandler.handleDynamicLinks(Main.this, getIntent());

		setContentView(R.layout.activity_splash);

		BaseBundle extras = this.getIntent().getExtras();

		// Only a true flag sets the fields, and nfcUrl can still be null if the nfcurl extra is
		// absent.
		if (extras != null && extras.containsKey("nfcnotification")) {
			if (extras.getBoolean("nfcnotification")) {
				hasNfcNotification = true;
				nfcUrl = extras.getString("nfcurl");
			}
		}

		// sanity check , see if we have the SD card
		String state = Environment.getExternalStorageState();
		// Without mounted storage, only this alert shows and none of the startup below runs. Its
		// OK button uses FinishOnClickListener code 0.
		if (state.equals(Environment.MEDIA_MOUNTED) == false) {

			final Main main = this;
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_sd_card_required)))
					.setMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_appRequiresSDCard_tryAgainWhenYouInstall)))
					.setPositiveButton(DataHelper.getDatabaseString(this.getString(R.string.lp_OK)), new FinishOnClickListener(main, 0));
			builder.show();
		} else {

			final cmApp app = (cmApp) getApplication();
			// This static reference is set before any worker thread below starts.
			HttpClientGenerator.app = app;

			Utils.logHeap(this.getClass());

			Dbg.i("Main : onCreate : ", "calling setupAndRegisterToFirebase");
			try {
				final Main main = this;
				final cmApp capp = (cmApp) getApplication();

				// Setup notification channel
				String channelId = getString(R.string.default_notification_channel_id);
				String channelName = getString(R.string.default_notification_channel_name);
				NotificationManager notificationManager = getSystemService(NotificationManager.class);
				notificationManager.createNotificationChannel(new NotificationChannel(channelId,
						channelName, NotificationManager.IMPORTANCE_HIGH));

				// Setup and register Firebase
				Thread worker = new Thread(new MainStartupTask(main, capp, 2));
				// MainStartupTask mode 2 runs on its own unnamed thread, alongside the rest of
				// onCreate. If channel creation or thread start throws, the error is logged and
				// startup goes on.
				worker.start();
			} catch (Exception e) {
				BundleHelper.logException(e, new StringBuilder(""), "Main : setupAndRegisterToFirebase : ", e);
			}

			if (cmApp.DEBUG) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

			double nativeHeapSize = Runtime.getRuntime().maxMemory();
			nativeHeapSize = (nativeHeapSize / 1048576d); // native heap size in megs
			// maxMemory is in bytes, so dividing by 1048576 gives MiB. For example, 268435456
			// bytes gives 256 and sets isBigMem, while exactly 31 does not.
			if (nativeHeapSize > 31) { // more than 31 megs counts as a big heap
				app.isBigMem = true;
			}

			// Saved fields are restored first, because the override, wipe and null-filling below
			// all act on what was loaded.
			app.loadState();
			// a universal app's chosen organisation: its server answers the calls, and its code goes
			// with them (cmApp.getOrgCode, and defaults' orgCode for the sign-in prompt's userLogin)
			if (UniversalAppConfigManagerKt.isUniversalApp(app)) {
				UniversalAppMinionsManager.INSTANCE.init(this);
				if (UniversalAppMinionsManager.INSTANCE.getSelectedOrg() != null) {
					app.defaults.setProperty("baseURL", UniversalAppMinionsManager.INSTANCE.getSelectedOrg().getDcUrl());
					app.defaults.setProperty("orgCode", UniversalAppMinionsManager.INSTANCE.getSelectedOrg().getOrgCode());
				}
			}
			// Runs only when defaults say Y and firstRunWipeSinceUpgradeER is still false. It sets
			// that flag and saves it, so later launches skip the wipe.
			if ("Y".equals(app.defaults.getProperty("wipeOnFirstRun")) && app.firstRunWipeSinceUpgradeER == false) {
				app.personId = null;
				app.password = null;
				app.profileId = null;
				app.firstName = null;
				app.surname = null;
				app.email = null;
				app.optOut = null;
				app.availableFeeds = null;
				app.availableFeedsLUD = -1;
				app.feeds = null;
				app.appIcon = null;
				app.appName = null;
				app.androidMarketplaceUrl = null;
				app.hasUsedLDAPProfile = false;
				app.profilesLastUpdated = null;
				app.doneUpgrade = false;
				app.menu = null;
				app.hpNews = null;
				app.adverts = null;
				app.currentResources = null;
				app.latestResources = null;
				app.webUIComponents = null;
				app.profileServices = null;
				app.webUIToolbars = null;
				app.positionsFavourites = null;
				app.loccats = null;
				app.aroundsel = null;
				app.searchsel = null;
				app.locationMaps = null;
				app.setAlerts(null);
				app.profileGroups = null;
				app.doneStartup = null;
				app.profileDoneStartup = null;
				// This uses the same removal loop as upgrade: each service-username key leaves
				// both cmPrefs and the map.
				if (app.serviceUsernames != null) {
					SharedPreferences settings = getSharedPreferences("cmPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					for (Iterator<Map.Entry<String, Object>> it = app.serviceUsernames.entrySet().iterator(); it.hasNext();) {
						String key = it.next().getKey();
						editor.remove(key);
						it.remove();
					}
					editor.apply();
				}
				app.serviceUsernames = null;
				app.firstRunWipeSinceUpgradeER = true;
				app.saveState();
				System.gc();
			}
			// Seconds since the epoch, not milliseconds.
			app.startupTime = System.currentTimeMillis() / 1000;
			// a launch: the home screen asks for the device check again, and no tutorial has been shown yet
			FragmentHolder.askForBiometricOnResume = true;
			// A fresh Boolean.FALSE is set on every launch, and doPreSeed both checks and waits on
			// this object.
			cmApp.hasShowTutorialPage = Boolean.FALSE;
			// After this block none of these nine collections is null, whether they came from
			// loadState or were cleared by the wipe.
			if (app.locationMaps == null) {
				app.locationMaps = new HashMap<>();
			}
			if (app.searchsel == null) {
				app.searchsel = new HashMap<>();
			}
			if (app.aroundsel == null) {
				app.aroundsel = new HashMap<>();
			}
			if (app.availableFeeds == null) {
				app.availableFeeds = new ArrayList<>();
			}
			if (app.profileServices == null) {
				app.profileServices = new HashMap<>();
			}
			if (app.serviceUsernames == null) {
				app.serviceUsernames = new HashMap<>();
			}
			if (app.doneStartup == null) {
				app.doneStartup = new HashMap<>();
			}
			if (app.profileDoneStartup == null) {
				app.profileDoneStartup = new HashMap<>();
			}
			if (app.userAppRoles == null) {
				app.userAppRoles = new ArrayList<>();
			}
			// A missing or empty roles date becomes the current time, in server timestamp form.
			if (app.rolesLastUpdated == null || app.rolesLastUpdated.equals("")) {// we have never had roles
				app.rolesLastUpdated = DateHelper.convertToServerTimestamp(Calendar.getInstance());
			}
			// No personId takes the registration path; any other value is treated as a registered
			// user.
			if (app.personId == null || app.personId.equals("")) {

				// we clear the cache so that on next startup once registered the app will reload all the services defined by your access etc..

				app.deleteCacheDir();
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = pref.edit();
				// appVersion stays -1 when the package lookup fails, and -1 is then stored as
				// _appVersion.
				int appVersion = -1;
				PackageManager manager = this.getPackageManager();
				PackageInfo info;
				try {
					info = manager.getPackageInfo(this.getPackageName(), 0);
					appVersion = info.versionCode;
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				editor.putInt("_appVersion", appVersion);
				// Registration sets the key too, so the registered branch's one-time save is
				// skipped on later launches.
				editor.putBoolean(wipeCalendarKey, true);
				editor.apply();

				// Show progress dialog during registration process
				if (NetworkHelper.isNetworkConnected(this)) {
					// Thread getRegInfo runs MainStartupTask mode 0, and the progress dialog is
					// shown just after it starts.
					backgroundTask = new MainStartupTask(this, app, 0);
					Thread thread = new Thread(null, backgroundTask, "getRegInfo");
					thread.start();
					progressDialog = ProgressDialog.show(this, DataHelper.getDatabaseString(this.getString(R.string.lp_pleaseWait)),
							DataHelper.getDatabaseString(this.getString(R.string.lp_loading)), true);
				} else {
					// On an offline first launch, the alert's OK button uses FinishOnClickListener
					// code 1.
					new AlertDialog.Builder(this).setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_network_connection_required)))
							.setMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_needInternetForFirstTime_tryAgainWhenConnected)))
							.setPositiveButton(DataHelper.getDatabaseString(this.getString(R.string.lp_OK)), new FinishOnClickListener(this, 1)).show();
				}
			} else {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				// On the first registered launch without the key, saveState runs once and then the
				// key is set.
				if (pref.getBoolean(wipeCalendarKey, false) == false) {
					app.saveState();
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean(wipeCalendarKey, true);
					editor.apply();
				}

				if (app.doneUpgrade == false) {
					if (NetworkHelper.isNetworkConnected(this)) {
						// Show progress dialog during registration process
						progressDialog = ProgressDialog.show(this, DataHelper.getDatabaseString(this.getString(R.string.lp_pleaseWait)),
								DataHelper.getDatabaseString(this.getString(R.string.lp_loading)), true);
						// The progress dialog is shown first, then MainReturnTask code 3 runs on
						// thread upgradeBackground at normal priority.
						this.backgroundTask = new MainReturnTask(this, 3);
						Thread t = new Thread(null, backgroundTask, "upgradeBackground");
						t.setPriority(Thread.NORM_PRIORITY);
						t.start();
					} else {
						// The offline upgrade alert uses FinishOnClickListener code 2.
						new AlertDialog.Builder(this).setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_network_connection_required)))
								.setMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_cantUpgrade_tryWithInternetConnection)))
								.setPositiveButton(DataHelper.getDatabaseString(this.getString(R.string.lp_OK)), new FinishOnClickListener(this, 2)).show();
					}
				} else {
					if (app.profileGroups == null) {
						// With no network and no profileGroups, the profile data can't be fetched:
						// the app offers only a dialog that finishes.
						if (NetworkHelper.isNetworkConnected(this)) {
							// MainStartupTask mode 1 runs on thread getProfileData at the lowest
							// priority, and no progress dialog is shown for it.
							this.backgroundTask = new MainStartupTask(this, app, 1);
							Thread t = new Thread(null, backgroundTask, "getProfileData");
							t.setPriority(Thread.MIN_PRIORITY);
							t.start();
						} else {
							new AlertDialog.Builder(this).setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_network_connection_required)))
									.setMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_needInternetForFirstTime_tryAgainWhenConnected)))
									.setPositiveButton(DataHelper.getDatabaseString(this.getString(R.string.lp_OK)), new FinishOnClickListener(this, 1)).show();
						}
					} else {
						// onCreate is already on the UI thread, so runOnUiThread runs the task at
						// once rather than queueing it.
						this.runOnUiThread(this.startupUiTask);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes any held dialog as the activity goes; the helper skips dismiss when the context
		// is a finishing Activity.
		dismissProgressDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recorded on every resume as the app's current activity.
		cmApp.currentActivity = this;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Handle deep link if opened by URI
		DynamicLinksHandler dynamicLinksHandler = new DynamicLinksHandler();
		// Runs on every start, so on a fresh launch the handler sees the same intent twice: once
		// from onCreate and again here.
		dynamicLinksHandler.handleDynamicLinks(Main.this, getIntent());
	}

}
