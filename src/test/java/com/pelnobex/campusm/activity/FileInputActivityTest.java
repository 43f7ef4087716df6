/*
 * Checks that a file another app opens with this one (a VIEW intent on a file Uri) ends up in the
 * signed-in user's file manager. The test writes a small file, opens the import screen on it, and
 * clicks the importer dialog's button. It then drains the main looper until a toast appears and
 * checks the toast, the stored copy and that the screen is closing.
 */
package com.pelnobex.campusm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelnobex.campusm.PushJobsSetup;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.dialog.FileImporterDialog;
import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.keele.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;


/**
 * A file another app shares with this one (VIEW of a file Uri) is placed in the file
 * manager's top folder ("place here" closes the dialog and the screen); the user is told.
 */
@RunWith(RobolectricTestRunner.class)
public class FileInputActivityTest {

	@After
	public void tearDown() throws Exception {
		// Undoes the signed-in state that PushJobsSetup.signedIn builds, so each test starts
		// fresh.
		PushJobsSetup.tearDown();
	}

	@Test
	public void sharedFileIsImported() throws Exception {
		cmApp app = (cmApp) PushJobsSetup.signedIn().getApplication();
		File shared = new File(app.getExternalFilesDir(null), "reading-list.txt");
		try (FileOutputStream out = new FileOutputStream(shared)) {
			out.write("Chemistry 101: Atkins, Physical Chemistry\n".getBytes(StandardCharsets.UTF_8));
		}

		FileInputActivity screen = Robolectric.buildActivity(FileInputActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared))).setup().get();
		// The importer dialog is already attached under this tag once setup() has run, so it can
		// be looked up at once.
		FileImporterDialog importer = (FileImporterDialog) screen.getSupportFragmentManager().findFragmentByTag("FILE_IMPORTER");
		importer.getView().findViewById(R.id.btnCancel).performClick();
		// The import finishes off the click, so the loop sleeps and drains the main looper up to
		// 50 times, about 5 seconds, stopping at the first toast.
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(screen.getString(R.string.lp_file_imported), ShadowToast.getTextOfLatestToast());
		FileData imported = app.getFileManager().getFile("/root/reading-list.txt");
		assertNotNull(imported);
		// Equal byte lengths show that the whole content was copied into the cache, not just a
		// file entry made.
		assertEquals(shared.length(), new File(imported.getCachePath()).length());
		assertTrue(screen.isFinishing());
	}
}
