package com.pelnobex.campusm.fragment.pocketguide;

import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridView;

import com.pelnobex.campusm.fragment.GuideWeb;
import com.pelnobex.campusm.fragment.NewsFixture;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;

import java.util.HashMap;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The pocket guide, synced from the stand-in, opened from its PG menu items. */
@RunWith(RobolectricTestRunner.class)
public class PocketGuideJobsTest {

    final NewsFixture f = new NewsFixture();

    @Before
    public void syncGuide() throws Exception {
        f.signIn();
        // What the pocket guide update (updates screen, scheduled job) runs.
        assertTrue(f.app.getCachedPocketGuide());
    }

    @After
    public void stop() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    /** The guide's list -> a sub-guide (keeping the menu code, W21) -> a page; search finds items of the guide. */
    @Test
    public void listSubGuideAndPage() throws Exception {
        GuideList guide = (GuideList) f.openMenu("107", "6");
        GridView grid = guide.getView().findViewById(android.R.id.list);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Student services", ((HashMap) grid.getAdapter().getItem(1)).get("desc"));

        GuideList.fetchPocketGuideItems(guide, "Library");
        waitFor(() -> guide.searchResults != null && guide.searchResults.size() > 0);
        boolean found = false;
        for (Object item : guide.searchResults) {
            found |= "Library".equals(((HashMap) item).get("desc"));
        }
        assertTrue(found);
        guide.searchResults = null;
        guide.adapter.setItems(guide.items);

        grid.performItemClick(null, 1, 1);
        idle();
        GuideList sub = (GuideList) f.screen("6");
        assertEquals("107", sub.menuCode);
        GridView subGrid = sub.getView().findViewById(android.R.id.list);
        assertEquals(2, subGrid.getAdapter().getCount());

        subGrid.performItemClick(null, 0, 0);
        idle();
        GuideWeb page = (GuideWeb) f.screen("7");
        assertTrue(page.getArguments().getString("itemHTML").contains("open 8am to midnight"));
    }

    /** Page links: a document is downloaded and opens no browser as well (W20); a web link opens the browser. */
    @Test
    public void pageLinks() throws Exception {
        GuideWeb page = (GuideWeb) f.openMenu("108", "7");
        assertTrue(page.getArguments().getString("itemHTML").contains("Autumn term"));
        WebView web = page.getView().findViewById(R.id.webview);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BackendServer.baseUrl() + "/files/guide/campus-map.pdf");
        idle();
        assertNull(f.screen("17"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://union.example.org/");
        idle();
        assertEquals("https://union.example.org/", f.screen("17").getArguments().getString("url"));
    }

    /** A PG menu item whose single item is a document downloads it. */
    @Test
    public void singleFileItem() throws Exception {
        ActionBroker broker = new ActionBroker(f.holder);
        ActionBroker.ActionInstance action = broker.doMenuItem(broker.findMenuIndexFromMCode("109"), -1);
        assertEquals(ActionBroker.ActionInstance.TYPE_DOWNLOAD, action.getType());
        assertEquals(BackendServer.baseUrl() + "/files/guide/campus-map.pdf", action.getAction());
    }
}
