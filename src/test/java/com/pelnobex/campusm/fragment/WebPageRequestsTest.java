package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.pelnobex.campusm.PushJobsSetup;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.startup.SignInTestSupport;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * A web app's page asks the app for the phone's location (campusm://requestLocation) and
 * for the stored address (campusm://storedAddress); the app answers the page through its
 * callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageRequestsTest {

	/**
	 * This runs after each test, failed or not.
	 */
	@After
	public void tearDown() throws Exception {
		PushJobsSetup.tearDown();
	}

	@Test
	public void pageGetsLocationAndAddressAnswers() throws Exception {
		cmApp app = SignInTestSupport.appOnBackend();
		WebApp page = WebAppJobsTest.library(SignInTestSupport.signInFromLauncher("hal", "hal-uni-1"));
		WebView webView = page.webView;
		// the user lets the app use the phone's GPS
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = app.getSystemService(LocationManager.class);
		// The simulated fix below comes from GPS, so that provider must be enabled.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// The fix below has accuracy 12, which is inside the 50 asked for. The 10000 ms timeout is
		// far longer than the 1 s idled.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"campusm://requestLocation?cb=gotLocation&requiredAccuracy=50&timeout=10000");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.0061);
		here.setLongitude(-2.2721);
		here.setAccuracy(12);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		// the app looks for a fix once a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The answer is loaded as a javascript: URL. It calls the function named in cb, with
		// "location" and then the coordinates as strings.
		String answer = shadowOf(webView).getLastLoadedUrl();
		// The message is the answer itself, so a failure shows what was actually loaded.
		assertTrue(answer, answer.startsWith("javascript:gotLocation(\"location\",{\"latitude\":\"52.0061\",\"longitude\":\"-2.2721\""));

		// a campus profile has no stored address: the page is told it was cancelled
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "campusm://storedAddress?cb=gotAddress");
		// A plain idle is enough here, because the address answer does not wait on a timer.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:gotAddress(\"cancel\")", shadowOf(webView).getLastLoadedUrl());
	}
}
