package com.pelnobex.campusm.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import org.dom4j.Element;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import backend.BackendServer;

/**
 * What the home-area tests share: Ann (person 1001, profile 10) signed in against the backend
 * stand-in, the startup sync run, and the main screen (FragmentHolder with HomeWeb) up.
 */
final class HomeFixture {

    final cmApp app = (cmApp) RuntimeEnvironment.getApplication();
    FragmentHolder holder;

    FragmentHolder signIn() throws Exception {
        app.defaults.setProperty("baseURL", BackendServer.start());
        online();
        if (!app.doGetListProfiles(null)) {
            throw new AssertionError("profile list failed");
        }
        Element person = BackendServer.person("personId", "1001");
        app.personId = "1001";
        app.password = BackendServer.text(person, "password");
        app.email = BackendServer.text(person, "emailAddress");
        app.firstName = BackendServer.text(person, "firstName");
        app.surname = BackendServer.text(person, "surname");
        app.profileId = "10";
        app.refreshState();
        holder = Robolectric.buildActivity(FragmentHolder.class).setup().get();
        if (!app.doStartup(holder, false, true)) {
            throw new AssertionError("startup sync failed");
        }
        idle();
        return holder;
    }

    HomeWeb home() {
        return (HomeWeb) holder.getSupportFragmentManager().getFragments().get(0);
    }

    /** The screen on top of the front pane. */
    Fragment top() {
        idle();
        return holder.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent);
    }

    void online() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (background threads call the stand-in). */
    static void waitFor(Condition condition) throws InterruptedException {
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

    /** The stand-in's alert of the person with this code, or null. */
    static Element serverAlert(String code) {
        for (Element a : BackendServer.data().element("alerts").elements("alert")) {
            if (code.equals(a.elementText("code"))) {
                return a;
            }
        }
        return null;
    }
}
