package com.pelnobex.campusm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.pelnobex.campusm.PushJobsSetup;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.startup.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;


/**
 * Job 9: a dynamic link opens the app at its start (Main), which reads the link's data and goes
 * on as from the launcher: for a signed-in user, straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicLinksHandlerTest {

	@After
	public void tearDown() throws Exception {
		PushJobsSetup.tearDown();
	}

	@Test
	public void linkOpensTheApp() throws Exception {
		PushJobsSetup.signedIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cmApp.hasShowTutorialPage = Boolean.FALSE;
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://campus.example.org/app?screen=news"));
		Main main = Robolectric.buildActivity(Main.class, link).setup().get();
		Intent next = null;
		for (int i = 0; i < 150 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(main).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			Thread.sleep(100);
		}
		assertNotNull(next);
		assertEquals(FragmentHolder.class.getName(), next.getComponent().getClassName());
	}
}
