package com.pelnobex.campusm.blendedcalendar;

import static com.pelnobex.campusm.util.timetable.CalendarTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.blendedcalendar.combicalendarviewmodels.EventItem;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.timetable.CalendarTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The week agenda opened from the timetable tile after a university sign-in: the user's events of
 * the shown week fetched with the sign-in's credentials and listed by day; another week chosen in
 * the date picker is fetched and listed; an event's details, and adding it to the device calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekAgendaTest {

    @After
    public void tearDown() throws Exception {
        CalendarTestSupport.tearDown();
    }

    /** The titles of the events the agenda lists for its shown week. */
    static ArrayList<String> listed(CombiCalendarFragment agenda) {
        ArrayList<String> titles = new ArrayList<>();
        // The shown week's fragment may not exist yet, which gives an empty list.
        CombiCalendarListFragment week = agenda.listFragments[1];
        if (week != null) {
            for (Object row : week.listItems) {
                if (row instanceof EventItem) {
                    titles.add(((EventItem) row).getTitle());
                }
            }
        }
        return titles;
    }

    /** The list's row showing the event of this title, scrolled into view; null until laid out. */
    private static View row(CombiCalendarFragment agenda, String eventTitle) {
        CombiCalendarListFragment week = agenda.listFragments[1];
        RecyclerView rows = week.getView().findViewById(R.id.rvItems);
        for (int i = 0; i < week.listItems.size(); i++) {
            Object item = week.listItems.get(i);
            if (item instanceof EventItem && eventTitle.equals(((EventItem) item).getTitle())) {
                // The row's view exists only once the list lays it out after the scroll, so
                // callers poll until this returns non-null.
                rows.scrollToPosition(i);
            }
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tvTitle);
            // getText returns a CharSequence, which may be styled, so contentEquals rather than
            // equals.
            if (title != null && eventTitle.contentEquals(title.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void weekAgendaListsTheShownWeekAndFetchesAnotherWeek() throws Exception {
        FragmentHolder home = CalendarTestSupport.signIn("ann", "ann-uni-1");
        CombiCalendarFragment agenda = CalendarTestSupport.openTile(home, "Timetable", "47");

        waitFor(() -> listed(agenda).contains("Chemistry 101 lecture"));

        // the week of a date two months on, chosen in the date picker (once the first fetch has
        // ended), is fetched and listed
        waitFor(() -> agenda.fetchSemaphore.availablePermits() == 1);
        agenda.getView().findViewById(R.id.llDateSelect).performClick();
        Calendar later = Calendar.getInstance();
        // 87840 minutes is 61 days, so the chosen date is about two months on and in another week.
        later.add(Calendar.MINUTE, 87840);
        DatePickerDialog picker = agenda.datePickerDialog;
        // Calendar.MONTH counts from 0, as the date picker does, so it is passed unchanged.
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> listed(agenda).contains("Geology field trip"));
    }

    @Test
    public void eventDetailsAndAddToCalendar() throws Exception {
        FragmentHolder activity = CalendarTestSupport.signIn("ann", "ann-uni-1");
        CombiCalendarFragment agenda = CalendarTestSupport.openTile(activity, "Timetable", "47");
        waitFor(() -> listed(agenda).contains("Chemistry 101 lecture"));

        // scroll to the event's row in the list and tap it
        waitFor(() -> row(agenda, "Chemistry 101 lecture") != null);
        row(agenda, "Chemistry 101 lecture").performClick();
        // The details screen is added after the click is handled, so it is waited for.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("48") != null);
        CombiCalendarDetailsFragment details = (CombiCalendarDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("48");
        // The description arrives after the details screen shows, so it is polled.
        waitFor(() -> details.descriptionView.getText().toString().contains("Reactions and rates"));
        assertEquals("Chemistry 101 lecture", ((TextView) details.getView().findViewById(R.id.tvTitle)).getText().toString());

        // the last row adds the event to the device calendar
        RecyclerView detailRows = details.getView().findViewById(R.id.rvItems);
        // The add-to-calendar row is last; it has no view holder until scrolled into view and laid
        // out.
        int last = detailRows.getAdapter().getItemCount() - 1;
        detailRows.scrollToPosition(last);
        waitFor(() -> detailRows.findViewHolderForAdapterPosition(last) != null);
        detailRows.findViewHolderForAdapterPosition(last).itemView.performClick();
        Intent insert = null;
        // All started activities are drained; the last ACTION_INSERT is kept.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
            if (Intent.ACTION_INSERT.equals(started.getAction())) {
                insert = started;
            }
        }
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Chemistry 101 lecture", insert.getStringExtra(CalendarContract.Events.TITLE));
    }
}
