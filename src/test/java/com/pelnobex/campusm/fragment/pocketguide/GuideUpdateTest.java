/*
 * Robolectric test of the pocket guide update offer. After signing in and running the scheduled
 * jobs, it edits the backend's XML in place: the profile's pocketGuide gets a newer lastUpdated
 * and a copied extra item. It then relaunches the app and follows the posted notification's intent
 * through DownloadsNotification into FragmentHolder. There it checks the Updates list's guide row
 * and its date, taps the row, runs the download job, and opens the guide from its home tile to
 * count the entries.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.pelnobex.campusm.DownloadsNotification;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.Downloads;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.DownloadListAdapter;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.util.TestDatabase;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * A newer pocket guide on the server: the next start posts a notification that opens the Updates
 * screen, whose guide row shows the server's date and downloads the guide when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideUpdateTest {

    /**
     * Stops the backend and forgets the test database, so the next test starts from an empty
     * store.
     */
    @After
    public void stop() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void newerGuideOfferedOnTheUpdatesScreen() throws Exception {
        cmApp app = SignInTestSupport.appOnBackend();
        SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
        SignInTestSupport.runScheduledJobs();

        // the organisation publishes one more page in the guide
        Element guide = null;
        // The last content element whose profileId matches the signed-in profile wins. If none
        // matches, guide stays null and setting lastUpdated fails with a NullPointerException.
        for (Element content : BackendServer.data().elements("content")) {
            if (app.profileId.equals(content.attributeValue("profileId"))) {
                guide = content.element("pocketGuide");
            }
        }
        guide.addAttribute("lastUpdated", "2024-03-01T09:00:00+00:00");
        // Copying the first item keeps every child element it had. Only itemNo and desc are
        // changed, so the page is a distinct entry.
        Element page = guide.elements("item").get(0).createCopy();
        page.element("itemNo").setText("7999");
        page.element("desc").setText("Exam halls");
        guide.add(page);

        // the app launched again: its startup sync brings the guide's newer date
        SignInTestSupport.launchAgain();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Polls until any notification is posted; the first one is then taken as the offer.
        SignInTestSupport.await("the updates notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification offer = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(DownloadListAdapter.LASTDOWNLOAD_POCKETGUIDE_KEY, offer.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // its tap
        SignInTestSupport.launch(DownloadsNotification.class, shadowOf(offer.contentIntent).getSavedIntent());
        FragmentHolder home = SignInTestSupport.launch(FragmentHolder.class, SignInTestSupport.awaitStarted(FragmentHolder.class));
        // Runs the main looper so the fragment transaction commits before findFragmentById reads
        // the content frame.
        shadowOf(Looper.getMainLooper()).idle();
        Downloads updates = (Downloads) home.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent);
        ListView rows = updates.getView().findViewById(R.id.lvList);
        assertEquals(DownloadListAdapter.LASTDOWNLOAD_POCKETGUIDE_KEY, rows.getAdapter().getItem(0));
        TextView version = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvVersion);
        // The row's own text is the failure message. The lastUpdated value set above must appear
        // at its end in day/month/year order.
        assertTrue(version.getText().toString(), version.getText().toString().endsWith("01/03/2024"));

        rows.performItemClick(null, 0, 0);
        // The tap only schedules the download, so the job request is awaited before the jobs are
        // run.
        SignInTestSupport.await("the guide's download", () -> !JobManager.instance().getAllJobRequests().isEmpty());
        SignInTestSupport.runScheduledJobs();
        // Goes back to the home screen, where tapTile can find the guide's tile.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        SignInTestSupport.tapTile(home, "Campus guide");
        GuideList list = (GuideList) home.getSupportFragmentManager().findFragmentById(R.id.fvFrontContent);
        GridView grid = list.getView().findViewById(android.R.id.list);
        assertEquals(5, grid.getAdapter().getCount());
    }
}
