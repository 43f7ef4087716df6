package com.pelnobex.campusm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.dialog.NFCQRMultipleChoiceDialog;
import com.pelnobex.campusm.fragment.Browser;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * An NFC tag (or a QR code) carrying a link to a position's actions opens the app through
 * NFCInboundBroker; the main screen offers the position's two actions to choose from, and the
 * chosen one runs.
 */
@RunWith(RobolectricTestRunner.class)
public class NFCInboundBrokerTest {

	@After
	public void tearDown() throws Exception {
		// Stops the backend and clears the statics the next test would inherit.
		PushJobsSetup.tearDown();
	}

	@Test
	public void tagWithSeveralActionsOffersAChoice() throws Exception {
		cmApp app = (cmApp) PushJobsSetup.signedIn().getApplication();
		// the locations download the sign-in scheduled brings the positions' actions
		SignInTestSupport.runScheduledJobs();
		// Built from the app's own nfcqrHostDomain setting, so the link follows whatever host the
		// build is configured with.
		String tag = app.defaults.getProperty("nfcqrHostDomain") + "/beacon?actionid=LIB-MAIN";

		NFCInboundBroker broker = Robolectric.buildActivity(NFCInboundBroker.class, new Intent(Intent.ACTION_VIEW, Uri.parse(tag))).create().get();
		// The broker only forwards. It starts Main with the link and finishes.
		Intent start = shadowOf(broker).getNextStartedActivity();
		assertEquals(Main.class.getName(), start.getComponent().getClassName());
		assertTrue(broker.isFinishing());

		// Main hands the link on to the main screen (MainReturnTask)
		SignInTestSupport.launch(Main.class, start);
		// awaitStarted waits until Main asks for FragmentHolder, which is then launched with that
		// intent.
		FragmentHolder holder = SignInTestSupport.launch(FragmentHolder.class, SignInTestSupport.awaitStarted(FragmentHolder.class));
		shadowOf(Looper.getMainLooper()).idle();
		// _NFCQRCHOICE is the tag the choice dialog is shown under. Null here means no choice was
		// offered.
		NFCQRMultipleChoiceDialog choice = (NFCQRMultipleChoiceDialog) holder.getSupportFragmentManager().findFragmentByTag("_NFCQRCHOICE");
		ListView list = (ListView) choice.getView().findViewById(R.id.lvList);
		// LIB-MAIN has two actions in the downloaded data.
		assertEquals(2, list.getAdapter().getCount());

		// The first action opens a Browser screen.
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(holder.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent) instanceof Browser);
	}
}
