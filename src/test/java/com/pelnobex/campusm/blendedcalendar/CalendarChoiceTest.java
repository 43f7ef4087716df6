package com.pelnobex.campusm.blendedcalendar;

import static com.pelnobex.campusm.util.timetable.CalendarTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.timetable.CalendarTestSupport;
import com.pelnobex.campusm.util.timetable.main.TTMain;
import com.pelnobex.campusm.util.timetable.main.TTStateManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;
import kotlin.Unit;

/**
 * Choosing which calendars the week agenda shows: the person's calendar views from the server,
 * all shown at first, then one taken off in the select sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarChoiceTest {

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
    public void chooseCalendarsInTheSelectSheet() {
        cmApp app = CalendarTestSupport.signIn("10", "ann.student@example.org", "ann-pass-1", "ann", "ann-uni-1", "TIMETABLE", "EXAMS");
        FragmentHolder activity = CalendarTestSupport.showMainScreen();

        AtomicBoolean fetched = new AtomicBoolean();
        TTMain.INSTANCE.checkAndRefreshCalendarViews(app, response -> {
            fetched.set(true);
            return Unit.INSTANCE;
        });
        waitFor(fetched::get);
        assertEquals(Arrays.asList("TIMETABLE", "EXAMS"), new ArrayList<>(TTStateManager.INSTANCE.getCalendarTypes()));
        assertEquals(new HashSet<>(Arrays.asList("TIMETABLE", "EXAMS")), new HashSet<>(TTStateManager.INSTANCE.getSelectedCalTypes()));

        CombiCalendarSelectSheet sheet = CombiCalendarSelectSheet.newInstance(activity, Calendar.getInstance());
        sheet.show();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = sheet.findViewById(R.id.rvItems);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 720, 1280);
        rows.getChildAt(1).performClick();
        sheet.findViewById(R.id.btnDone).performClick();

        assertEquals(Collections.singletonList("TIMETABLE"), TTStateManager.INSTANCE.getSelectedCalTypes());
        assertEquals("[\"TIMETABLE\"]", PreferenceManager.getDefaultSharedPreferences(app).getString("10:_combiSelectedCalendars", null));
    }
}
