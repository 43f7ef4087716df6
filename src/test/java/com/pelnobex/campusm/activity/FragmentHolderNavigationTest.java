package com.pelnobex.campusm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.Alerts;
import com.pelnobex.campusm.fragment.Browser;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A menu item and a campusm:// link, each parsed by ActionBroker and opened by FragmentHolder.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentHolderNavigationTest {

    @After
    public void forgetDatabase() throws Exception {
        TestDatabase.forget();
    }

    @Test
    public void menuItemAndLinkOpenTheirScreens() {
        cmApp app = (cmApp) RuntimeEnvironment.getApplication();
        app.profileId = "1";
        app.refreshState();
        HashMap<String, Object> alertsItem = new HashMap<String, Object>();
        alertsItem.put("code", "M1");
        alertsItem.put("menuRefCode", "ALERT");
        alertsItem.put("desc", "Alerts");
        app.menu = new ArrayList<Object>();
        app.menu.add(alertsItem);

        FragmentHolder holder = Robolectric.buildActivity(FragmentHolder.class).setup().get();
        ActionBroker broker = new ActionBroker(holder);

        holder.performAction(broker.doMenuItem(broker.findMenuIndexFromMCode("M1"), -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(holder) instanceof Alerts);

        holder.performAction(broker.parseUrlAction("campusm://openURL?url=https%3A%2F%2Fexample.org%2Fpage"));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment browser = top(holder);
        assertTrue(browser instanceof Browser);
        assertEquals("https%3A%2F%2Fexample.org%2Fpage", browser.getArguments().getString(Browser.ARG_URL));

        holder.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holder.currentFragment instanceof Alerts);
    }

    private static Fragment top(FragmentHolder holder) {
        return holder.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent);
    }
}
