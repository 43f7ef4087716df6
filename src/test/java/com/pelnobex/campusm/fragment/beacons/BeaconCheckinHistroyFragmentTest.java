package com.pelnobex.campusm.fragment.beacons;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.checkInToTheLecture;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.registerAtLectureTheatre;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signIn;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.AttendanceCheckin;
import com.pelnobex.campusm.object.AttendanceCheckinRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After checking in, the checked-in card's history button opens the check-in history,
 * which fetches Ann's check-ins of the week from the server and keeps them for its list; the list
 * shows today's class, also on a phone whose week starts on today (a US phone on a Sunday).
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconCheckinHistroyFragmentTest {

    /**
     * These are saved when the test is created and restored in tearDown, because weekStartsToday
     * changes both for the whole JVM.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    /**
     * Ann's phone: its week starts on the day it is (as a US phone's on a Sunday). The app reads the
     * JVM's clock, which Robolectric doesn't set, so the week's first day is set to today's instead
     * (the locale's first-day-of-week setting), in a zone where it is not Monday (no week's first
     * day comes before a Monday); returns today's date as the list shows it.
     */
    private static String weekStartsToday() {
        // GMT-12 and GMT+14 are 26 hours apart, so they are never on the same day. When it is
        // Monday in GMT-12, it is Tuesday or Wednesday in GMT+14.
        TimeZone zone = TimeZone.getTimeZone("GMT-12:00");
        if (Calendar.getInstance(zone).get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            zone = TimeZone.getTimeZone("GMT+14:00");
        }
        TimeZone.setDefault(zone);
        // With Locale.ROOT, "EEE" gives an English short day name such as "Sun". Lowercased, "sun"
        // is the form the "fw" keyword takes.
        String today = new SimpleDateFormat("EEE", Locale.ROOT).format(new Date()).toLowerCase(Locale.ROOT);
        Locale.setDefault(new Locale.Builder().setLocale(Locale.US).setUnicodeLocaleKeyword("fw", today).build());
        // This uses the default zone set above, so the date matches the day chosen as the first of
        // the week.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** The texts of the history list's rows, each scrolled to: the days' dates and their classes. */
    private static List<String> rows(BeaconCheckinHistroyFragment history) throws InterruptedException {
        RecyclerView list = history.getView().findViewById(R.id.rvItems);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int position = i;
            list.scrollToPosition(position);
            // A row's view holder only exists once it has been laid out after scrolling, so each
            // row is waited for.
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            rows.add(((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvTitle)).getText().toString());
        }
        return rows;
    }

    @Test
    public void showsTheCheckInJustMade() throws Exception {
        String today = weekStartsToday();
        FragmentHolder holder = signIn();
        cmApp app = (cmApp) holder.getApplication();
        BeaconRegisterFragment register = registerAtLectureTheatre(app, holder);
        checkInToTheLecture(holder, register);

        // the checked-in card's "check previous check-ins"
        register.getView().findViewById(R.id.btnCheckHis).performClick();
        BeaconAttendanceSetup.idle();
        BeaconCheckinHistroyFragment history = (BeaconCheckinHistroyFragment) top(holder);
        // The history's child fragments only appear after it has loaded.
        waitFor(() -> !history.getChildFragmentManager().getFragments().isEmpty());

        // The history keeps what it fetched in the database. The week has to hold exactly the one
        // check-in made above.
        AttendanceCheckinRef stored = app.dh.getAttendanceRef(app.profileId);
        assertEquals(1, stored.getCheckins().size());
        AttendanceCheckin checkIn = stored.getCheckins().get(0);
        assertEquals("ATT-CHEM101-L1", checkIn.getEventReference());
        // the week's seven days and its classes
        waitFor(() -> history.getView().<RecyclerView>findViewById(R.id.rvItems).getAdapter().getItemCount() > 7);
        List<String> rows = rows(history);
        // Today's date row must be followed directly by the class row.
        assertTrue(rows.toString(), Collections.indexOfSubList(rows, Arrays.asList(today, "Chemistry 101 lecture")) >= 0);
    }
}
