package com.pelnobex.campusm.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.ActionBroker;

import org.dom4j.Element;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * What the news, directory and pocket guide tests share: a person signed in against the backend
 * stand-in with the startup sync run, and screens opened from the menu as a tap on them does.
 */
public final class NewsFixture {

    public final cmApp app = (cmApp) RuntimeEnvironment.getApplication();
    public FragmentHolder holder;

    /** Ann (profile Students), signed in, with the startup sync run (menu, feeds, services). */
    public void signIn() throws Exception {
        app.defaults.setProperty("baseURL", BackendServer.start());
        online();
        Element person = BackendServer.person("personId", "1001");
        app.personId = "1001";
        app.password = "ann-pass-1";
        app.profileId = "10";
        app.firstName = BackendServer.text(person, "firstName");
        app.surname = BackendServer.text(person, "surname");
        app.refreshState();
        holder = Robolectric.buildActivity(FragmentHolder.class).setup().get();
        if (!app.doStartup(holder, false, true)) {
            throw new AssertionError("startup sync failed");
        }
    }

    /** Opens the screen of the menu item with this code, as a tap on it does. */
    public Fragment openMenu(String code, String screenId) {
        ActionBroker broker = new ActionBroker(holder);
        holder.performAction(broker.doMenuItem(broker.findMenuIndexFromMCode(code), -1));
        idle();
        return screen(screenId);
    }

    /** The screen shown under this id (FragmentHolder.navigate's tag), or null. */
    public Fragment screen(String screenId) {
        return holder.getSupportFragmentManager().findFragmentByTag(screenId);
    }

    void online() {
        com.pelnobex.campusm.startup.SignInTestSupport.setOnline(app, true);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (background threads call the stand-in). */
    public static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
