package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnobex.campusm.object.ActionBroker;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Job 2: menu items (by menuRefCode) and campusm:// verbs reach their screens through
 * ActionBroker and FragmentHolder.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void menuItemsAndVerbsOpenTheirScreens() throws Exception {
        HomeFixture f = new HomeFixture();
        f.signIn();
        ActionBroker broker = new ActionBroker(f.holder);

        f.holder.performAction(broker.doMenuItem(broker.findMenuIndexFromMCode("101"), -1));
        assertTrue(f.top() instanceof News);
        f.holder.performAction(broker.doMenuItem(broker.findMenuIndexFromMCode("104"), -1));
        assertTrue(f.top() instanceof Directory);
        f.holder.performAction(broker.parseUrlAction("campusm://menu?menucode=102"));
        assertTrue(f.top() instanceof Alerts);

        f.holder.performAction(broker.parseUrlAction("campusm://search"));
        assertTrue(f.top() instanceof Search);

        NewsFixture.waitFor(() -> f.app.dh.getAlert("AL1") != null);
        f.holder.performAction(broker.parseUrlAction("campusm://alerts?selectCode=AL1"));
        assertEquals("AL1", ((AlertsDetail) f.top()).alert.getCode());

        f.holder.performAction(broker.parseUrlAction("campusm://home"));
        assertEquals(0, f.holder.getSupportFragmentManager().getBackStackEntryCount());
    }
}
