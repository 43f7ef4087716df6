package com.pelnobex.campusm;

import com.pelnobex.campusm.FCM.CampusmMessagingService;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.util.TestDatabase;

import org.robolectric.Robolectric;

import backend.BackendServer;

/**
 * The state the background jobs run from: the backend stand-in up, the phone online with its push
 * token, and a person (by default the data's student Ann) signed in from the launcher through the
 * app's screens, as after the first run. Tests call tearDown() after.
 */
public class PushJobsSetup {

	/** Ann's home screen. */
	public static FragmentHolder signedIn() throws Exception {
		// The default account the backend data holds for Ann.
		return signedIn("ann", "ann-uni-1");
	}

	public static FragmentHolder signedIn(String username, String password) throws Exception {
		// The backend comes up first, so the sign-in's calls have something to reach.
		SignInTestSupport.appOnBackend();
		// Firebase has given the phone its push token
		Robolectric.setupService(CampusmMessagingService.class).onNewToken("fcm-token-" + username);
		return SignInTestSupport.signInFromLauncher(username, password);
	}

	/** After a test: the stand-in stopped, and the statics the next test's app would inherit let go. */
	public static void tearDown() throws Exception {
		BackendServer.stop();
		// currentLocation is static on cmApp. Left set, it would carry into the next test's app.
		cmApp.currentLocation = null;
		TestDatabase.forget();
	}
}
