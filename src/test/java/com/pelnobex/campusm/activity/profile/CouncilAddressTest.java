/*
 * Picks the council group, declines to give an address on the local-information screen, and checks
 * which profile id the app is given. BackendServer is stopped after the test.
 */
package com.pelnobex.campusm.activity.profile;

import static org.junit.Assert.assertEquals;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The council's address profile without an address (a resident's address step is councilm's PostcodeDialogTest). */
@RunWith(RobolectricTestRunner.class)
public class CouncilAddressTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Chooses the group at index 2 and builds the address screen from the intent that started it.
     */
    private GetLocalInformation open(cmApp app) throws Exception {
        SignInTestSupport.chooseGroup(2);
        return SignInTestSupport.launch(GetLocalInformation.class, SignInTestSupport.awaitStarted(GetLocalInformation.class));
    }

    @Test
    public void noAddressGivesNonResidentProfile() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        // The "no" step skips the address, so no resident lookup is made.
        open(app).findViewById(R.id.btnStepNo).performClick();
        SignInTestSupport.passTutorial();
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("31", app.profileId);
    }
}
