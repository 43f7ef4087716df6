package com.pelnobex.councilm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.profile.GetLocalInformation;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.councilm.activity.StartupFlowContainer;
import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.fragment.FlowWrapper;

import java.util.function.BooleanSupplier;

import org.dom4j.Element;
import org.robolectric.shadows.ShadowGeocoder;

import backend.BackendServer;

/**
 * The start shared by the council tests: a new resident of the borough from the launcher, through
 * the council group's screens on the backend stand-in. The test host has no geocoder service.
 */
public final class CouncilSession {

	private CouncilSession() {
	}

	/** The device's location (fine location granted, a GPS fix at the point). */
	public static void deviceAt(cmApp app, double latitude, double longitude) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With the network provider off, a fix can only come from GPS, the provider the simulated
		// location is given.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// Stamped with the current time, like a live fix.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	/**
	 * A new user from the launcher: the council group and its address step's Yes (location
	 * allowed); returns the postcode dialog the step opens.
	 */
	public static PostcodeDialog addressStep() throws Exception {
		// The test host has no geocoder service. This is set first, before the app is built.
		ShadowGeocoder.setIsPresent(false);
		cmApp app = SignInTestSupport.appOnBackend();
		// Granted up front, so the Yes below finds location already allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SignInTestSupport.chooseGroup(2);
		GetLocalInformation local = SignInTestSupport.launch(GetLocalInformation.class, SignInTestSupport.awaitStarted(GetLocalInformation.class));
		local.findViewById(R.id.btnStepYes).performClick();
		idle();
		// Null if the dialog is not shown yet. The idle above runs the Yes click's tasks first.
		return (PostcodeDialog) local.getSupportFragmentManager().findFragmentByTag("_ADDRESSDIALOG");
	}

	/** The postcode searched in the dialog; returns its list of addresses once it shows this many. */
	public static ListView search(PostcodeDialog postcode, String text, int addresses) throws Exception {
		((EditText) postcode.getView().findViewById(R.id.etSearch)).setText(text);
		postcode.getView().findViewById(R.id.ibSearch).performClick();
		ListView list = postcode.getView().findViewById(R.id.lvList);
		// Both conditions are checked, because the row count alone could match while the list is
		// still hidden.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == addresses);
		return list;
	}

	/** After the address is chosen: the tutorial paged through; returns the startup flows' screen. */
	public static StartupFlowContainer startupFlows() {
		SignInTestSupport.passTutorial();
		return SignInTestSupport.launch(StartupFlowContainer.class, SignInTestSupport.awaitStarted(StartupFlowContainer.class));
	}

	/** The startup flows' page at this index, once it shows. */
	public static View page(StartupFlowContainer flows, int index) {
		ViewPager pager = flows.findViewById(R.id.viewpager);
		SignInTestSupport.await("flow page " + index, () -> flowPage(flows, pager, index) != null);
		return flowPage(flows, pager, index);
	}

	/** After the startup flows: the home screen the app opens. */
	public static FragmentHolder home() {
		FragmentHolder home = SignInTestSupport.launch(FragmentHolder.class, SignInTestSupport.awaitStarted(FragmentHolder.class));
		idle();
		return home;
	}

	/**
	 * A resident from the launcher: the address step (postcode AB1 2DB, 1 Mill Lane), the tutorial
	 * and the startup flows, each answered No; returns the home screen the app opens.
	 */
	public static FragmentHolder signInFromLauncher() throws Exception {
		shadowOf(search(addressStep(), "AB1 2DB", 3)).performItemClick(0);
		StartupFlowContainer flows = startupFlows();
		ViewPager pager = flows.findViewById(R.id.viewpager);
		// The page count is read on every pass. Each page gets No in order.
		for (int index = 0; index < pager.getAdapter().getCount(); index++) {
			// page waits until this index is the current page and resumed, so the click reaches
			// the page on screen.
			page(flows, index).findViewById(R.id.btnStepNo).performClick();
		}
		return home();
	}

	/** A tap on the home screen's tile of a startup flow's screen and Yes to the flow's prompt; returns the flow's screen. */
	public static FlowWrapper tapFlowTile(FragmentHolder home, String title) {
		SignInTestSupport.tapTile(home, title);
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("_FLOWPROMPT")).getView().findViewById(R.id.btnYes).performClick();
		idle();
		return find(home.getSupportFragmentManager(), FlowWrapper.class);
	}

	/** The startup flow's page shown at this index, or null while another is. */
	private static View flowPage(StartupFlowContainer flows, ViewPager pager, int index) {
		// Another page is still current, so the pager has not moved to this index yet.
		if (pager.getCurrentItem() != index) {
			return null;
		}
		// FragmentPagerAdapter's tag for the page's fragment
		Fragment f = flows.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
		// A page that is not yet resumed may have no usable view. Returning null keeps the caller
		// waiting.
		return f == null || !f.isResumed() ? null : f.getView();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work (AsyncTasks, server calls) finish until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		// At most 300 passes of 50 ms, about 15 s. The condition is checked before each sleep, and
		// once more by the assertion, so success on the last pass still counts.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The screen of this type opened last (earlier ones stay under it), or null. */
	public static <T> T find(FragmentManager fm, Class<T> type) {
		T found = null;
		for (Fragment f : fm.getFragments()) {
			// Later matches overwrite earlier ones, so the fragment added last is returned.
			if (type.isInstance(f)) {
				found = type.cast(f);
			}
		}
		return found;
	}

	/** The list view row whose title reads text, or -1. */
	public static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row view for each index (null convertView), so a recycled view cannot show
			// another row's title.
			TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle);
			// contentEquals compares the characters whatever CharSequence type the TextView holds.
			if (title != null && text.contentEquals(title.getText())) {
				return i;
			}
		}
		return -1;
	}

	public static View rowView(ListView list, int position) {
		// Built from the adapter and not taken from the list's children, so it also works for rows
		// off screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** What the stand-in recorded of the person's setupCouncilAlerts for the profile, as XML ("" for nothing). */
	public static String councilAlerts(cmApp app) {
		// read as the stand-in's calls change it (under its lock)
		synchronized (BackendServer.class) {
			Element alerts = BackendServer.person("personId", app.personId).element("councilAlerts");
			// "" when nothing has been recorded yet. The callers' contains checks then fail and
			// keep waiting.
			return alerts == null ? "" : alerts.asXML();
		}
	}
}
