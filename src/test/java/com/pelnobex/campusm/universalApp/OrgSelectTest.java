package com.pelnobex.campusm.universalApp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.activity.profile.SelectProfileGroup;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.Main;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A universal app lists the organisations, the user finds and chooses one, and the start goes on to its profiles. */
@RunWith(RobolectricTestRunner.class)
public class OrgSelectTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void organisationIsFoundByNameAndChosen() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        // "north" must match exactly one organisation, or the helper times out.
        SignInTestSupport.chooseOrganisation(app, "north");
        // The incomplete organisation is left out; the search found one.
        assertEquals(2, UniversalAppMinionsManager.INSTANCE.getMinionOrgs().size());

        // The start goes on with the chosen organisation: its server lists the profiles under its name.
        Robolectric.buildActivity(Main.class, SignInTestSupport.awaitStarted(Main.class)).setup();
        SelectProfileGroup groups = SignInTestSupport.launch(SelectProfileGroup.class, SignInTestSupport.awaitStarted(SelectProfileGroup.class));
        // The name comes from the chosen organisation's server, so it shows that the start went on
        // with that organisation.
        assertEquals("Northfield College", ((TextView) groups.findViewById(R.id.universityname)).getText().toString());
    }
}
