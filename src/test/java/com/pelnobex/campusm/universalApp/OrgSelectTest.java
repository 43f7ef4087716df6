package com.pelnobex.campusm.universalApp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

/** Job 14: a universal app lists the organisations, the user finds and chooses one, and the start goes on to its profiles. */
@RunWith(RobolectricTestRunner.class)
public class OrgSelectTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void organisationIsFoundByNameAndChosen() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        app.defaults.setProperty("universalApp", "Y");
        // What Picasso's own provider does at start (its manifest entry is not in the app's manifest).
        com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(app).build());
        Robolectric.buildActivity(Main.class).setup();

        MasterAppWelcomeActivity welcome = SignInTestSupport.launch(MasterAppWelcomeActivity.class, SignInTestSupport.awaitStarted(MasterAppWelcomeActivity.class));
        // The incomplete organisation is left out.
        assertEquals(2, UniversalAppMinionsManager.INSTANCE.getMinionOrgs().size());
        ((Button) welcome.findViewById(android.R.id.button1)).performClick();
        OrgSelectActivity select = SignInTestSupport.launch(OrgSelectActivity.class, SignInTestSupport.awaitStarted(OrgSelectActivity.class));
        ((EditText) select.findViewById(android.R.id.edit)).setText("north");
        RecyclerView list = select.findViewById(android.R.id.list);
        SignInTestSupport.await("the match", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();

        // The start goes on with the chosen organisation: its server lists the profiles under its name.
        Robolectric.buildActivity(Main.class, SignInTestSupport.awaitStarted(Main.class)).setup();
        SelectProfileGroup groups = SignInTestSupport.launch(SelectProfileGroup.class, SignInTestSupport.awaitStarted(SelectProfileGroup.class));
        assertEquals("Northfield College", ((TextView) groups.findViewById(R.id.universityname)).getText().toString());
    }
}