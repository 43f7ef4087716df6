/*
 * Drives the alerts list and detail after a sign-in, checking each step against both the local
 * database (app.dh) and the backend's copy of the alert. Server-side effects arrive
 * asynchronously, so the test polls with NewsFixture.waitFor rather than asserting at once. After
 * each test the backend is stopped and the test database forgotten.
 */
package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.pelnobex.campusm.object.Alert;
import com.pelnobex.campusm.startup.SignInTestSupport;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import backend.BackendServer;

/**
 * After a sign-in, the home screen's Alerts link lists the alerts the server holds for Ann;
 * opening one marks it read (here and on the server); deleting from the list and from the detail
 * removes them on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void listOpenAndDeleteAlerts() throws Exception {
        SignInTestSupport.appOnBackend();
        NewsFixture f = new NewsFixture();
        f.holder = SignInTestSupport.signInFromLauncher("ann", "ann-uni-1");
        // The sign-in fetches alerts in the background; the list is only opened once all three are
        // stored locally.
        NewsFixture.waitFor(() -> f.app.dh.getAlerts(null).size() == 3);

        Alerts alerts = (Alerts) SignInTestSupport.tapHomeLink(f.holder, "Alerts");
        assertEquals(3, alerts.listView.getCount());

        // Keeps the index of the last unread alert; the fixture data must hold at least one, or
        // unread stays -1 and the get below fails.
        int unread = -1;
        for (int i = 0; i < alerts.alerts.size(); i++) {
            if (!((Alert) alerts.alerts.get(i)).isRead()) {
                unread = i;
            }
        }
        Alert opened = (Alert) alerts.alerts.get(unread);
        // Position and id are both the row index, so one click selects the chosen alert.
        alerts.listView.performItemClick(null, unread, unread);
        AlertsDetail detail = (AlertsDetail) f.top();
        assertEquals(opened.getCode(), detail.alert.getCode());
        // The local read flag is set at once, while the server's "read" element only becomes "Y"
        // after a later call.
        assertTrue(f.app.dh.getAlert(opened.getCode()).isRead());
        NewsFixture.waitFor(() -> "Y".equals(NewsFixture.serverAlert(opened.getCode()).elementText("read")));

        // Back to the list fetches the alerts once, then the alert is opened again
        int fetches = BackendServer.calls("alerts");
        f.holder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        NewsFixture.waitFor(() -> BackendServer.calls("alerts") > fetches);
        Thread.sleep(1000);
        NewsFixture.idle();
        assertEquals(fetches + 1, BackendServer.calls("alerts"));
        // Back shows the same Alerts instance, not a new one.
        assertEquals(alerts, f.top());
        alerts.listView.performItemClick(null, unread, unread);
        detail = (AlertsDetail) f.top();
        assertEquals(opened.getCode(), detail.alert.getCode());

        detail.deleteAlert();
        NewsFixture.waitFor(() -> NewsFixture.serverAlert(opened.getCode()) == null);
        NewsFixture.waitFor(() -> f.app.dh.getAlert(opened.getCode()) == null);

        // Deleting from the detail closes it, leaving the list on top.
        alerts = (Alerts) f.top();
        ArrayList<Alert> rest = new ArrayList<Alert>(f.app.dh.getAlerts(null));
        assertTrue(Alerts.deleteAlerts(alerts, rest));
        // After one of three is deleted, exactly two remain, so indexes 0 and 1 cover them all.
        NewsFixture.waitFor(() -> NewsFixture.serverAlert(rest.get(0).getCode()) == null
                && NewsFixture.serverAlert(rest.get(1).getCode()) == null);
        NewsFixture.waitFor(() -> f.app.dh.getAlerts(null).isEmpty());
    }
}
