/*
 * Exercises profile switching in two ways. A signed-in member follows home-page switchprofile
 * links, first to an unknown profile, which must fail and leave the profile alone, then to the
 * visitors' profile. A visitor opens the profile groups from settings and signs in to a university
 * group. Each test starts on BackendServer, which is stopped afterwards.
 */
package com.pelnobex.campusm.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.profile.GetLocalInformation;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.Settings;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Switching profile from the home page's link and from settings' profile groups (HomeViewProfileGroups). */
@RunWith(RobolectricTestRunner.class)
public class SwitchProfileTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void memberSwitchesToTheVisitorsProfile() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        FragmentHolder home = SignInTestSupport.memberSignInFromLauncher("fay.member@example.org", "fay-pass-1");
        // The member's profile id is kept so the failed switch can be shown to leave it unchanged.
        String member = app.profileId;

        // A link to a profile none of the groups holds: the error with its OK, and the profile stays.
        SignInTestSupport.pageLink(home, "campusm://switchprofile?profile_id=99");
        assertEquals("Cannot switch profile", SignInTestSupport.awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the OK button's dismissal before the dialog is checked as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(member, app.profileId);

        // The home page's link to the visitors' profile: the home screen comes back at once, and
        // again once the profile is set up and its images are in, the set-up progress at its end.
        SignInTestSupport.pageLink(home, "campusm://switchprofile?profile_id=20");
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        // Each awaitStarted takes one start of the home screen, so both starts must happen for the
        // test to go on.
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.getMax() > 0);
        // A maximum above zero and a progress equal to it show that the set-up ran at least one
        // step and finished.
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals("20", app.profileId);
        // The switch is also saved on the server's person record, not only in the app.
        assertEquals("20", BackendServer.text(BackendServer.person("personId", "1102"), "profileId"));
    }

    @Test
    public void visitorSwitchesToUniversityProfile() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        // Picks the group at index 1 from the launcher, the visitor path this test starts from.
        SignInTestSupport.chooseGroup(1);
        SignInTestSupport.passTutorial();
        FragmentHolder home = SignInTestSupport.launch(FragmentHolder.class, SignInTestSupport.awaitStarted(FragmentHolder.class));
        Settings settings = (Settings) SignInTestSupport.tapHomeLink(home, "Settings");
        settings.getView().findViewById(R.id.llProfileProfile).performClick();
        HomeViewProfileGroups groups = SignInTestSupport.launch(HomeViewProfileGroups.class, SignInTestSupport.awaitStarted(HomeViewProfileGroups.class));
        LinearLayout list = groups.findViewById(R.id.profilelist);
        // A council group never started asks for the address first.
        list.getChildAt(2).performClick();
        // The address screen is only checked as started; the test goes straight on to another
        // group in the same list.
        SignInTestSupport.awaitStarted(GetLocalInformation.class);

        // The group at index 0 asks for university credentials.
        list.getChildAt(0).performClick();
        HomeViewSetupUniversityCredentials login = SignInTestSupport.launch(HomeViewSetupUniversityCredentials.class,
                SignInTestSupport.awaitStarted(HomeViewSetupUniversityCredentials.class));
        ((EditText) login.findViewById(R.id.email)).setText("hal");
        ((EditText) login.findViewById(R.id.password)).setText("hal-uni-1");
        login.findViewById(R.id.login).performClick();

        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("10", app.profileId);
        assertEquals("hal.student@example.org", app.email);
    }
}
