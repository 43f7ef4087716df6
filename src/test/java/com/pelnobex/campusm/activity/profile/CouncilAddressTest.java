package com.pelnobex.campusm.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.startup.TutorialPage;
import com.pelnobex.councilm.activity.StartupFlowContainer;
import com.pelnobex.councilm.object.CouncilAddress;

import java.util.HashMap;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job 9: the council's address profile (no address, and a resident's address) and the council startup flows. */
@RunWith(RobolectricTestRunner.class)
public class CouncilAddressTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    private GetLocalInformation open(cmApp app) throws Exception {
        SignInTestSupport.chooseGroup(2);
        return SignInTestSupport.launch(GetLocalInformation.class, SignInTestSupport.awaitStarted(GetLocalInformation.class));
    }

    @Test
    public void noAddressGivesNonResidentProfile() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        open(app).findViewById(R.id.btnStepNo).performClick();
        SignInTestSupport.passTutorial();
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("31", app.profileId);
    }

    @Test
    public void residentAnswersStartupFlowsAndAlertsAreSetUp() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        GetLocalInformation local = open(app);
        // The postcode dialog's choice, as it hands it back.
        HashMap<String, Object> roles = new HashMap<>();
        roles.put("roleName", "RESIDENT");
        CouncilAddress address = new CouncilAddress("100010001", "1 Mill Lane, Ashbury, AB1 2DB", "Residential", "AB1 2DB", 0d, 0d, 0, roles);
        GetLocalInformation.applyAddressRoles(local, address, "AB1 2DB");

        TutorialPage tutorial = SignInTestSupport.launch(TutorialPage.class, SignInTestSupport.awaitStarted(TutorialPage.class));
        tutorial.onBackPressed();
        StartupFlowContainer flows = SignInTestSupport.launch(StartupFlowContainer.class, SignInTestSupport.awaitStarted(StartupFlowContainer.class));
        for (int page = 0; page < 4; page++) {
            int current = page;
            SignInTestSupport.await("flow page " + page, () -> page(flows, current) != null);
            page(flows, current).findViewById(R.id.btnStepNo).performClick();
        }
        SignInTestSupport.awaitStarted(FragmentHolder.class);
        assertEquals("30", app.profileId);
        Element record = BackendServer.person("personId", app.personId).element("councilAlerts");
        assertNotNull(record);
        assertEquals("AB1 2DB", BackendServer.text(record, "postcode"));
    }

    private static View page(StartupFlowContainer flows, int index) {
        androidx.viewpager.widget.ViewPager pager = flows.findViewById(R.id.viewpager);
        if (pager.getCurrentItem() != index) {
            return null;
        }
        // FragmentPagerAdapter's tag for the page's fragment
        Fragment f = flows.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
        return f == null || !f.isResumed() ? null : f.getView();
    }
}
