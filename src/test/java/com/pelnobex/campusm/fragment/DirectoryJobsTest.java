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

import java.util.HashMap;

import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** Directory search from the DIR menu item against the stand-in, and a person's detail. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest {

    final NewsFixture f = new NewsFixture();

    @After
    public void stop() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    /**
     * Without stored credentials the search asks for them; once given, the same search returns
     * the stand-in's matching people (W17: it used to ask again).
     */
    @Test
    public void searchAsksForCredentialsThenFindsPeople() throws Exception {
        f.signIn();
        Directory directory = (Directory) f.openMenu("104", "4");
        DirectorySearchQueryListener search = new DirectorySearchQueryListener(directory);

        search.onQueryTextSubmit("chemistry");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.username)).setText("ann");
        ((EditText) prompt.findViewById(R.id.password)).setText("ann-uni-1");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlertDialog.reset();

        search.onQueryTextSubmit("chemistry");
        waitFor(() -> directory.results.size() == 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Chemist", ((HashMap) directory.results.get(0)).get("lastName"));
        assertEquals("Lecturer", ((HashMap) directory.results.get(1)).get("lastName"));
        assertEquals(View.INVISIBLE, directory.noticeView.getVisibility());

        // An empty search clears the list without asking the server.
        search.onQueryTextSubmit("");
        assertEquals(0, directory.results.size());
    }

    /** Wrong stored credentials: the server's "Not authorised" brings the prompt back. */
    @Test
    public void refusedCredentialsPromptAgain() throws Exception {
        f.signIn();
        f.app.setCredentialsForService("DIRSEARCH", "ann", "wrong");
        Directory directory = (Directory) f.openMenu("104", "4");
        new DirectorySearchQueryListener(directory).onQueryTextSubmit("library");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(0, directory.results.size());
    }

    /** Tapping a person shows the detail; "Add to contacts" carries job title and department (W16). */
    @Test
    public void personDetailAddsContact() throws Exception {
        f.signIn();
        f.app.setCredentialsForService("DIRSEARCH", "ann", "ann-uni-1");
        Directory directory = (Directory) f.openMenu("104", "4");
        new DirectorySearchQueryListener(directory).onQueryTextSubmit("bob");
        waitFor(() -> directory.results.size() == 1);
        ((GridView) directory.getView().findViewById(R.id.gvItems)).performItemClick(null, 0, 0);
        idle();
        DirectoryDetail detail = (DirectoryDetail) f.screen("5");
        assertEquals("SENIOR LECTURER, SCHOOL OF CHEMISTRY",
                ((android.widget.TextView) detail.getView().findViewById(R.id.tvContactPosition)).getText().toString());

        detail.addToContacts(detail.contact);
        Intent insert = shadowOf(f.holder).getNextStartedActivity();
        assertNotNull(insert);
        assertEquals("Dr Bob Lecturer", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Senior Lecturer", insert.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        assertEquals("School of Chemistry", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("01234 567101", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
