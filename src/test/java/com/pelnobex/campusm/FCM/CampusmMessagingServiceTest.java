/*
 * Checks the push path from a received FCM message to what happens on tap. Each test first signs a
 * user in through PushJobsSetup, which also hands the service a token. It then feeds RemoteMessage
 * data to CampusmMessagingService and finds the posted notification by its text. It replays that
 * notification's saved intent through FCMNotificationBroker. Assertions cover the intent's extras,
 * the activity started, the app's stored state and the calls the backend records.
 */
package com.pelnobex.campusm.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.pelnobex.campusm.PushJobsSetup;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.Directory;
import com.pelnobex.campusm.startup.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * A push message is posted as a notification; tapping it opens the app on the screen the
 * message names. Each notification keeps its own tap intent; a "PI" message starts the startup
 * refresh; a new token is stored and sent with the next startup.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusmMessagingServiceTest {

	/**
	 * Stops the backend and clears statics, so state from one test cannot leak into the next app
	 * instance.
	 */
	@After
	public void tearDown() throws Exception {
		PushJobsSetup.tearDown();
	}

	/**
	 * Takes alternating key and value strings, which must come in an even count. For example
	 * ("category", "PI") gives {category=PI}.
	 */
	private static RemoteMessage message(String... keyValues) {
		Map<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			data.put(keyValues[i], keyValues[i + 1]);
		}
		return new RemoteMessage(data);
	}

	/** The tap intent of the posted notification with this text. */
	private static Intent tapIntent(cmApp app, String text) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// String.valueOf turns a missing text into "null", so a notification without text
			// simply does not match instead of throwing.
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				// Returns the intent wrapped in the notification's PendingIntent, which is what a
				// tap would deliver.
				return shadowOf(n.contentIntent).getSavedIntent();
			}
		}
		// Null when no posted notification carries this text.
		return null;
	}

	@Test
	public void tappedMessageOpensTheScreenItNames() throws Exception {
		FragmentHolder home = PushJobsSetup.signedIn();
		cmApp app = (cmApp) home.getApplication();
		CampusmMessagingService service = Robolectric.setupService(CampusmMessagingService.class);
		// Two messages with different actions are posted. If the second notification's intent
		// overwrote the first one's, the assertion on menucode 104 would fail.
		service.onMessageReceived(message("category", "MENU", "action", "campusm://menu?menucode=104", "payload", "The people finder has moved"));
		service.onMessageReceived(message("category", "MENU", "action", "campusm://menu?menucode=101", "payload", "News from the union"));

		Intent tap = tapIntent(app, "The people finder has moved");
		assertEquals("campusm://menu?menucode=104", tap.getStringExtra("action"));
		assertEquals("campusm://menu?menucode=101", tapIntent(app, "News from the union").getStringExtra("action"));

		// The broker is expected to finish itself at once and forward to Main rather than showing
		// anything.
		FCMNotificationBroker broker = Robolectric.buildActivity(FCMNotificationBroker.class, tap).create().get();
		assertTrue(broker.isFinishing());
		assertEquals(Main.class.getName(), shadowOf(broker).getNextStartedActivity().getComponent().getClassName());
		// The tapped message's payload is kept on the app for the screen that opens next.
		assertEquals("The people finder has moved", app.getNotificationData());

		// the home screen that is up opens the screen the message names
		shadowOf(Looper.getMainLooper()).idle();
		// The test expects menucode 104 to open Directory in the front content container of the
		// home screen that is already up.
		assertTrue(home.getSupportFragmentManager().findFragmentById(com.pelnobex.campusm.keele.R.id.fvFrontContent) instanceof Directory);
	}

	@Test
	public void piMessageRunsTheStartupRefresh() throws Exception {
		cmApp app = (cmApp) PushJobsSetup.signedIn().getApplication();
		Robolectric.setupService(CampusmMessagingService.class)
				.onMessageReceived(message("category", "PI", "action", "runStartupMEP", "payload", "Your timetable changed"));
		Intent tap = tapIntent(app, "Your timetable changed");
		assertTrue(tap.getBooleanExtra("runStartupMEP", false));

		// Counted before the tap, so the await below sees a new startup call and not the ones made
		// during sign-in.
		int startups = BackendServer.calls("startup");
		Robolectric.buildActivity(FCMNotificationBroker.class, tap).create();
		SignInTestSupport.await("the startup call", () -> BackendServer.calls("startup") > startups);
	}

	@Test
	public void newTokenIsStoredAndSent() throws Exception {
		cmApp app = (cmApp) PushJobsSetup.signedIn().getApplication();
		// Replaces the "fcm-token-ann" token that PushJobsSetup gave during sign-in, so the checks
		// below can only pass on this new value.
		Robolectric.setupService(CampusmMessagingService.class).onNewToken("fcm-token-7f3a");
		assertEquals("fcm-token-7f3a", app.deviceToken);
		// Only checked for presence in cmPrefs under "deviceToken", not for its exact stored form.
		assertNotNull(app.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).getString("deviceToken", null));

		// the next launch's startup sync sends it
		SignInTestSupport.launchAgain();
		// Polls until the backend's record for personId 1001 holds the new token, which only the
		// relaunch's startup sync sends.
		SignInTestSupport.await("the token sent", () -> "fcm-token-7f3a".equals(BackendServer.text(BackendServer.person("personId", "1001"), "deviceToken")));
	}
}
