package com.pelnobex.campusm.fragment.beacons;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.util.TestDatabase;
import com.pelnobex.campusm.util.timetable.main.TTMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.robolectric.RuntimeEnvironment;

/**
 * What the beacon attendance tests share: the backend stand-in, a phone with Bluetooth LE on that
 * allowed location and Bluetooth before, Ann signed in from the launcher with her university
 * account (the downloads the sign-in starts run as the job scheduler would), the register reached
 * from the home tile, and the beacons of the stand-in's rooms.
 */
public final class BeaconAttendanceSetup {

    /**
     * Both beacons share this UUID and "100". Only the third argument ("1" or "2") tells them
     * apart.
     */
    public static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    /** The beacon of Lecture Theatre 1, where Ann's Chemistry lecture is running. */
    public static final Beacon LECTURE_THEATRE = new Beacon(UUID, "100", "1", 1.5, -60);
    /** The beacon of Seminar Room 2, where a class not on Ann's timetable is running. */
    public static final Beacon SEMINAR_ROOM = new Beacon(UUID, "100", "2", 2.0, -70);

    /** Ann from the launcher on her phone; returns the home screen once the sign-in's downloads have run. */
    public static FragmentHolder signIn() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        // a new install: no timetable kept from an earlier run (its state lives in statics)
        TTMain.INSTANCE.clearData(app);
        // These permissions are granted before sign-in, so the app finds them already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The phone must report Bluetooth LE support and an enabled adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        FragmentHolder home = SignInTestSupport.signInFromLauncher("ann", "ann-uni-1");
        // The downloads queued by sign-in run now, so the timetable is in place before any
        // register is opened.
        SignInTestSupport.runScheduledJobs();
        return home;
    }

    /**
     * Stops the stand-in and forgets what stays in statics from one test's app to the next: the
     * beacon library's manager (one per process, with the notifiers of the tests before), the
     * timetable and the app's database helper.
     */
    public static void tearDown() throws Exception {
        cmApp app = (cmApp) RuntimeEnvironment.getApplication();
        TTMain.INSTANCE.clearData(app);
        backend.BackendServer.stop();
        // This clears the beacon library's private static "instance" through reflection. If the
        // field is renamed, getDeclaredField throws NoSuchFieldException and teardown fails.
        java.lang.reflect.Field instance = BeaconManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // currentLocation is static on cmApp, so it would otherwise outlive the test.
        cmApp.currentLocation = null;
        TestDatabase.forget();
    }

    /** The attendance tile (AM) tapped: on the first visit its welcome page, passed with Next; the register. */
    public static BeaconRegisterFragment openRegister(FragmentHolder home) {
        SignInTestSupport.tapTile(home, "Class check-in");
        // The welcome page appears only on the first visit. Both paths end on the register.
        if (top(home) instanceof BeaconWelcomeFragment) {
            top(home).getView().findViewById(R.id.llNext).performClick();
            idle();
        }
        // This cast fails if anything other than the register ends up on top.
        return (BeaconRegisterFragment) top(home);
    }

    /** The phone's network: with internet (validated) or without. */
    public static void online(cmApp app, boolean online) {
        SignInTestSupport.setOnline(app, online);
    }

    /** The row of the register with this "priority title-or-room", clicked. */
    public static void tapRow(BeaconRegisterFragment register, String row) {
        // The whole "priority title" string has to match. If nothing matches, the error lists the
        // rows that are present.
        int position = rows(register).indexOf(row);
        if (position < 0) {
            throw new AssertionError(row + " not in " + rows(register));
        }
        ListView list = register.getView().findViewById(R.id.lvList);
        // With a null view the click goes only through the list's item-click listener. The
        // position is passed as both position and id.
        list.performItemClick(null, position, position);
        idle();
    }

    /** The stand-in's record of the person's check-ins and check-outs, as "eventRef status locationRef typeOfCheckIn". */
    public static List<String> serverCheckIns() {
        List<String> found = new ArrayList<>();
        // Records come back in document order, so index 1 is the second check-in or check-out
        // sent.
        for (org.dom4j.Element c : backend.BackendServer.data().element("attendance").element("checkIns").elements("checkIn")) {
            found.add(c.elementText("eventRef") + " " + c.elementText("status") + " " + c.elementText("locationRef") + " " + c.elementText("typeOfCheckIn"));
        }
        return found;
    }

    /** The register's rows as "priority title-or-room". */
    public static List<String> rows(BeaconRegisterFragment register) {
        List<String> rows = new ArrayList<>();
        for (Object o : new ArrayList<Object>(register.listItems)) {
            RegisterEntry entry = (RegisterEntry) o;
            // When the title is empty the row shows the name instead.
            rows.add(entry.getPriority() + " " + (entry.getTitle().isEmpty() ? entry.getName() : entry.getTitle()));
        }
        return rows;
    }

    /** The register, from the attendance tile, once it lists the class at the lecture theatre's beacon. */
    public static BeaconRegisterFragment registerAtLectureTheatre(cmApp app, FragmentHolder holder) throws InterruptedException {
        BeaconRegisterFragment register = openRegister(holder);
        // The beacon is delivered again on every try, not once, so the row appears on whichever
        // pass the register picks it up.
        waitFor(() -> {
            inRange(app, LECTURE_THEATRE);
            return rows(register).contains("0 Chemistry 101 lecture");
        });
        return register;
    }

    /** Ann checks in to her class from its details page (id 39) and is back on the register. */
    public static void checkInToTheLecture(FragmentHolder holder, BeaconRegisterFragment register) throws InterruptedException {
        tapRow(register, "0 Chemistry 101 lecture");
        top(holder).getView().findViewById(R.id.btnCheckIn).performClick();
        // This is an identity check: it waits for the same register instance to be back on top.
        waitFor(() -> top(holder) == register);
    }

    /** One scan with these beacons in range, as the beacon library reports it. */
    public static void inRange(cmApp app, Beacon... beacons) {
        BeaconManager.getInstanceForApplication(app).deliverBeacons(new ArrayList<>(Arrays.asList(beacons)));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets the app's threads work) until the condition holds, for up to 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 tries with a 100 ms sleep each give at most 20 s, plus the time idle itself takes.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // idle only runs the main looper. The sleep gives the app's background threads time to
            // make progress.
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * This returns the last visible fragment in the manager's list, or null when none is visible.
     */
    public static Fragment top(FragmentHolder holder) {
        List<Fragment> fragments = holder.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

}
