package com.pelnobex.campusm.fragment.pocketguide;

import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.fragment.GuideWeb;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The pocket guide the sign-in downloads, opened from its PG tiles on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PocketGuideJobsTest {

    FragmentHolder home;

    @Before
    public void signIn() throws Exception {
        SignInTestSupport.appOnBackend();
        home = SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
        // the guide download the sign-in scheduled, run when it is due
        SignInTestSupport.runScheduledJobs();
    }

    @After
    public void stop() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
        // the file provider keeps the roots of the first test's directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, read through a null receiver; clearing it stops later
        // tests resolving files against the first test's directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The screen on top. */
    Fragment top() {
        // Idling first lets pending fragment transactions commit, so the fragment read is the one
        // now shown.
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent);
    }

    /** The guide's list -> a sub-guide (keeping the menu code, W21) -> a page; search finds items of the guide. */
    @Test
    public void listSubGuideAndPage() throws Exception {
        SignInTestSupport.tapTile(home, "Campus guide");
        GuideList guide = (GuideList) top();
        GridView grid = guide.getView().findViewById(android.R.id.list);
        // There are four top-level items; Student services, at position 1, is the sub-guide opened
        // below.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Student services", ((HashMap) grid.getAdapter().getItem(1)).get("desc"));

        // The menu is rebuilt so the search item belongs to the guide list on top.
        home.invalidateOptionsMenu();
        idle();
        MenuItem search = shadowOf(home).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Library", false);
        // Results land in the fragment's searchResults after the query changes, so the test waits
        // for them.
        waitFor(() -> guide.searchResults.stream().anyMatch(item -> "Library".equals(((HashMap) item).get("desc"))));
        // The search is closed before the grid is tapped, leaving the grid as first listed.
        search.collapseActionView();
        idle();

        grid.performItemClick(null, 1, 1);
        GuideList sub = (GuideList) top();
        // A sub-guide keeps its parent's menu code.
        assertEquals(guide.menuCode, sub.menuCode);
        GridView subGrid = sub.getView().findViewById(android.R.id.list);
        assertEquals(2, subGrid.getAdapter().getCount());

        subGrid.performItemClick(null, 0, 0);
        GuideWeb page = (GuideWeb) top();
        // The page's content reaches GuideWeb as its itemHTML argument.
        assertTrue(page.getArguments().getString("itemHTML").contains("open 8am to midnight"));
    }

    /** Page links: a document is downloaded and opens no browser as well (W20); a web link opens the browser. */
    @Test
    public void pageLinks() throws Exception {
        SignInTestSupport.tapTile(home, "Term dates");
        GuideWeb page = (GuideWeb) top();
        assertTrue(page.getArguments().getString("itemHTML").contains("Autumn term"));
        WebView web = page.getView().findViewById(R.id.webview);

        // Calling the client directly stands for a link tap; a document under the backend's files
        // must leave the page on top.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BackendServer.baseUrl() + "/files/guide/campus-map.pdf");
        idle();
        assertTrue(top() instanceof GuideWeb);

        // A link elsewhere pushes a browser screen whose url argument is the link itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://union.example.org/");
        idle();
        assertEquals("https://union.example.org/", top().getArguments().getString("url"));
    }

    /** A PG tile whose single item is a document downloads and opens it. */
    @Test
    public void singleFileItem() throws Exception {
        // Granted first, since the document is saved before it is opened.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignInTestSupport.tapTile(home, "Campus map (PDF)");
        Intent[] open = new Intent[1];
        // The loop takes each started activity in turn until a VIEW one appears, and keeps that
        // one.
        waitFor(() -> (open[0] = shadowOf(home).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(open[0].getAction()));
        assertEquals("application/pdf", open[0].getType());
        // Nothing was added under tag 17: the tile went straight to the document.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("17"));
    }
}
