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
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.pelnobex.campusm.PushJobsSetup;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.dialog.FileBrowserDialog;
import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FileManager;
import com.pelnobex.campusm.filemanager.FolderData;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import backend.BackendServer;
import backend.FileCalls;

/** The file store from the FILEM menu item (My files, screen 25) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileViewerJobsTest {

    cmApp app;
    FragmentHolder holder;

    @Before
    public void signIn() throws Exception {
        forgetStatics();
        app = PushJobsSetup.signedIn();
        holder = Robolectric.buildActivity(FragmentHolder.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PushJobsSetup.tearDown();
        forgetStatics();
    }

    /** The store's open helper and the file provider's roots are statics, made with the directories of the test that made them. */
    static void forgetStatics() throws Exception {
        Field helper = FileManager.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Job 1: folders and files; a search from the top finds a file in a folder, which opens, and
     * deleting it from the results (item 31) removes its record and copy (item 27).
     */
    @Test
    public void browseSearchOpenAndDelete() throws Exception {
        FileData notes = store("/root/Notes", "kinetics.txt", "Week 1: rates of reaction");
        FileViewer root = openFiles();
        assertEquals("Notes", ((FolderData) root.displayedItems.get(0)).getName());

        root.searchMenuItem.expandActionView();
        ((SearchView) root.searchMenuItem.getActionView()).setQuery("kinet", false);
        waitFor(() -> root.fileItems.size() == 1);
        list(root).performItemClick(null, 0, 0);
        Intent open = shadowOf(holder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());

        longPress(root, 0);
        choose(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(app.getFileManager().getFile(notes.getPath()));
        assertFalse(new File(notes.getCachePath()).exists());

        root.searchMenuItem.collapseActionView();
        list(root).performItemClick(null, 0, 0);
        idle();
        FileViewer folder = (FileViewer) holder.getSupportFragmentManager().findFragmentByTag("25");
        assertEquals("/root/Notes", folder.currentPath);
        assertEquals(0, folder.displayedItems.size());
    }

    /** Job 2: Import picks a file on external storage and copies it into the folder shown. */
    @Test
    public void importFromExternalStorage() throws Exception {
        // the dialog's storage root, read when its class loaded (in the first test that used it)
        Field storage = FileBrowserDialog.class.getDeclaredField("rootPath");
        storage.setAccessible(true);
        File download = new File((String) storage.get(null), "Download");
        download.mkdirs();
        File picked = new File(download, "timetable.pdf");
        Files.write(picked.toPath(), "%PDF-1.4 timetable".getBytes(StandardCharsets.UTF_8));
        FileViewer root = openFiles();

        shadowOf(holder).clickMenuItem(R.id.action_import);
        idle();
        FileBrowserDialog browser = (FileBrowserDialog) root.getChildFragmentManager().findFragmentByTag("FILE_IMPORTER");
        ListView entries = browser.getView().findViewById(R.id.list);
        entries.performItemClick(null, position(entries, download), 0);
        entries.performItemClick(null, position(entries, picked), 0);
        waitFor(() -> root.displayedItems.size() == 1);

        FileData imported = (FileData) root.displayedItems.get(0);
        assertEquals("/root/timetable.pdf", imported.getPath());
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(imported.getCachePath()).toPath()));
    }

    /** Job 3: a file a campusm://filestore link downloads is in the store, in its folder. */
    @Test
    public void downloadedFileIsInTheStore() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = BackendServer.baseUrl() + "/web/files/reading-list.txt";
        new ActionBroker(holder).parseUrlAction("campusm://filestore?url=" + url + "&path=%2FLibrary%2Freading-list.txt", false);
        waitFor(() -> app.getFileManager().hasFileBeenDownload("/root/Library/reading-list.txt"));

        FileViewer root = openFiles();
        FolderData library = (FolderData) root.displayedItems.get(0);
        assertEquals("/root/Library", library.getPath());
        assertTrue(library.isMoodel());
        list(root).performItemClick(null, 0, 0);
        idle();
        FileViewer folder = (FileViewer) holder.getSupportFragmentManager().findFragmentByTag("25");
        FileData file = (FileData) folder.displayedItems.get(0);
        assertEquals("reading-list.txt", file.getFileName());
        assertTrue(new String(Files.readAllBytes(new File(file.getCachePath()).toPath()), StandardCharsets.UTF_8).startsWith("Reading list"));
    }

    /**
     * Job 4: Upload asks for the Moodle login (a wrong one asks again), gets a token and sends the
     * file with it; a second upload uses the stored token (W29) and needs no login.
     */
    @Test
    public void uploadToMoodle() throws Exception {
        FileData essay = store("/root", "essay.txt", "Essay: the rate law");
        FileData lab = store("/root", "lab.txt", "Lab report 3");
        FileViewer root = openFiles();

        upload(root, 0);
        login("ann", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.username) != null);
        login("ann", "ann-uni-1");
        waitFor(() -> app.getFileManager().getFile(essay.getPath()).isHasUploaded());
        assertArrayEquals(Files.readAllBytes(new File(essay.getCachePath()).toPath()), FileCalls.uploaded("ann", "essay.txt"));

        upload(root, 1);
        waitFor(() -> app.getFileManager().getFile(lab.getPath()).isHasUploaded());
        assertEquals("Lab report 3", new String(FileCalls.uploaded("ann", "lab.txt"), StandardCharsets.UTF_8));
    }

    FileViewer openFiles() {
        ActionBroker broker = new ActionBroker(holder);
        holder.performAction(broker.doMenuItem(broker.findMenuIndexFromMCode("111"), -1));
        idle();
        return (FileViewer) holder.getSupportFragmentManager().findFragmentByTag("25");
    }

    /** A read/write file with this text in the folder (made when missing), as an import leaves it. */
    FileData store(String folder, String name, String text) throws Exception {
        File copy = new File(app.getCacheDir(), "campusm_file_" + name);
        Files.write(copy.toPath(), text.getBytes(StandardCharsets.UTF_8));
        if (!folder.equals("/root")) {
            app.getFileManager().createFolder(folder, "/root", false);
        }
        FileData file = new FileData();
        file.setPath(folder + "/" + name);
        file.setFileName(name);
        file.setCachePath(copy.getPath());
        file.setFileIcon("txt");
        file.setFileSize(copy.length());
        file.setPermission(1);
        app.getFileManager().insertFileDataToFileManager(file, folder);
        return file;
    }

    static ListView list(FileViewer viewer) {
        return viewer.getView().findViewById(R.id.list);
    }

    static int position(ListView entries, File file) {
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (file.equals(entries.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(file + " not listed");
    }

    static void longPress(FileViewer viewer, int position) {
        list(viewer).getOnItemLongClickListener().onItemLongClick(list(viewer), null, position, position);
    }

    /** Picks an option of the long-press dialog and confirms it. */
    static void choose(int option) {
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(option);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void upload(FileViewer viewer, int position) {
        longPress(viewer, position);
        choose(3);
    }

    static void login(String username, String password) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.username)).setText(username);
        ((EditText) prompt.findViewById(R.id.password)).setText(password);
        ShadowAlertDialog.reset();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
