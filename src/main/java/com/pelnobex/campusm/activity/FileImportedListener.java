package com.pelnobex.campusm.activity;

import android.content.Context;
import android.widget.Toast;

import com.pelnobex.campusm.dialog.FileImporterDialog;
import com.pelnobex.campusm.keele.R;

//Simple listener to show a toast message on
//successful import of a file.
final class FileImportedListener extends FileImporterDialog.OnFileImportedListener {
    private final FileInputActivity activity;

    FileImportedListener(FileInputActivity activity) {
        this.activity = activity;
    }

    /**
     * Uses the application context so the toast can outlive the activity.
     */
    public final void onFileImported() {
        Toast.makeText(activity.getApplicationContext(),
                activity.getString(R.string.lp_file_imported), Toast.LENGTH_LONG).show();
    }
}
