package com.pelnobex.campusm.activity;

import com.pelnobex.campusm.dialog.FileImporterDialog;

//Listener to finish the sub-activity
// when the FileImporterDialog is dismissed.
final class FileImporterDismissListener extends FileImporterDialog.OnDismissListener {
    private final FileInputActivity activity;

    FileImporterDismissListener(FileInputActivity activity) {
        this.activity = activity;
    }

    /**
     * Any dismissal, whether or not a file was imported, finishes the activity.
     */
    public final void onDismiss() {
        activity.finish();
    }
}
