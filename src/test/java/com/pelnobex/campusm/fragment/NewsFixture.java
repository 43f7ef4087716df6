package com.pelnobex.campusm.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.startup.SignInTestSupport;

import org.dom4j.Element;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * What the home, news, directory, file and web-app tests share: a person signed in from the launcher
 * against the backend stand-in, the home screen (FragmentHolder with HomeWeb) it brings, and
 * screens opened by the taps that open them.
 */
public final class NewsFixture {

    /**
     * The test application must be a cmApp, or this cast fails when the fixture is created.
     */
    public final cmApp app = (cmApp) RuntimeEnvironment.getApplication();
    public FragmentHolder holder;

    /** Ann (profile Students) signs in from the launcher through the app's screens; the sign-in's startup sync brings menu, feeds and services. */
    public void signIn() throws Exception {
        signIn("ann", "ann-uni-1");
    }

    /** The same for this university account. */
    public void signIn(String username, String password) throws Exception {
        // The app is set up on the backend server before the launcher signs in, so the sign-in and
        // its startup sync talk to that server.
        SignInTestSupport.appOnBackend();
        holder = SignInTestSupport.signInFromLauncher(username, password);
    }

    /** A tap on the home page's tile with this title; returns the screen it opened. */
    public Fragment tapTile(String title) {
        SignInTestSupport.tapTile(holder, title);
        // The front pane's fragment at the time of the call; the caller idles first if the tap
        // posts its work.
        return holder.getSupportFragmentManager().findFragmentById(com.pelnobex.campusm.keele.R.id.fvFrontContent);
    }

    /** The action bar's options menu, as the screens shown made it. */
    public static android.view.Menu optionsMenu(FragmentHolder holder) {
        // Idling first lets pending menu rebuilds run, so the menu matches the screens now shown.
        idle();
        return ((androidx.appcompat.widget.Toolbar) holder.findViewById(com.pelnobex.campusm.keele.R.id.toolbar)).getMenu();
    }

    /** A tap on the options menu's item with this id. */
    public static void tapOptionsItem(FragmentHolder holder, int id) {
        android.view.Menu menu = optionsMenu(holder);
        android.view.MenuItem item = menu.findItem(id);
        // Fails loudly here, because performIdentifierAction on a missing or hidden item would
        // quietly do nothing.
        if (item == null || !item.isVisible()) {
            throw new AssertionError("no options item " + id);
        }
        menu.performIdentifierAction(id, 0);
        idle();
    }

    /** A search typed into the search field of the options menu and sent. */
    public static void search(FragmentHolder holder, String query) {
        ((androidx.appcompat.widget.SearchView) optionsMenu(holder).findItem(com.pelnobex.campusm.keele.R.id.action_search).getActionView()).setQuery(query, true);
        // The second argument of setQuery submits the query; idling runs what the submit posted.
        idle();
    }

    HomeWeb home() {
        // Assumes the first fragment the manager lists is the home page; anything else throws
        // ClassCastException.
        return (HomeWeb) holder.getSupportFragmentManager().getFragments().get(0);
    }

    /** The screen on top of the front pane. */
    Fragment top() {
        idle();
        return holder.getSupportFragmentManager().findFragmentById(com.pelnobex.campusm.keele.R.id.fvFrontContent);
    }

    /** The stand-in's alert with this code, or null. */
    static Element serverAlert(String code) {
        // The first alert whose code matches wins.
        for (Element a : BackendServer.data().element("alerts").elements("alert")) {
            if (code.equals(a.elementText("code"))) {
                return a;
            }
        }
        return null;
    }

    /** The screen shown under this id (FragmentHolder.navigate's tag), or null. */
    public Fragment screen(String screenId) {
        return holder.getSupportFragmentManager().findFragmentByTag(screenId);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (background threads call the stand-in). */
    public static void waitFor(Condition condition) throws InterruptedException {
        // About 400 tries 25 ms apart, so roughly 10 seconds plus idling time, before it gives up.
        for (int i = 0; i < 400; i++) {
            idle();
            try {
                // An exception from the condition counts as not yet, e.g. a screen not added or a
                // view not built.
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
