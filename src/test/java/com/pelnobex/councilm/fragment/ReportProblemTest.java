/*
 * Signs a resident in from the launcher, opens the Report It tile and drives one report through
 * its dialogs against the local backend. On the main list, a native entry opens ReportItDialog,
 * and its OK is refused until the text and the address are filled in through TextInputDialog and
 * PostcodeDialog. The report the backend stored for the person is then read back, and a link entry
 * must open the Browser instead of a dialog.
 */
package com.pelnobex.councilm.fragment;

import static com.pelnobex.councilm.CouncilSession.find;
import static com.pelnobex.councilm.CouncilSession.idle;
import static com.pelnobex.councilm.CouncilSession.row;
import static com.pelnobex.councilm.CouncilSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.fragment.Browser;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.councilm.CouncilSession;
import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.dialog.ReportItDialog;
import com.pelnobex.councilm.dialog.TextInputDialog;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Job: Report It from its tile after a resident's sign-in, its categories and entries from the startup sync. */
@RunWith(RobolectricTestRunner.class)
public class ReportProblemTest {

	@After
	public void stopBackend() throws Exception {
		// While a server is running, start returns its URL without rereading the data, so stopping
		// here lets the next start reload data.xml and drop this test's stored report, outbox and
		// call counts.
		BackendServer.stop();
		TestDatabase.forget();
	}

	@Test
	public void aNativeReportIsSentWithItsTextAndAddressAndALinkOpensTheBrowser() throws Exception {
		FragmentHolder holder = CouncilSession.signInFromLauncher();
		cmApp app = (cmApp) holder.getApplication();
		SignInTestSupport.tapTile(holder, "Report It");
		ReportProblem screen = find(holder.getSupportFragmentManager(), ReportProblem.class);
		ListView entries = screen.getView().findViewById(R.id.lvList);
		// Streets, its two entries, Waste, its two entries
		waitFor(() -> entries.getVisibility() == View.VISIBLE && entries.getAdapter().getCount() == 6);

		shadowOf(entries).performItemClick(row(entries, "Report a pothole"));
		// Runs the queued main-looper work so the dialog fragment is attached before it is looked
		// up by its tag.
		idle();
		ReportItDialog report = (ReportItDialog) screen.getChildFragmentManager().findFragmentByTag("_REPORTIT");
		ListView items = report.getView().findViewById(R.id.lvList);
		report.getView().findViewById(R.id.btnOK).performClick();
		// OK is pressed before any field is filled, so the refusal toast must come first.
		assertEquals("Please complete all mandatory fields", ShadowToast.getTextOfLatestToast());

		shadowOf(items).performItemClick(row(items, "Describe the problem"));
		idle();
		TextInputDialog text = (TextInputDialog) report.getChildFragmentManager().findFragmentByTag("_TEXTINPUT");
		((EditText) text.getView().findViewById(R.id.etText)).setText("Deep pothole by the post box");
		text.getView().findViewById(R.id.btnOK).performClick();
		shadowOf(items).performItemClick(row(items, "Where is it?"));
		idle();
		PostcodeDialog postcode = (PostcodeDialog) report.getChildFragmentManager().findFragmentByTag("_POSTCODE");
		((EditText) postcode.getView().findViewById(R.id.etSearch)).setText("AB1 2DE");
		postcode.getView().findViewById(R.id.ibSearch).performClick();
		ListView addresses = postcode.getView().findViewById(R.id.lvList);
		// The postcode search answers asynchronously; exactly one address must come back for this
		// postcode.
		waitFor(() -> addresses.getAdapter().getCount() == 1);
		shadowOf(addresses).performItemClick(0);
		idle();
		report.getView().findViewById(R.id.btnOK).performClick();
		waitFor(() -> report.getView().findViewById(R.id.llThanks).getVisibility() == View.VISIBLE);
		// The backend keeps each call's changes in its in-memory data, so the person's reports
		// element shows what the app sent, and the whole XML serves as the failure message.
		String sent = BackendServer.person("personId", app.personId).element("reports").asXML();
		assertTrue(sent, sent.contains("<text>Deep pothole by the post box</text>")
				&& sent.contains("<propertyId>100010010</propertyId>")
				&& sent.contains("<latitude>52.989</latitude><longitude>-2.2655</longitude>"));

		report.getView().findViewById(R.id.btnDone).performClick();
		// Lets the Done dismissal settle before the main list is clicked again.
		idle();
		shadowOf(entries).performItemClick(row(entries, "Street lighting fault"));
		idle();
		Browser browser = find(holder.getSupportFragmentManager(), Browser.class);
		// A link entry opens the Browser with a URL under the backend's web path.
		assertTrue(browser.getArguments().getString("url").endsWith("/campusm/web/lighting"));
	}
}
