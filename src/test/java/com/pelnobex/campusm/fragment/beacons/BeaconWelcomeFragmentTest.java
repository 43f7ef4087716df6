package com.pelnobex.campusm.fragment.beacons;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.idle;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.openAttendance;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signInAndSync;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.PopupMenu;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: the first visit to the AM menu item shows the welcome page, whose Next opens the register;
 * the register's battery item opens the battery page (id 44), whose button opens the system's
 * battery usage.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconWelcomeFragmentTest {

    @After
    public void tearDown() throws Exception {
        BeaconAttendanceSetup.tearDown();
    }

    @Test
    public void welcomesOnceThenOpensTheRegisterAndItsBatteryPage() throws Exception {
        cmApp app = signInAndSync(true);
        app.hasShowAttendanceWelcomePage = false;
        FragmentHolder holder = openAttendance();
        assertEquals(BeaconWelcomeFragment.class, top(holder).getClass());
        assertTrue(app.hasShowAttendanceWelcomePage);

        top(holder).getView().findViewById(R.id.llNext).performClick();
        idle();
        BeaconRegisterFragment register = (BeaconRegisterFragment) top(holder);

        Menu menu = new PopupMenu(holder, register.getView()).getMenu();
        register.onCreateOptionsMenu(menu, holder.getMenuInflater());
        menu.performIdentifierAction(R.id.batteryInfo, 0);
        idle();
        BatteryInfoFragment battery = (BatteryInfoFragment) top(holder);
        battery.getView().findViewById(R.id.btnBattery).performClick();

        assertEquals("android.intent.action.POWER_USAGE_SUMMARY", shadowOf(holder).getNextStartedActivity().getAction());
    }
}
