/*
 * Exercises the calendar tile (CalendarSelect) after a university sign-in: the calendar list
 * loaded from the backend, the connection error when the backend is down, and the password prompt
 * when the backend refuses the stored password. Each test signs in and opens the tile through
 * CalendarTestSupport, then polls with its waitFor because the list loads in the background. shown
 * turns the listed CalendarRootPageData entries into their descriptions in list order for
 * comparison.
 */
package com.pelnobex.campusm.fragment;

import static com.pelnobex.campusm.util.timetable.CalendarTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.timetable.CalendarTestSupport;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;

/**
 * The calendar tile of a profile that shows the blended view, after a university sign-in: the
 * calendar list (CalendarSelect) with the user's calendar views from the server and the blended
 * view entry, which opens the week agenda; when the server refuses the password, the prompt's OK
 * loads the list again with the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSelectTest {

    /**
     * Shared cleanup lives in CalendarTestSupport so every calendar test resets the same way.
     */
    @After
    public void tearDown() throws Exception {
        CalendarTestSupport.tearDown();
    }

    private static ArrayList<String> shown(CalendarSelect select) {
        ArrayList<String> shown = new ArrayList<>();
        for (Object calendar : select.calendars) {
            shown.add(((CalendarRootPageData) calendar).getDesc());
        }
        return shown;
    }

    @Test
    public void calendarListFromTheServerOpensTheBlendedView() throws Exception {
        FragmentHolder activity = CalendarTestSupport.signIn("bob", "bob-uni-1");
        CalendarSelect select = CalendarTestSupport.openTile(activity, "Teaching timetable", "1");

        // Three entries: the two calendar views the backend returns for the account, then the
        // blended view entry added after them.
        waitFor(() -> select.calendars.size() == 3);
        // The expected blended label goes through getDatabaseString just as the screen's label
        // does, so the comparison matches the displayed text.
        assertEquals(Arrays.asList("My timetable", "Teaching", DataHelper.getDatabaseString(activity.getString(R.string.lp_blendedView))), shown(select));

        // Index 2 is the last entry, the blended view.
        select.listView.performItemClick(null, 2, 2);
        // The blended entry's screen is found by its fragment tag "47"; the wait covers the posted
        // transaction.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("47") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("47"));
    }

    @Test
    public void backendOutOfReachShowsTheConnectionError() throws Exception {
        FragmentHolder activity = CalendarTestSupport.signIn("bob", "bob-uni-1");
        // Stopping the backend after the sign-in makes only the tile's own load fail.
        BackendServer.stop();
        CalendarTestSupport.openTile(activity, "Teaching timetable", "1");
        String error = DataHelper.getDatabaseString(activity.getString(R.string.lp_connectionError));
        // Polls until the newest toast is the connection error text, since the failure is reported
        // from a background load.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedPasswordIsAskedForAndTheListLoadsAfterOk() throws Exception {
        FragmentHolder activity = CalendarTestSupport.signIn("bob", "bob-uni-1");
        // the university password was changed elsewhere since the sign-in
        for (Element account : BackendServer.data().element("directory").elements("account")) {
            if ("bob".equals(account.elementText("username"))) {
                account.element("password").setText("bob-uni-2");
            }
        }
        CalendarSelect select = CalendarTestSupport.openTile(activity, "Teaching timetable", "1");

        // The prompt appears only after the refused request returns, so the test waits until a
        // dialog is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.password)).setText("bob-uni-2");
        // OK retries the load with the password typed into the prompt.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> select.calendars.size() == 3);
        // The second entry is the backend's "Teaching" view, showing the retried load reached the
        // server.
        assertEquals("Teaching", shown(select).get(1));
    }
}
