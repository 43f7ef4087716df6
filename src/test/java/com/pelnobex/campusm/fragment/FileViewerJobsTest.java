package com.pelnobex.campusm.fragment;

import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.pelnobex.campusm.dialog.FileBrowserDialog;
import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FileManager;
import com.pelnobex.campusm.filemanager.FolderData;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.TestDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import backend.BackendServer;
import backend.FileCalls;

/** The file store from the My files tile (screen 25) after a sign-in from the launcher, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileViewerJobsTest {

    final NewsFixture f = new NewsFixture();

    @Before
    public void forgetEarlier() throws Exception {
        // An earlier test in the same JVM may have left these statics on its own directories, so
        // they are cleared before a test as well as after.
        forgetStatics();
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
        forgetStatics();
    }

    /** The store's open helper and the file provider's roots are statics, made with the directories of the test that made them. */
    static void forgetStatics() throws Exception {
        // With the helper nulled, the store cannot reuse one opened on an earlier test's database.
        Field helper = FileManager.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // FileProvider caches its path roots per authority. Clearing the cache makes it resolve
        // against this test's directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The Library page's file is downloaded into the store and opened; My files shows it in
     * its folder; a search from the top finds it, it opens, and deleting it from the results
     * (item 31) removes its record and copy (item 27).
     */
    @Test
    public void fileFromThePageBrowseSearchOpenAndDelete() throws Exception {
        f.signIn("hal", "hal-uni-1");
        // Write permission to external storage is granted before the download into the store.
        shadowOf(f.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebApp library = WebAppJobsTest.library(f.holder);
        // Following the page's filestore link starts the download.
        WebAppJobsTest.page(library, WebAppJobsTest.link(WebAppJobsTest.shown(library), "campusm://filestore[^\"]*"));
        // The download runs in the background. The store's record of the path marks its end.
        waitFor(() -> f.app.getFileManager().hasFileBeenDownload("/root/Library/reading-list.txt"));
        assertOpened();

        FileViewer root = (FileViewer) f.tapTile("My files");
        FolderData folder = (FolderData) root.displayedItems.get(0);
        assertEquals("/root/Library", folder.getPath());
        assertTrue(folder.isMoodel());

        MenuItem search = NewsFixture.optionsMenu(f.holder).findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("reading", false);
        // Search results fill fileItems, not displayedItems. setQuery without submit filters as
        // the text is typed.
        waitFor(() -> root.fileItems.size() == 1);
        FileData file = (FileData) root.fileItems.get(0);
        // The cached copy must hold the server's file contents.
        assertTrue(new String(Files.readAllBytes(new File(file.getCachePath()).toPath()), StandardCharsets.UTF_8).startsWith("Reading list, semester one"));
        list(root).performItemClick(null, 0, 0);
        assertOpened();

        longPress(root, 0);
        // Option 1 of the long-press dialog deletes. The positive button then confirms the second
        // dialog it opens.
        choose(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(f.app.getFileManager().getFile(file.getPath()));
        // Deleting removes both the store's record and the cached copy.
        assertFalse(new File(file.getCachePath()).exists());

        // Collapsing the search returns to the root list, whose first row is the Library folder.
        // Opening it must now show the folder empty.
        search.collapseActionView();
        list(root).performItemClick(null, 0, 0);
        idle();
        FileViewer opened = (FileViewer) f.screen("25");
        assertEquals("/root/Library", opened.currentPath);
        assertEquals(0, opened.displayedItems.size());
    }

    /**
     * Import picks a file on external storage and copies it into the folder shown;
     * Upload asks for the Moodle login (a wrong one asks again), gets a token and sends the file
     * with it; a second upload uses the stored token (W29) and needs no login.
     */
    @Test
    public void importAndUploadToMoodle() throws Exception {
        // the dialog's storage root, read when its class loaded (in the first test that used it)
        Field storage = FileBrowserDialog.class.getDeclaredField("rootPath");
        storage.setAccessible(true);
        // The files are written before the sign-in, under the dialog's storage root, so the import
        // dialog lists them.
        File download = new File((String) storage.get(null), "Download");
        // mkdirs returns false when the folder already exists. That result is ignored.
        download.mkdirs();
        File essay = new File(download, "essay.txt");
        Files.write(essay.toPath(), "Essay: the rate law".getBytes(StandardCharsets.UTF_8));
        File lab = new File(download, "lab.txt");
        Files.write(lab.toPath(), "Lab report 3".getBytes(StandardCharsets.UTF_8));
        f.signIn("hal", "hal-uni-1");
        FileViewer root = (FileViewer) f.tapTile("My files");

        importFile(root, download, essay);
        waitFor(() -> root.displayedItems.size() == 1);
        FileData imported = (FileData) root.displayedItems.get(0);
        // The import copies into the folder shown, which is the root, and keeps the file name.
        assertEquals("/root/essay.txt", imported.getPath());
        // The copy must match the original byte for byte.
        assertArrayEquals(Files.readAllBytes(essay.toPath()), Files.readAllBytes(new File(imported.getCachePath()).toPath()));
        importFile(root, download, lab);
        waitFor(() -> root.displayedItems.size() == 2);

        upload(root, "essay.txt");
        // login() resets the dialog shadow, so a refused login shows here as a new prompt with a
        // username field.
        login("hal", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.username) != null);
        login("hal", "hal-uni-1");
        waitFor(() -> f.app.getFileManager().getFile("/root/essay.txt").isHasUploaded());
        assertArrayEquals(Files.readAllBytes(essay.toPath()), FileCalls.uploaded("hal", "essay.txt"));

        // No login is answered for the second upload. It completes only with the token stored by
        // the first.
        upload(root, "lab.txt");
        waitFor(() -> f.app.getFileManager().getFile("/root/lab.txt").isHasUploaded());
        assertEquals("Lab report 3", new String(FileCalls.uploaded("hal", "lab.txt"), StandardCharsets.UTF_8));
    }

    /** The file opened last: a view of a text. */
    void assertOpened() {
        Intent open = shadowOf(f.holder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
    }

    /** Import in the options menu, then the folder and the file tapped in the dialog. */
    void importFile(FileViewer viewer, File folder, File file) {
        NewsFixture.tapOptionsItem(f.holder, R.id.action_import);
        // The import dialog is a child fragment of the viewer.
        FileBrowserDialog browser = (FileBrowserDialog) viewer.getChildFragmentManager().findFragmentByTag("FILE_IMPORTER");
        ListView entries = browser.getView().findViewById(R.id.list);
        // Tapping the folder refills the list, so the file's position is looked up again
        // afterwards.
        entries.performItemClick(null, position(entries, folder), 0);
        entries.performItemClick(null, position(entries, file), 0);
    }

    static ListView list(FileViewer viewer) {
        return viewer.getView().findViewById(R.id.list);
    }

    /**
     * The adapter's items are File objects, matched by File.equals. A missing file fails the test.
     */
    static int position(ListView entries, File file) {
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (file.equals(entries.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(file + " not listed");
    }

    static void longPress(FileViewer viewer, int position) {
        // The long-click listener is called directly, with a null view.
        list(viewer).getOnItemLongClickListener().onItemLongClick(list(viewer), null, position, position);
    }

    /** Picks an option of the long-press dialog and confirms it. */
    static void choose(int option) {
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // In the long-press options, 1 deletes and 3 uploads. The positive button applies the
        // option picked.
        shadowOf(options).clickOnItem(option);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void upload(FileViewer viewer, String name) {
        for (int i = 0; i < viewer.displayedItems.size(); i++) {
            if (viewer.displayedItems.get(i) instanceof FileData && name.equals(((FileData) viewer.displayedItems.get(i)).getFileName())) {
                longPress(viewer, i);
                choose(3);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static void login(String username, String password) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.username)).setText(username);
        ((EditText) prompt.findViewById(R.id.password)).setText(password);
        // Resetting before OK means a prompt raised by this click, such as a refused login asking
        // again, is the only latest dialog afterwards.
        ShadowAlertDialog.reset();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
