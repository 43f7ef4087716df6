package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelnobex.campusm.keele.R;

import org.dom4j.Element;
import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import backend.BackendServer;

/**
 * Job 7: from the settings hub, the alert subscriptions are read and saved on the server, the
 * distance unit is changed there and here, and the personal details are updated.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void subscriptionsDistanceAndDetails() throws Exception {
        HomeFixture f = new HomeFixture();
        f.signIn();
        f.holder.navigate(11, null);
        Settings settings = (Settings) f.top();

        settings.v.findViewById(R.id.llPersonalAlert).performClick();
        SettingsNotifications notifications = (SettingsNotifications) f.top();
        NewsFixture.waitFor(() -> notifications.adapter.getCount() == 5);
        HashMap sports = null;
        for (int i = 0; i < notifications.adapter.getCount(); i++) {
            Object row = notifications.adapter.getItem(i);
            if (row instanceof NotificationRowFactory && "S2".equals(((NotificationRowFactory) row).profile.get("id"))) {
                sports = ((NotificationRowFactory) row).profile;
            }
        }
        assertEquals("false", sports.get("subscribed"));
        sports.put("subscribed", "true");
        new NotificationsActionBarListener(notifications, 0).onClick(null);
        // saved, and back from the list
        NewsFixture.waitFor(() -> HomeCallsData.subscribers("S2").contains("1001") && !(f.top() instanceof SettingsNotifications));

        f.holder.navigate(33, null);
        SettingsDistance distance = (SettingsDistance) f.top();
        distance.sendService(R.id.rb_disntance_metres);
        NewsFixture.waitFor(() -> "Kilometers".equals(f.app.defaults.getProperty("distanceSetting")));
        assertEquals("Kilometers", BackendServer.text(BackendServer.person("personId", "1001"), "distanceSetting"));

        f.holder.navigate(-1, new SettingsProfile(), null);
        SettingsProfile profile = (SettingsProfile) f.top();
        ((EditText) profile.getView().findViewById(R.id.firstname)).setText("Annie");
        profile.validateAndSave();
        NewsFixture.waitFor(() -> "Annie".equals(f.app.firstName));
        Element person = BackendServer.person("personId", "1001");
        assertEquals("Annie", BackendServer.text(person, "firstName"));
        assertTrue(f.app.password.equals(BackendServer.text(person, "password")));
    }

    /** The stand-in's alert subscriptions. */
    static final class HomeCallsData {
        static String subscribers(String id) {
            for (Element group : BackendServer.data().element("alertSubscriptionGroups").elements("alertSubscriptionGroup")) {
                for (Element s : group.element("alertSubscriptions").elements("alertSubscription")) {
                    if (id.equals(s.elementText("id"))) {
                        return s.attributeValue("subscribers");
                    }
                }
            }
            return null;
        }
    }
}
