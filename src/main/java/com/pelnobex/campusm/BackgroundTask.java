/*
 * Runs one of several jobs picked by kind, with first and second holding operands whose types
 * depend on the kind: 0 refreshes the settings fragment of a FragmentHolder, 1 runs app startup, 2
 * records a recent touchpoint for a location reference, 3 checks a password against the userLogin
 * service and updates the app, and any other kind handles a LocationBeacon. Kind 1 sets the static
 * cmApp.isStartupRunning flag for its duration, so other code can see startup in progress.
 */
package com.pelnobex.campusm;

import android.app.Activity;
import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.recent.RecentTouchPoint;
import com.pelnobex.campusm.security.BiometricActivity;
import com.pelnobex.campusm.util.BeaconHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.councilm.object.LocationBeacon;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

final class BackgroundTask implements Runnable {

	public final int kind;
	/**
	 * Kind 0 ignores first; kind 1 takes the cmApp, 2 the locRef String, 3 the
	 * PasswordChangeClickListener, any other kind the cmApp. A wrong type fails with
	 * ClassCastException in run().
	 */
	final Object first;
	/**
	 * Kind 0 takes the FragmentHolder, 1 and 2 an Activity, 3 the EditText holding the password,
	 * any other kind the LocationBeacon.
	 */
	final Object second;

	public BackgroundTask(int kind, Object first, Object second){
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void run()
	{
		int kind = this.kind;
		Object first = this.first;
		Object second = this.second;
		switch (kind)
		{
		case 0:
			((FragmentHolder) second).forceSettingFragmentFreshOnMainThread();
			return;
		case 1:
		{
			cmApp.isStartupRunning = true;
			cmApp startupApp = (cmApp) first;
			Activity startupActivity = (Activity) second;
			cmApp.setCurrentClientSessionId();
			String profileId = startupApp.profileId;
			// The session hit is only sent when a profile id is set, so both null and empty skip
			// it.
			if (profileId != null && !"".equals(profileId)) {
				String hit = cmApp.INSIGHT_HIT_SESSION;
				startupApp.addHitToInsight(hit, hit);
			}
			// Stored in whole seconds: 12,345 ms becomes 12.
			startupApp.startupTime = System.currentTimeMillis() / 1000L;
			// Without a network only the session id and start time change; doStartup is not
			// attempted.
			if (NetworkHelper.isNetworkConnected(startupActivity)) {
				startupApp.doStartup(startupActivity, false, true);
			}
			cmApp.isStartupRunning = false;
			return;
		}
		case 2:
			Activity ctx = (Activity) second;
			String locRef = (String) first;
			cmApp app = (cmApp) ctx.getApplication();
			ArrayList<HashMap<String, String>> positions = app.dh.getPositionActionByLocRef(app.profileId, locRef);
			// The spinner is cleared before the size check, so it goes away whether or not a
			// touchpoint is written.
			cmApp.doCleanupSpinner(ctx);
			// A touchpoint is stored only if the database has at least one position action for
			// this locRef under the current profile.
			if (positions.size() > 0){
				RecentTouchPoint point = new RecentTouchPoint();
				point.setCreateDate(System.currentTimeMillis());
				point.setProfileID(app.profileId);
				point.setLocRef(locRef);

				app.recentManager.insertRecentTouchPoint(point);
			}
			return;
		case 3:
			PasswordChangeClickListener listener = (PasswordChangeClickListener) first;
			cmApp app2 = listener.dialogTask.app;
			EditText textbox = (EditText) second;
			String pass = textbox.getText().toString();
			boolean authed;
			try {
				ServiceConnect connect = new ServiceConnect();
				Document document = DocumentHelper.createDocument();
				Namespace namespace = new Namespace("", "http://ns.example/service");
				Element element = document.addElement(new QName("userLoginRequest", namespace));
				NetworkHelper.createdom4jElementWithContent(element, "emailAddress", app2.email);
				NetworkHelper.createdom4jElementWithContent(element, "password", pass);
				NetworkHelper.createdom4jElementWithContent(element, "orgCode", app2.defaults.getProperty("orgCode"));
				connect.app = app2;
				connect.dom4jpayload = document;
				connect.url = app2.defaults.getProperty("baseURL") + "/userLogin";
				// Login passes when there is no faultstring and returnStatus is absent or its type
				// is not E; a returnStatus with no type throws, which the catch turns into a
				// failure.
				HashMap result = connect.callService();
				authed = result.get("faultstring") == null && (result.get("returnStatus") == null
						|| !((HashMap) result.get("returnStatus")).get("type").equals("E"));
			} catch (Exception e) {
				// Any failure in building, sending or reading the request counts as not
				// authenticated.
				authed = false;
			}
			PasswordChangeDialogRunnable runnable = listener.dialogTask;
			// Posted in both outcomes, before either branch runs.
			runnable.activity.runOnUiThread(new DismissOrSyncRunnable(this, 0));
			if (authed == false)
			{
				// On failure the startup password prompt is shown again and nothing is stored.
				runnable.app.createPasswordPromptForStartupNotAuthorising(runnable.activity);
			}
			else
			{
				// On success the password is stored, the not-authorising flag is cleared and
				// biometric auth status is saved before saveState persists the app state.
				runnable.app.password = textbox.getText().toString();
				FragmentHolder.setNotAuthorisingOnStartUp(false);
				BiometricActivity.saveUserAuthenticationStatus((cmApp) runnable.activity.getApplication(), true);
				runnable.app.saveState();
			}
			return;
		default:
			// A beacon that is a touchpoint is handled as one before attendance runs for the same
			// beacon.
			if (((LocationBeacon) second).isTouchpoint()) {
				BeaconHelper.handleTouchpoint((cmApp) first, ((LocationBeacon) second).getLocRef());
			}
			BeaconHelper.runBackgroundAttendance((cmApp) first, (LocationBeacon) second);
		}
	}

	/**
	 * Same as BackgroundTask(2, locRef, activity).
	 */
	public BackgroundTask(Activity activity, String locRef){
		this.kind = 2;
		this.second = activity;
		this.first = locRef;
	}
}
