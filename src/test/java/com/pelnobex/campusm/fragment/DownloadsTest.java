package com.pelnobex.campusm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.DownloadListAdapter;
import com.pelnobex.campusm.startup.SignInTestSupport;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * After a sign-in, the home screen's Updates link opens the Updates screen, which lists
 * the content areas and ends with "View Previous Updates", which shows the stored updates grouped
 * by download day.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void updatesAndPreviousUpdates() throws Exception {
        SignInTestSupport.appOnBackend();
        NewsFixture f = new NewsFixture();
        f.holder = SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
        // the downloads the sign-in scheduled (maps, locations, guide) run
        SignInTestSupport.runScheduledJobs();
        Downloads downloads = (Downloads) SignInTestSupport.tapHomeLink(f.holder, "Updates");
        // "View Previous Updates" is appended after the content areas, so it is the last index.
        int last = downloads.listItems.size() - 1;
        assertEquals(DownloadListAdapter.VIEW_PREVIOUS_UPDATES, downloads.listItems.get(last));

        ListView list = downloads.getView().findViewById(R.id.lvList);
        list.performItemClick(null, last, last);
        // The previous updates screen replaces the top screen after a posted transaction, so it is
        // polled for.
        NewsFixture.waitFor(() -> f.top() instanceof PreviousDownload);
        ListView previous = f.top().getView().findViewById(R.id.lvList);
        // today's heading, then the three downloads
        assertEquals(4, previous.getAdapter().getCount());
    }
}
