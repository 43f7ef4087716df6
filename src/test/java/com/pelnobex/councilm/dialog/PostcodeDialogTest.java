package com.pelnobex.councilm.dialog;

import static com.pelnobex.councilm.CouncilSession.councilAlerts;
import static com.pelnobex.councilm.CouncilSession.find;
import static com.pelnobex.councilm.CouncilSession.idle;
import static com.pelnobex.councilm.CouncilSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.CouncilSession;
import com.pelnobex.councilm.fragment.FlowWrapper;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Job: the address lookup by postcode, here for the bins opt-in of a resident with no stored address. */
@RunWith(RobolectricTestRunner.class)
public class PostcodeDialogTest {

	@After
	public void stopBackend() throws Exception {
		BackendServer.stop();
		TestDatabase.forget();
	}

	@Test
	public void aPostcodeListsItsAddressesToFilterAndChooseFrom() throws Exception {
		cmApp app = CouncilSession.signInResident();
		app.setUserPropertyID(null);
		FragmentHolder holder = CouncilSession.home();
		Bundle bins = new Bundle();
		bins.putString("flowcomponent", "BINS");
		holder.navigate(30, bins);
		idle();
		FlowWrapper wrapper = find(holder.getSupportFragmentManager(), FlowWrapper.class);
		wrapper.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.btnStepYes).performClick();
		idle();
		PostcodeDialog dialog = (PostcodeDialog) wrapper.getChildFragmentManager().findFragmentByTag("_ADDRESSDIALOG");
		EditText search = dialog.getView().findViewById(R.id.etSearch);
		View go = dialog.getView().findViewById(R.id.ibSearch);
		ListView addresses = dialog.getView().findViewById(R.id.lvList);

		search.setText("HELLO");
		go.performClick();
		assertEquals("Please enter a valid postcode.", ShadowToast.getTextOfLatestToast());
		search.setText("AB9 9ZZ");
		go.performClick();
		waitFor(() -> dialog.getView().findViewById(R.id.tvError).getVisibility() == View.VISIBLE);

		search.setText("ab1 2db");
		go.performClick();
		waitFor(() -> addresses.getVisibility() == View.VISIBLE && addresses.getAdapter().getCount() == 3);
		search.setText("flat");
		assertEquals(1, addresses.getAdapter().getCount());
		shadowOf(addresses).performItemClick(0);
		waitFor(() -> councilAlerts(app).contains("<key>PROPERTYID</key><value>100010003</value>"));
	}
}
