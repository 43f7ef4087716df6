package com.pelnobex.campusm.activity.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ProfileGroup;
import com.pelnobex.campusm.object.ProfileGroupKt;
import com.pelnobex.campusm.object.ProfileGroupType;
import com.pelnobex.campusm.object.ProfileParser;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.OAuthHelper;
import com.pelnobex.campusm.util.SwitchProfileHelper;

import java.util.HashMap;

/**
 * The profile groups, opened from settings to change profile. A tap on a group the user has not
 * signed in to through OAuth starts that sign-in here; any other group goes the way
 * SwitchProfileHelper takes a group (its sign-in screens, its profile chooser or the switch).
 */
public class HomeViewProfileGroups extends AppCompatActivity implements View.OnClickListener, OAuthHelper.OAuthLoginListener {

	/**
	 * Stays -1 until a group is tapped; then it is the tapped group's position in
	 * app.profileGroups, which is what the OAuth sign-in is given.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Set in showConfiguringDialog once configuring starts; from then on onClick ignores taps.
	 */
	boolean isChangingProfile = false;
	boolean startupDone = false;
	int profileGroupIndex = -1;
	OAuthHelper oAuthHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_select);
		cmApp app = (cmApp) getApplication();
		setTitle(DataHelper.getDatabaseString(getString(R.string.lp_change_profile)));
		((TextView) findViewById(R.id.universityname)).setText(app.appName);
		findViewById(R.id.changeOrgButton).setVisibility(View.GONE);
		LinearLayout list = (LinearLayout) findViewById(R.id.profilelist);
		LayoutInflater inflater = getLayoutInflater();
		// Each row's tag is the group's own map from app.profileGroups, so onClick can find its
		// position again with indexOf.
		for (Object group : app.profileGroups) {
			View row = inflater.inflate(R.layout.listitem_profile, null);
			((TextView) row.findViewById(R.id.tvTitle)).setText((String) ((HashMap) group).get("description"));
			row.setTag(group);
			row.setOnClickListener(this);
			list.addView(row);
		}
	}

	@Override
	public void onClick(View view) {
		// Once a switch is configuring, another tap must not start a second sign-in or switch over
		// it.
		if (isChangingProfile) {
			return;
		}
		cmApp app = (cmApp) getApplication();
		HashMap groupMap = (HashMap) view.getTag();
		// indexOf compares by equals, so of two equal group maps the first one's position is used.
		profileGroupIndex = app.profileGroups.indexOf(groupMap);
		ProfileGroup group = ProfileParser.INSTANCE.parseProfileGroup(groupMap);
		// Only an OAuth group without a stored sign-in signs in here; signed-in OAuth groups and
		// all other types go to SwitchProfileHelper.
		if (group.getType() == ProfileGroupType.OAUTH && !ProfileGroupKt.hasLoggedIn(group, app)) {
			if (!NetworkHelper.isNetworkConnected(this)) {
				runOnUiThread(new ProfileGroupsNotConnectedDialog(this));
				return;
			}
			oAuthHelper = new OAuthHelper();
			oAuthHelper.setLoginListener(this);
			oAuthHelper.doAuthorisationWithProfileGroupId(profileGroupIndex, this, app);
		} else {
			// The group's first profile is taken; a group with no profiles makes next() throw.
			new SwitchProfileHelper(this).sortProfileFromProfileGroup(group.getProfiles().iterator().next().getProfileId(), group);
		}
	}

	@Override
	public void authComplete(String authorizationCode, String serviceAccessId) {
		// The dialog goes up on the UI thread before the login thread starts, so it is there to be
		// dismissed later.
		showLoadingDialog();
		new Thread(null, new OAuthLoginTask(this, (cmApp) getApplication(), authorizationCode, serviceAccessId), "oAuthLogin").start();
	}

	@Override
	public void oAuthTokenFailed(String serviceAccessId) {
	}

	@Override
	public void oAuthTokenComplete(String serviceAccessId) {
	}

	/**
	 * Only drops the reference, so showConfiguringDialog will not try to dismiss this dialog.
	 */
	void clearProgressDialog() {
		progressDialog = null;
	}

	void showLoadingDialog() {
		progressDialog = ProgressDialog.show(this, DataHelper.getDatabaseString(getString(R.string.lp_pleaseWait)),
				DataHelper.getDatabaseString(getString(R.string.lp_loading)), true);
	}

	void recordProfileChangeHit() {
		((cmApp) getApplication()).addHitToInsight(cmApp.INSIGHT_HIT_PAGE, DataHelper.getDatabaseString(getString(R.string.lp_change_profile)));
	}

	/** Runs off the UI thread after startup: the images, then the home screen. */
	void doPreSeed() {
		((cmApp) getApplication()).doPreSeedImages(this, progressDialog);
		// doPreSeed runs off the UI thread, so the home-screen step is posted rather than run.
		runOnUiThread(new GroupsProfileChangeTask(this, 2));
	}

	/** Startup failed: the home screen opens on what is stored, once the images are in. */
	void actionPreSeed() {
		// Runs on the calling thread, not posted.
		new GroupsProfileChangeTask(this, 1).run();
	}

	/** On the UI thread once the new profile is set up: the configuring bar, then startup off it. */
	static void showConfiguringDialog(HomeViewProfileGroups groups, cmApp app) {
		// Set only after a tap started an OAuth sign-in here; its login data is committed before
		// the switch goes on.
		if (groups.oAuthHelper != null) {
			groups.oAuthHelper.commitLoginData(groups);
		}
		if (groups.progressDialog != null) {
			// dismiss can throw when the dialog's window is already gone; the switch goes on
			// regardless.
			try {
				groups.progressDialog.dismiss();
			} catch (Exception ignored) {
			}
		}
		new ShowSplashProfileGroups(groups).run();
		// A fresh determinate bar replaces the loading spinner; it cannot be cancelled while
		// startup runs.
		groups.progressDialog = new ProgressDialog(groups);
		groups.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		groups.progressDialog.setTitle(DataHelper.getDatabaseString(groups.getString(R.string.lp_pleaseWait)));
		groups.progressDialog.setMessage(DataHelper.getDatabaseString(groups.getString(R.string.lp_configuring_app)));
		groups.progressDialog.setCancelable(false);
		groups.progressDialog.setProgress(0);
		groups.progressDialog.show();
		// Set before the thread starts, so taps made while it runs are already ignored.
		groups.isChangingProfile = true;
		new Thread(null, new SetupTask2(0, groups, app), "setupStartupBackground").start();
	}

	/** Puts the previous profile, person and password back after a switch that did not go through. */
	static void applyProfileSelection(HomeViewProfileGroups groups, cmApp app, String profileId, String personId, String password) {
		// Must run before app.profileId is overwritten, as it removes the failed profile's entry.
		app.recentManager.deleteRecentProfileAndMenuItem(app.profileId);
		app.profileId = profileId;
		app.personId = personId;
		app.password = password;
		app.startupData = app.dh.getStartupData(profileId);
		app.switchLanguagePack();
		if (!NetworkHelper.isNetworkConnected(groups)) {
			groups.runOnUiThread(new GroupsOfflineAlert(groups));
		}
		// Posted online and offline alike; the offline alert is only extra.
		groups.runOnUiThread(new GroupsProfileChangeTask(groups, 0));
	}

	/** Runs off the UI thread: sets the person up on app.profileId with these details, then startup. */
	static void setupProfileAndStartup(HomeViewProfileGroups groups, String firstName, String surname, String email, String password,
			boolean optedIn, boolean startupDone) {
		cmApp app = (cmApp) groups.getApplication();
		// Recorded before setup so the tasks run afterwards see it.
		groups.startupDone = startupDone;
		// The network is checked first, so doSetup is never called offline.
		if (NetworkHelper.isNetworkConnected(groups) && app.doSetup(groups, firstName, surname, email, password, optedIn, Boolean.FALSE)) {
			groups.runOnUiThread(new ShowSplashProfileGroups(groups));
			// Startup runs on this background thread; only the splash is posted to the UI thread.
			new SetupTask2(0, groups, app).run();
		} else {
			// A setup that fails while online falls back to the same step with no alert.
			if (!NetworkHelper.isNetworkConnected(groups)) {
				groups.runOnUiThread(new GroupsOfflineAlert(groups));
			}
			groups.runOnUiThread(new GroupsProfileChangeTask(groups, 0));
		}
	}
}
