/*
 * Signs in with a university account whose roles match two profiles of group 0, so the profile
 * chooser appears. The test picks the second entry and checks the profile and email the app ends
 * up with. BackendServer is stopped after the test.
 */
package com.pelnobex.campusm.activity.profile;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** An account whose roles match several profiles of its group chooses one. */
@RunWith(RobolectricTestRunner.class)
public class AvailableProfileTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void accountWithTwoMatchingProfilesChoosesStaff() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.chooseSignInGroup(0);
        SetupUniversityCredentials login = SignInTestSupport.launch(SetupUniversityCredentials.class,
                SignInTestSupport.awaitStarted(SetupUniversityCredentials.class));
        ((EditText) login.findViewById(R.id.email)).setText("dan");
        ((EditText) login.findViewById(R.id.password)).setText("dan-uni-1");
        login.findViewById(R.id.login).performClick();

        AvailableProfile chooser = SignInTestSupport.launch(AvailableProfile.class, SignInTestSupport.awaitStarted(AvailableProfile.class));
        LinearLayout list = chooser.findViewById(R.id.availableprofile_list);
        // Exactly two entries show that both matching profiles, and no others, are offered.
        assertEquals(2, list.getChildCount());
        // The second entry, at index 1, is the one expected to give profile "11".
        list.getChildAt(1).performClick();

        SignInTestSupport.passTutorial();
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("11", app.profileId);
        assertEquals("dan.demonstrator@example.org", app.email);
    }
}
