package com.pelnobex.campusm.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.fragment.Browser;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.Main;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;


/**
 * A dynamic link opens the app at its start (Main), which takes its deep link where an NFC tag's
 * or QR code's link goes: to the home screen, which opens it (a web page, in the in-app browser).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicLinksHandlerTest {

	@After
	public void stopServer() {
		// Stopped after each test, so the next test starts a backend of its own.
		BackendServer.stop();
	}

	@Test
	public void linkOpensTheApp() throws Exception {
		SignInTestSupport.appOnBackend();
		FragmentHolder home = SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
		String page = "https://www.example.org/news/science-building";
		// The page is encoded so that its slashes and query stay inside the link parameter. apn
		// names this app's package.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://campus.page.link/?link=" + Uri.encode(page) + "&apn=" + home.getPackageName()))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// The manifest must route a browsable VIEW of this URL to Main and not to another
		// activity.
		assertEquals(Main.class.getName(), home.getPackageManager().resolveActivity(link, 0).activityInfo.name);

		SignInTestSupport.launch(Main.class, link);
		// a signed-in user's start goes home at once, before the link comes: Main is started again with it
		SignInTestSupport.launch(Main.class, SignInTestSupport.awaitStarted(Main.class));
		FragmentHolder opened = SignInTestSupport.launch(FragmentHolder.class, SignInTestSupport.awaitStarted(FragmentHolder.class));
		SignInTestSupport.await("the browser", () -> opened.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent) instanceof Browser);
		WebView browser = opened.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent).getView().findViewById(R.id.webview);
		// The browser must load exactly the page carried in the link, not the dynamic link itself.
		assertEquals(page, shadowOf(browser).getLastLoadedUrl());
	}
}
