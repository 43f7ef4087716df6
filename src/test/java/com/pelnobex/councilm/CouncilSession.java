package com.pelnobex.councilm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.profile.GetLocalInformation;
import com.pelnobex.campusm.activity.profile.SelectProfileGroup;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.Main;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.councilm.activity.StartupFlowContainer;
import com.pelnobex.councilm.dialog.PostcodeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.dom4j.Element;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

import backend.BackendServer;

/**
 * The start shared by the council tests: a resident of the borough signed in on the council's
 * Resident profile (30) of the backend stand-in, with the address the sign-in chose, then the
 * main screen. The test host has no geocoder service.
 */
public final class CouncilSession {

	private CouncilSession() {
	}

	/** The app after the sign-in of a resident at 1 Mill Lane, AB1 2DB and the profile's startup sync. */
	public static cmApp signInResident() throws Exception {
		ShadowGeocoder.setIsPresent(false);
		cmApp app = (cmApp) RuntimeEnvironment.getApplication();
		app.defaults.setProperty("baseURL", BackendServer.start());
		assertTrue(app.doGetListProfiles(null));
		// What the sign-in (GetLocalInformation) keeps of the chosen address and its profile
		app.profileId = "30";
		app.userAppRoles = new ArrayList<String>(Arrays.asList("RESIDENT"));
		app.setUserAddress("1 Mill Lane, Ashbury, AB1 2DB");
		app.setUserPostCode("AB1 2DB");
		app.setUserPropertyID("100010001");
		app.setPropertyCategory("Residential");
		app.dh.removeStartupFlows();
		assertTrue(app.doSetupAnonUser(null));
		assertTrue(app.doStartup(null, false, true));
		return app;
	}

	/** The device's location (fine location granted, a GPS fix at the point). */
	public static void deviceAt(cmApp app, double latitude, double longitude) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	/**
	 * A resident from the launcher, through the council group's screens: the address step (location
	 * allowed, postcode AB1 2DB, 1 Mill Lane), the tutorial and the startup flows, each answered No;
	 * returns the home screen the app opens.
	 */
	public static FragmentHolder signInFromLauncher() throws Exception {
		ShadowGeocoder.setIsPresent(false);
		cmApp app = SignInTestSupport.appOnBackend();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		SelectProfileGroup groups = SignInTestSupport.launch(SelectProfileGroup.class, SignInTestSupport.awaitStarted(SelectProfileGroup.class));
		((LinearLayout) groups.findViewById(R.id.profilelist)).getChildAt(2).performClick();
		GetLocalInformation local = SignInTestSupport.launch(GetLocalInformation.class, SignInTestSupport.awaitStarted(GetLocalInformation.class));
		local.findViewById(R.id.btnStepYes).performClick();
		idle();
		PostcodeDialog postcode = (PostcodeDialog) local.getSupportFragmentManager().findFragmentByTag("_ADDRESSDIALOG");
		((EditText) postcode.getView().findViewById(R.id.etSearch)).setText("AB1 2DB");
		postcode.getView().findViewById(R.id.ibSearch).performClick();
		ListView addresses = postcode.getView().findViewById(R.id.lvList);
		waitFor(() -> addresses.getVisibility() == View.VISIBLE && addresses.getAdapter().getCount() == 3);
		shadowOf(addresses).performItemClick(0);
		SignInTestSupport.passTutorial();
		StartupFlowContainer flows = SignInTestSupport.launch(StartupFlowContainer.class, SignInTestSupport.awaitStarted(StartupFlowContainer.class));
		ViewPager pager = flows.findViewById(R.id.viewpager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			int current = page;
			SignInTestSupport.await("flow page " + page, () -> flowPage(flows, pager, current) != null);
			flowPage(flows, pager, current).findViewById(R.id.btnStepNo).performClick();
		}
		FragmentHolder home = SignInTestSupport.launch(FragmentHolder.class, SignInTestSupport.awaitStarted(FragmentHolder.class));
		idle();
		return home;
	}

	/** The startup flow's page shown at this index, or null while another is. */
	private static View flowPage(StartupFlowContainer flows, ViewPager pager, int index) {
		if (pager.getCurrentItem() != index) {
			return null;
		}
		// FragmentPagerAdapter's tag for the page's fragment
		Fragment f = flows.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
		return f == null || !f.isResumed() ? null : f.getView();
	}

	public static FragmentHolder home() {
		FragmentHolder holder = Robolectric.buildActivity(FragmentHolder.class).setup().get();
		idle();
		return holder;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work (AsyncTasks, server calls) finish until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	public static <T> T find(FragmentManager fm, Class<T> type) {
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** The list view row whose title reads text, or -1. */
	public static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle);
			if (title != null && text.contentEquals(title.getText())) {
				return i;
			}
		}
		return -1;
	}

	public static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** What the stand-in recorded of the person's setupCouncilAlerts for the profile, as XML ("" for nothing). */
	public static String councilAlerts(cmApp app) {
		Element alerts = BackendServer.person("personId", app.personId).element("councilAlerts");
		return alerts == null ? "" : alerts.asXML();
	}
}
