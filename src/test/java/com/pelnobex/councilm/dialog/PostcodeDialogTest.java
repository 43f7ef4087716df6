/*
 * Exercises the postcode lookup at the address step. Text that fails the format check gives a
 * toast at once, and a well-formed but unknown postcode shows the error view once its search
 * returns. A known postcode lists three addresses, and typing in the search box then filters the
 * shown rows without another search. Choosing the one match carries its uprn through to the
 * councilAlerts that BackendServer records after the startup flows begin.
 */
package com.pelnobex.councilm.dialog;

import static com.pelnobex.councilm.CouncilSession.councilAlerts;
import static com.pelnobex.councilm.CouncilSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.CouncilSession;
import com.pelnobex.councilm.activity.StartupFlowContainer;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Job: the address lookup by postcode, at the council sign-in's address step. */
@RunWith(RobolectricTestRunner.class)
public class PostcodeDialogTest {

	@After
	public void stopBackend() throws Exception {
		BackendServer.stop();
		TestDatabase.forget();
	}

	@Test
	public void aPostcodeListsItsAddressesToFilterAndChooseFrom() throws Exception {
		PostcodeDialog dialog = CouncilSession.addressStep();
		EditText search = dialog.getView().findViewById(R.id.etSearch);
		View go = dialog.getView().findViewById(R.id.ibSearch);

		search.setText("HELLO");
		go.performClick();
		// No wait is needed here, because the toast is already shown when the click returns.
		assertEquals("Please enter a valid postcode.", ShadowToast.getTextOfLatestToast());
		search.setText("AB9 9ZZ");
		go.performClick();
		waitFor(() -> dialog.getView().findViewById(R.id.tvError).getVisibility() == View.VISIBLE);

		// The postcode is given in lower case and still returns the three addresses.
		ListView addresses = CouncilSession.search(dialog, "ab1 2db", 3);
		search.setText("flat");
		// Typing "flat" narrows the three rows to one as soon as the text is set, with no search
		// click.
		assertEquals(1, addresses.getAdapter().getCount());
		shadowOf(addresses).performItemClick(0);
		StartupFlowContainer flows = CouncilSession.startupFlows();
		cmApp app = (cmApp) flows.getApplication();
		// The uprn of the filtered address reaches the server only after the startup flows start,
		// so the wait comes after startupFlows.
		waitFor(() -> councilAlerts(app).contains("<uprn>100010003</uprn>"));
	}
}
