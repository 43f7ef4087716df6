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

    /** Hal signs in from the launcher; the home screen the app opens (its controller, for the system's pause and stop). */
    void signInAndOpenHome() throws Exception {
        SignInTestSupport.appOnBackend();
        SignInTestSupport.pageThrough(SignInTestSupport.signInUpToTutorial("hal", "hal-uni-1"));
        // This builds the home activity from the intent the tutorial started. setup() runs create,
        // start and resume, and the controller is kept so a test can pause and stop it.
        home = Robolectric.buildActivity(FragmentHolder.class, SignInTestSupport.awaitStarted(FragmentHolder.class)).setup();
        f.holder = home.get();
    }

    /**
     * The sign-in's startup fetches the profile's resources; when the server publishes another, the
     * next launch's sync finds it, the Updates screen offers it and a tap brings the new list.
     */
    @Test
    public void updatesScreenFetchesNewResources() throws Exception {
        signInAndOpenHome();
        // These are the two resources the server publishes for the profile at sign-in. A third is
        // added below.
        assertEquals(2, f.app.currentResources.size());
        Element resources = BackendServer.data().element("content").element("resources");
        // lastUpdated is changed together with the new resource. The wait below keys on this value
        // reaching the app's startup data.
        resources.addAttribute("lastUpdated", "2024-03-01T09:00:00+00:00");
        resources.addElement("resource").addElement("id").setText("4660");
        f.holder = SignInTestSupport.launchAgain().get();
        waitFor(() -> "2024-03-01T09:00:00+00:00".equals(f.app.startupData.get("resourcesLastUpdated")));

        Downloads updates = (Downloads) SignInTestSupport.tapHomeLink(f.holder, "Updates");
        int row = updates.listItems.indexOf(DownloadListAdapter.LASTDOWNLOAD_RESOURCES_KEY);
        ListView list = updates.getView().findViewById(R.id.lvList);
        list.performItemClick(null, row, row);
        // The row leaves listItems once the fetch starts. The download flag is also awaited, so
        // the count read next is final.
        waitFor(() -> !updates.listItems.contains(DownloadListAdapter.LASTDOWNLOAD_RESOURCES_KEY) && !cmApp.resourceDownloading.isDownloading());
        assertEquals(3, f.app.currentResources.size());
        // The stored current timestamp takes the server's value only after the new list has been
        // downloaded.
        assertEquals("2024-03-01T09:00:00+00:00", f.app.dh.getStartupData(f.app.profileId).get("currentResourcesLastUpdated"));
    }

    /** Leaving the home screen sends the hits the app logged, and forgets them once sent. */
    @Test
    public void leavingUploadsInsight() throws Exception {
        signInAndOpenHome();
        SignInTestSupport.tapHomeLink(f.holder, "Updates");
        // Opening Updates logs a hit, so there is something to send.
        assertTrue(f.app.dh.getInsightRecords().size() > 0);
        // Pausing and stopping the activity starts the upload. The wait needs both the server's
        // record and the local records emptied.
        home.pause().stop();
        waitFor(() -> BackendServer.data().element("insight") != null && f.app.dh.getInsightRecords().isEmpty());
        Element hit = BackendServer.data().element("insight").element("hit");
        assertEquals(f.app.personId, BackendServer.text(hit, "personId"));
        assertEquals(f.app.profileId, BackendServer.text(hit, "profileid"));
    }
}
