package com.pelnobex.campusm.fragment;

import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;


import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import org.dom4j.Element;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        com.pelnobex.campusm.startup.SignInTestSupport.setOnline(app, true);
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
