package com.pelnobex.campusm.fragment;

import static com.pelnobex.campusm.fragment.NewsFixture.idle;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.dom4j.Element;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * What the home-area tests share: a person signed in from the launcher through the app's screens
 * against the backend stand-in, and the home screen (FragmentHolder with HomeWeb) it brings.
 */
final class HomeFixture {

    final cmApp app = (cmApp) RuntimeEnvironment.getApplication();
    FragmentHolder holder;

    /** Ann (person of the stand-in's alerts and feeds) signs in. */
    FragmentHolder signIn() throws Exception {
        return signIn("ann", "ann-uni-1");
    }

    FragmentHolder signIn(String username, String password) throws Exception {
        SignInTestSupport.appOnBackend();
        holder = SignInTestSupport.signInFromLauncher(username, password);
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
