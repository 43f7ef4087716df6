/*
 * Both tests sign a resident in with every startup flow declined, open Settings and its council
 * settings button, and wait for the services list to show seven rows. The first test turns bin
 * reminders on, which is sent and moves the row to index 1. It then opens the bins detail, changes
 * the address through the postcode dialog, and finally turns the push off, checking councilAlerts
 * and the local database. The second turns school alerts on, which opens the school finder because
 * no school is chosen yet. It then adds a second school from the detail and removes the first,
 * waiting after each change for councilAlerts to match.
 */
package com.pelnobex.councilm.fragment;

import static com.pelnobex.councilm.CouncilSession.councilAlerts;
import static com.pelnobex.councilm.CouncilSession.find;
import static com.pelnobex.councilm.CouncilSession.idle;
import static com.pelnobex.councilm.CouncilSession.row;
import static com.pelnobex.councilm.CouncilSession.rowView;
import static com.pelnobex.councilm.CouncilSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.fragment.Settings;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.councilm.CouncilSession;
import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.dialog.SchoolDialog;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job: the push-notification settings of each council service (from the settings after a resident's sign-in; detail 34). */
@RunWith(RobolectricTestRunner.class)
public class FlowServicesListTest {

	@After
	public void stopBackend() throws Exception {
		// Cleans up after each test, so the two tests here, which sign in alike, do not share
		// backend records or database rows.
		BackendServer.stop();
		TestDatabase.forget();
	}

	@Test
	public void includingChangingTheAddressOfAndLeavingOutBinsIsEachSent() throws Exception {
		FragmentHolder holder = CouncilSession.signInFromLauncher();
		cmApp app = (cmApp) holder.getApplication();
		Settings settings = (Settings) SignInTestSupport.tapHomeLink(holder, "Settings");
		settings.v.findViewById(R.id.btnChangeCouncilSettings).performClick();
		idle();
		// find returns the last FlowServicesList among the holder's fragments, which is the one
		// just opened over Settings.
		ListView list = find(holder.getSupportFragmentManager(), FlowServicesList.class).getView().findViewById(R.id.lvList);
		// Include, nothing, Do not include, the four flows' services (other services one by one)
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 7);
		((CheckBox) rowView(list, row(list, "Bin collection reminders")).findViewById(R.id.cbPush)).setChecked(true);
		// The property from the sign-in's address (100010001) appears in the alerts once the
		// checkbox change has been sent.
		waitFor(() -> councilAlerts(app).contains("<value>100010001</value>"));
		// Once bins are included, the list is rebuilt with bins directly under the Include header,
		// at row 1.
		waitFor(() -> list.getVisibility() == View.VISIBLE && row(list, "Bin collection reminders") == 1);

		// Row 1 is now the bins row, so this click opens its detail.
		shadowOf(list).performItemClick(1);
		idle();
		FlowServicesDetail detail = find(holder.getSupportFragmentManager(), FlowServicesDetail.class);
		ListView rows = detail.getView().findViewById(R.id.lvList);
		// Row 3 of the detail holds the address and its change button, and the same row's
		// tvAddress is read again after the change.
		rowView(rows, 3).findViewById(R.id.bChangeAddress).performClick();
		idle();
		// The postcode dialog is added to the detail's parent manager, not to the detail's own
		// child manager.
		PostcodeDialog postcode = (PostcodeDialog) detail.getParentFragmentManager().findFragmentByTag("_ADDRESSDIALOG");
		((EditText) postcode.getView().findViewById(R.id.etSearch)).setText("ab1 2de");
		postcode.getView().findViewById(R.id.ibSearch).performClick();
		ListView addresses = postcode.getView().findViewById(R.id.lvList);
		// The postcode ab1 2de returns a single address, which is picked at index 0.
		waitFor(() -> addresses.getAdapter().getCount() == 1);
		shadowOf(addresses).performItemClick(0);
		// The new address's property id is waited for in the sent alerts before the detail row's
		// address text is checked.
		waitFor(() -> councilAlerts(app).contains("<value>100010010</value>"));
		assertEquals("The Old School, Church Street, Ashbury, AB1 2DE",
				((TextView) rowView(rows, 3).findViewById(R.id.tvAddress)).getText().toString());

		((CheckBox) rowView(rows, 1).findViewById(R.id.cbPush)).setChecked(false);
		// Unticking the bins push in row 1 must drop the F-BINS flow from what the server holds.
		waitFor(() -> !councilAlerts(app).contains("F-BINS"));
		// The change is also kept locally: the first service of the profile's first BINS flow is
		// now off.
		assertFalse(app.dh.getStartupFlows(app.profileId, "BINS").get(0).getFlowServices().get(0).isOn());
	}

	@Test
	public void addingAndRemovingASchoolIsEachSent() throws Exception {
		FragmentHolder holder = CouncilSession.signInFromLauncher();
		cmApp app = (cmApp) holder.getApplication();
		// The location is set before Settings opens, so the school finder that the checkbox brings
		// up can list nearby schools.
		CouncilSession.deviceAt(app, 52.9921, -2.2714);
		Settings settings = (Settings) SignInTestSupport.tapHomeLink(holder, "Settings");
		settings.v.findViewById(R.id.btnChangeCouncilSettings).performClick();
		idle();
		FlowServicesList services = find(holder.getSupportFragmentManager(), FlowServicesList.class);
		ListView list = services.getView().findViewById(R.id.lvList);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 7);
		// With no school chosen yet, including the schools' alerts asks for one
		((CheckBox) rowView(list, row(list, "School closure alerts")).findViewById(R.id.cbPush)).setChecked(true);
		idle();
		// The finder opened by ticking the checkbox lives in the list fragment's child manager.
		ListView schools = ((SchoolDialog) services.getChildFragmentManager().findFragmentByTag("_SCHOOLDIALOG")).getView().findViewById(R.id.lvList);
		waitFor(() -> schools.getVisibility() == View.VISIBLE && schools.getAdapter().getCount() == 4);
		shadowOf(schools).performItemClick(row(schools, "Ashbury Primary School"));
		// Picking one school completes the opt-in: SCH101 is sent, and the row then moves under
		// Include, to row 1.
		waitFor(() -> councilAlerts(app).contains("<value>SCH101</value>"));
		waitFor(() -> list.getVisibility() == View.VISIBLE && row(list, "School closure alerts") == 1);

		shadowOf(list).performItemClick(1);
		idle();
		FlowServiceDetailForSchool detail = find(holder.getSupportFragmentManager(), FlowServiceDetailForSchool.class);
		ListView rows = detail.getView().findViewById(R.id.lvList);
		// The add-school button sits in the detail's last row, and the finder it opens is added to
		// the detail's parent manager.
		rowView(rows, rows.getAdapter().getCount() - 1).findViewById(R.id.addSchool).performClick();
		idle();
		SchoolDialog finder = (SchoolDialog) detail.getParentFragmentManager().findFragmentByTag("_SCHOOLDIALOG");
		ListView nearby = finder.getView().findViewById(R.id.lvList);
		waitFor(() -> nearby.getVisibility() == View.VISIBLE && nearby.getAdapter().getCount() == 4);
		shadowOf(nearby).performItemClick(row(nearby, "Ashbury High School"));
		// Both ids are awaited together, showing that adding a school keeps the one already
		// chosen.
		waitFor(() -> councilAlerts(app).contains("<value>SCH103</value>") && councilAlerts(app).contains("<value>SCH101</value>"));

		rowView(rows, row(rows, "Ashbury Primary School")).findViewById(R.id.removeSchool).performClick();
		// Removing Ashbury Primary School must drop SCH101 while SCH103 stays.
		waitFor(() -> !councilAlerts(app).contains("SCH101") && councilAlerts(app).contains("<value>SCH103</value>"));
	}
}
