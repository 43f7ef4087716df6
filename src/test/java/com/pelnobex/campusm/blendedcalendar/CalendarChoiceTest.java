/*
 * Signs in a university user, opens the Timetable tile's week agenda and waits until the server's
 * two calendar types have loaded with no fetch running. It then opens the agenda's select sheet,
 * taps one row and presses Done. The checks are that all types start selected and exactly one of
 * them is left afterwards.
 */
package com.pelnobex.campusm.blendedcalendar;

import static com.pelnobex.campusm.util.timetable.CalendarTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.timetable.CalendarTestSupport;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Choosing which calendars the week agenda shows: the user's calendar views from the server, all
 * shown at first, then one taken off in the agenda's select sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarChoiceTest {

    @After
    public void tearDown() throws Exception {
        CalendarTestSupport.tearDown();
    }

    @Test
    public void chooseCalendarsInTheSelectSheet() throws Exception {
        FragmentHolder home = CalendarTestSupport.signIn("ann", "ann-uni-1");
        CombiCalendarFragment agenda = CalendarTestSupport.openTile(home, "Timetable", "47");
        // A free permit on fetchSemaphore means no agenda fetch is holding it, so the sheet is
        // opened on settled state rather than during the first fetch.
        waitFor(() -> TTStateManager.INSTANCE.getCalendarTypes().size() == 2 && agenda.fetchSemaphore.availablePermits() == 1);
        // Equal counts are how the test checks that every calendar type starts out selected.
        assertEquals(TTStateManager.INSTANCE.getCalendarTypes().size(), TTStateManager.INSTANCE.getSelectedCalTypes().size());

        agenda.getView().findViewById(R.id.llCalendarSelect).performClick();
        CombiCalendarSelectSheet sheet = (CombiCalendarSelectSheet) ShadowDialog.getLatestDialog();
        RecyclerView rows = sheet.findViewById(R.id.rvItems);
        // Measuring and laying out the RecyclerView by hand makes it create row views; otherwise
        // getChildAt(1) has no child to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 720, 1280);
        // Tapping the second row and then Done takes that calendar off the selection, leaving two
        // types minus one.
        rows.getChildAt(1).performClick();
        sheet.findViewById(R.id.btnDone).performClick();

        assertEquals(1, TTStateManager.INSTANCE.getSelectedCalTypes().size());
        // The one type still selected must be one of the server's calendar types.
        assertTrue(TTStateManager.INSTANCE.getCalendarTypes().contains(TTStateManager.INSTANCE.getSelectedCalTypes().get(0)));
    }
}
