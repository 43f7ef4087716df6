package com.pelnobex.campusm.fragment;

import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;

import java.util.HashMap;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** Directory search from the People finder tile after a sign-in, against the stand-in, and a person's detail. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest {

    final NewsFixture f = new NewsFixture();

    @After
    public void stop() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    /**
     * The first search asks for the directory's credentials; refused ones ask again; once taken,
     * the search returns the stand-in's matching people (W17: it used to ask again). Tapping a
     * person shows the detail; "Add to contacts" carries job title and department (W16). The next
     * launch keeps the credentials.
     */
    @Test
    public void searchWithCredentialsAndAddAPersonToContacts() throws Exception {
        f.signIn();
        Directory directory = (Directory) f.tapTile("People finder");
        // the Home button and back: the screen keeps its title (the home page under it stays paused)
        String title = String.valueOf(f.holder.getSupportActionBar().getTitle());
        SignInTestSupport.awayAndBack(() -> { });
        assertEquals(title, String.valueOf(f.holder.getSupportActionBar().getTitle()));

        NewsFixture.search(f.holder, "chemistry");
        credentials("ann", "wrong");
        NewsFixture.search(f.holder, "chemistry");
        credentials("ann", "ann-uni-1");

        NewsFixture.search(f.holder, "chemistry");
        waitFor(() -> directory.results.size() == 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Chemist", ((HashMap) directory.results.get(0)).get("lastName"));
        assertEquals("Lecturer", ((HashMap) directory.results.get(1)).get("lastName"));
        assertEquals(View.INVISIBLE, directory.noticeView.getVisibility());

        ((GridView) directory.getView().findViewById(R.id.gvItems)).performItemClick(null, 1, 1);
        idle();
        DirectoryDetail detail = (DirectoryDetail) f.screen("5");
        assertEquals("SENIOR LECTURER, SCHOOL OF CHEMISTRY",
                ((android.widget.TextView) detail.getView().findViewById(R.id.tvContactPosition)).getText().toString());

        NewsFixture.tapOptionsItem(f.holder, R.id.action_add_contact);
        Intent insert = shadowOf(f.holder).getNextStartedActivity();
        assertNotNull(insert);
        assertEquals("Dr Bob Lecturer", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Senior Lecturer", insert.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        assertEquals("School of Chemistry", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("01234 567101", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // the next launch searches with the credentials kept
        f.holder = SignInTestSupport.launchAgain().get();
        Directory again = (Directory) f.tapTile("People finder");
        NewsFixture.search(f.holder, "librarian");
        waitFor(() -> again.results.size() == 1);
    }

    /** Back from the directory while a search is on its way: its late reply leaves the app running. */
    @Test
    public void backDuringASearch() throws Exception {
        f.signIn();
        Directory directory = (Directory) f.tapTile("People finder");
        NewsFixture.search(f.holder, "chemistry");
        credentials("ann", "ann-uni-1");
        NewsFixture.search(f.holder, "chemistry");
        waitFor(() -> directory.results.size() == 2);

        ((androidx.appcompat.widget.SearchView) NewsFixture.optionsMenu(f.holder).findItem(R.id.action_search).getActionView()).setQuery("librarian", true);
        f.holder.onBackPressed();
        waitFor(() -> directory.getActivity() == null && directory.searchTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        idle();
    }

    /** Waits for the directory's credentials prompt and answers it. */
    static void credentials(String username, String password) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.username)).setText(username);
        ((EditText) prompt.findViewById(R.id.password)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlertDialog.reset();
    }
}
