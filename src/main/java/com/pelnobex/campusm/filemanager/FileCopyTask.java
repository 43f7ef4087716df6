/*
 * Copies the file at the import controller's sourcePath into the cache path of the FileData passed
 * to execute, on a background thread, and reports percentage progress to the controller's
 * progressDialog. On success it registers that FileData in the file manager under the controller's
 * currentPath, closes the import screen and starts FileViewController. An exception while copying
 * gives FALSE, which only dismisses the progress dialog and leaves the import screen open.
 */
package com.pelnobex.campusm.filemanager;

import android.content.Intent;
import android.os.AsyncTask;

import com.pelnobex.campusm.cmApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

final class FileCopyTask extends AsyncTask {
    private FileData fileData;
    final ImportFileViewController controller;

    FileCopyTask(ImportFileViewController importController) {
        controller = importController;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        FileData[] files = (FileData[])params;
        // Kept in a field because onPostExecute needs it to register the copy.
        fileData = files[0];
        try {
            File file = new File(controller.sourcePath);
            FileInputStream inputStream = new FileInputStream(file);
            FileOutputStream outputStream = new FileOutputStream(new File(files[0].getCachePath()));
            // A float, so the ratio below is not integer division; for example, 512 of 2048 bytes
            // copied gives round(0.25 * 100) = 25.
            float total = (float)file.length();
            byte[] buffer = new byte[1024];
            float copied = 0.0F;
            do {
                int read = inputStream.read(buffer);
                // read returns -1 at the end of the stream, and a result of 0 also ends the loop.
                if(read <= 0)
                    break;
                outputStream.write(buffer, 0, read);
                copied += (float)read;
                publishProgress(new Integer[]{Math.round((copied / total) * 100F)});
            } while(true);
            inputStream.close();
            outputStream.close();
        }
        catch(Exception exception) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean copied = (Boolean)result;
        ImportFileViewController importController = controller;
        if(importController.progressDialog != null)
            importController.progressDialog.dismiss();
        // result is always TRUE or FALSE from doInBackground, so unboxing it here cannot meet
        // null.
        if(copied.booleanValue()) {
            cmApp app = (cmApp)importController.getApplication();
            app.getFileManager().insertFileDataToFileManager(fileData, importController.currentPath);
            importController.finish();
            Intent intent = new Intent(importController.getApplicationContext(), FileViewController.class);
            // The flags are set before the file list screen is started, after this screen has
            // already been finished.
            intent.setFlags(0x4000000);
            importController.startActivity(intent);
            app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Copy");
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        Integer[] progress = (Integer[])values;
        controller.progressDialog.setProgress(progress[0].intValue());
    }
}
