package com.pelnobex.campusm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.pelnobex.campusm.FCM.CampusmMessagingService;
import com.pelnobex.campusm.util.DataHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.net.URI;

import backend.BackendServer;

/**
 * The state the background jobs run from: the backend stand-in up, the phone online with its push
 * token, and the app signed in (by default as the data's student Ann, profile 10) with a full
 * startup done, as after the first run. Tests call tearDown() after.
 */
public class PushJobsSetup {

	public static cmApp signedIn() throws Exception {
		return signedIn("10", "1001", "ann-pass-1", "Ann", "Student", "ann.student@example.org");
	}

	public static cmApp signedIn(String profileId, String personId, String password, String firstName, String surname,
			String email) throws Exception {
		cmApp app = (cmApp) RuntimeEnvironment.getApplication();
		// a port of its own, so other test runs on this machine don't answer in its place
		String base = BackendServer.start(0, "stubs/backend/data.xml");
		app.defaults.setProperty("baseURL", base);
		app.defaults.setProperty("addonURL", base);
		// the phone is online, and Firebase has given it its push token
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
		shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
		Robolectric.setupService(CampusmMessagingService.class).onNewToken("fcm-token-ann");
		app.profileId = profileId;
		app.personId = personId;
		app.password = password;
		app.firstName = firstName;
		app.surname = surname;
		app.email = email;
		assertTrue("startup", app.doStartup(null, false, true));
		return app;
	}

	/** After a test: the stand-in stopped, and the statics the next test's app would inherit let go. */
	public static void tearDown() throws Exception {
		BackendServer.stop();
		cmApp.currentLocation = null;
		// the app keeps its database helper in a static; the next test's app opens its own database
		Field helper = DataHelper.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	/** Starts the stand-in again (after BackendServer.stop()) where the app was pointed at it. */
	public static void restartBackend(cmApp app) throws Exception {
		BackendServer.start(URI.create(app.defaults.getProperty("baseURL")).getPort(), "stubs/backend/data.xml");
	}
}
