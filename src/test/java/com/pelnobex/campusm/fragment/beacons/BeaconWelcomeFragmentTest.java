/*
 * Checks that the attendance tile shows the welcome page on its first visit, and that Next opens
 * the register. After Back, a second tap must open the register straight away. The register's
 * battery menu item must open the battery page, whose button starts the system's battery usage
 * screen.
 */
package com.pelnobex.campusm.fragment.beacons;

import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.idle;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.signIn;
import static com.pelnobex.campusm.fragment.beacons.BeaconAttendanceSetup.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.PopupMenu;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.keele.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first visit to the attendance tile shows the welcome page, whose Next opens the
 * register, and a later visit opens the register straight away;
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
        FragmentHolder holder = signIn();
        SignInTestSupport.tapTile(holder, "Class check-in");
        // On a new sign-in the tile opens the welcome page first.
        assertEquals(BeaconWelcomeFragment.class, top(holder).getClass());

        top(holder).getView().findViewById(R.id.llNext).performClick();
        idle();
        assertEquals(BeaconRegisterFragment.class, top(holder).getClass());
        // Back leaves the register so the tile can be tapped again from home.
        holder.onBackPressed();
        idle();
        SignInTestSupport.tapTile(holder, "Class check-in");
        // The cast fails if the welcome page came back on the second visit.
        BeaconRegisterFragment register = (BeaconRegisterFragment) top(holder);

        // A PopupMenu is used only to get an empty Menu for the register's options menu to be
        // inflated into.
        Menu menu = new PopupMenu(holder, register.getView()).getMenu();
        register.onCreateOptionsMenu(menu, holder.getMenuInflater());
        // Runs the batteryInfo item as if chosen, which should put the battery page on top.
        menu.performIdentifierAction(R.id.batteryInfo, 0);
        idle();
        BatteryInfoFragment battery = (BatteryInfoFragment) top(holder);
        battery.getView().findViewById(R.id.btnBattery).performClick();

        // The button must start an activity with the system's battery usage action.
        assertEquals("android.intent.action.POWER_USAGE_SUMMARY", shadowOf(holder).getNextStartedActivity().getAction());
    }
}
