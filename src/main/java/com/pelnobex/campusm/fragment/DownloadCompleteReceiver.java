/*
 * Reacts to the download-complete broadcast for the browser's own download and hands the finished
 * file to whatever app can view its type.
 */
package com.pelnobex.campusm.fragment;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

/**
 * When the browser's download has finished, opens the downloaded file.
 */
final class DownloadCompleteReceiver extends BroadcastReceiver {
    final Browser browser;

    DownloadCompleteReceiver(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Gives -1 when the extra is absent.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Other downloads, or a browser whose manager is not set, are ignored.
        if (browser.downloadManager == null || id != browser.downloadId) {
            return;
        }
        Uri uri = browser.downloadManager.getUriForDownloadedFile(id);
        // A null Uri, as for a failed download, leaves nothing to open.
        if (uri == null) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, browser.downloadManager.getMimeTypeForDownloadedFile(id));
        // The viewer needs read access to the content Uri, and a receiver's context needs a new
        // task to start an activity.
        view.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(view);
        } catch (ActivityNotFoundException e) {
            // No app handles the file's type.
            Toast.makeText(context, DataHelper.getDatabaseString(context, R.string.lp_cannot_find_app_to_open_file_type), Toast.LENGTH_LONG).show();
        }
    }
}
