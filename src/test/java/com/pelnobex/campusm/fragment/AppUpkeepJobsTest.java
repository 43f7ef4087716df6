package com.pelnobex.campusm.fragment;

import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.DownloadListAdapter;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.util.TestDatabase;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** What the startup sync brings besides content: the resources and the analytics upload. */
@RunWith(RobolectricTestRunner.class)
public class AppUpkeepJobsTest {

    final NewsFixture f = new NewsFixture();
    ActivityController<FragmentHolder> home;

    @After
    public void stop() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    /** Ann signs in (the startup sync runs, as after a login), then the home screen opens. */
    void signInAndOpenHome() throws Exception {
        f.app.defaults.setProperty("baseURL", BackendServer.start(0, "stubs/backend/data.xml"));
        f.online();
        f.app.personId = "1001";
        f.app.password = "ann-pass-1";
        f.app.profileId = "10";
        f.app.refreshState();
        assertTrue(f.app.doStartup(null, true, true));
        home = Robolectric.buildActivity(FragmentHolder.class).setup();
        f.holder = home.get();
    }

    /**
     * The startup fetches the profile's resources; when the server publishes another, the
     * Updates screen offers them and a tap brings the new list.
     */
    @Test
    public void updatesScreenFetchesNewResources() throws Exception {
        signInAndOpenHome();
        assertEquals(2, f.app.currentResources.size());
        Element resources = BackendServer.data().element("content").element("resources");
        resources.addAttribute("lastUpdated", "2024-03-01T09:00:00+00:00");
        resources.addElement("resource").addElement("id").setText("4660");
        assertTrue(f.app.doStartup(f.holder, false, true));

        Downloads updates = (Downloads) SignInTestSupport.tapHomeLink(f.holder, "Updates");
        int row = updates.listItems.indexOf(DownloadListAdapter.LASTDOWNLOAD_RESOURCES_KEY);
        ListView list = updates.getView().findViewById(R.id.lvList);
        list.performItemClick(null, row, row);
        waitFor(() -> !updates.listItems.contains(DownloadListAdapter.LASTDOWNLOAD_RESOURCES_KEY) && !cmApp.resourceDownloading.isDownloading());
        assertEquals(3, f.app.currentResources.size());
        assertEquals("2024-03-01T09:00:00+00:00", f.app.dh.getStartupData("10").get("currentResourcesLastUpdated"));
    }

    /** Leaving the home screen sends the hits the app logged, and forgets them once sent. */
    @Test
    public void leavingUploadsInsight() throws Exception {
        signInAndOpenHome();
        SignInTestSupport.tapHomeLink(f.holder, "Updates");
        assertTrue(f.app.dh.getInsightRecords().size() > 0);
        home.pause().stop();
        waitFor(() -> BackendServer.data().element("insight") != null && f.app.dh.getInsightRecords().isEmpty());
        Element hit = BackendServer.data().element("insight").element("hit");
        assertEquals("1001", BackendServer.text(hit, "personId"));
        assertEquals("10", BackendServer.text(hit, "profileid"));
    }
}
