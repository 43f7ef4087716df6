package com.pelnobex.campusm.fragment;

import static com.pelnobex.campusm.util.timetable.CalendarTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.calendar.CalendarRootPageData;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.timetable.CalendarTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import backend.BackendServer;

/**
 * The CAL menu item of a profile that shows the blended view: the calendar list (CalendarSelect)
 * with the person's calendar views from the server and the blended view entry, which opens the
 * week agenda.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSelectTest {

    @BeforeClass
    public static void server() throws Exception {
        // on a port of its own, as other test runs may hold the default one
        BackendServer.start(0, "stubs/backend/data.xml");
    }

    @After
    public void closeScreensAndForgetDatabase() throws Exception {
        CalendarTestSupport.closeScreens();
        com.pelnobex.campusm.util.TestDatabase.forget();
    }

    @Test
    public void calendarListFromTheServerOpensTheBlendedView() {
        cmApp app = CalendarTestSupport.signIn("11", "bob.lecturer@example.org", "bob-pass-1", "bob", "bob-uni-1", "TIMETABLE", "TEACHING");
        FragmentHolder activity = CalendarTestSupport.showMainScreen();
        int position = -1;
        for (int i = 0; i < app.menu.size(); i++) {
            if ("CAL".equals(((HashMap) app.menu.get(i)).get("menuRefCode"))) {
                position = i;
            }
        }
        activity.performAction(new ActionBroker(activity).doMenuItem(position, -1));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("1") != null);
        CalendarSelect select = (CalendarSelect) activity.getSupportFragmentManager().findFragmentByTag("1");

        waitFor(() -> select.calendars.size() == 3);
        ArrayList<String> shown = new ArrayList<>();
        for (Object calendar : select.calendars) {
            shown.add(((CalendarRootPageData) calendar).getDesc());
        }
        assertEquals(Arrays.asList("My timetable", "Teaching", DataHelper.getDatabaseString(activity.getString(R.string.lp_blendedView))), shown);

        select.listView.performItemClick(null, 2, 2);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("47") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("47"));
    }
}
