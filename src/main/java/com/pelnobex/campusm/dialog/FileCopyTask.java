package com.pelnobex.campusm.dialog;

import android.os.AsyncTask;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.filemanager.FileData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Copies the source file into the FileData cache path in 1 KB chunks, reporting percent progress
 * and registering the file on success.
 */
final class FileCopyTask extends AsyncTask
{
	private FileData        fileData;

	final FileImporterDialog dialog;

	FileCopyTask(final FileImporterDialog dialog)
	{
		this.dialog = dialog;
	}

	protected final Object doInBackground(Object[] values)
	{
		// A raw AsyncTask hands its arguments over as an Object[], so the item is cast by itself.
		fileData = (FileData) values[0];
		boolean          succeeded = false;
		try
		{
			File             inFile     = new File(dialog.sourcePath);
			FileInputStream  ins        = new FileInputStream(inFile);
			FileOutputStream outs       = new FileOutputStream(new File(fileData.getCachePath()));

			// The float keeps the fraction, e.g. 512 of 2048 bytes gives 25; a zero-length file
			// never gets into the loop.
			float fileSize = inFile.length(); // convert from long to float to enable decimals in resulting percentage
		    byte[] buf     = new byte[1024];
		    int count;
		    float actualCount = 0;
		    while ((count=ins.read(buf)) > 0)         // stop once the input is exhausted
		    {
		    	outs.write(buf,0,count);      // write our bit of data to the file out
		    	actualCount+=count;           // total amount of data copied so far

		    	publishProgress(new Integer[]{Math.round(((actualCount / fileSize) * 100))});
		    }

		    // The streams are closed only on success; an exception skips both close calls.
		    ins.close();                         // close the input file
		    outs.close();                        // close the output file
			succeeded = true;
		}
		catch (Exception e)
		{
			succeeded = false;
		}

		return succeeded;
	}

	protected final void onPostExecute(Object values)
	{
		Boolean succeeded = (Boolean) values;
		FileImporterDialog dialog = this.dialog;
		if (dialog.progressDialog != null)
		{
			try
			{
				dialog.progressDialog.dismiss();
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
		}
		// On failure the progress dialog is only closed and nothing is registered.
		if (succeeded)
		{
			dialog.app.getFileManager().insertFileDataToFileManager(fileData, dialog.currentPath);
			dialog.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Copy");
			if (dialog.fileImportedListener != null)
			{
				dialog.fileImportedListener.onFileImported();
			}
		}
	};

	protected final void onProgressUpdate(Object[] values)
	{
		Integer[] vars       = (Integer[]) values;
		// This assumes progressDialog is set, unlike onPostExecute, which checks it for null.
		dialog.progressDialog.setProgress(vars[0]);
	}
}
