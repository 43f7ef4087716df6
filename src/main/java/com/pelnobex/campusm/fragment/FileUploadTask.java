/*
 * Uploads the viewer's selected cached file as the raw POST body to the MOODLE2_UPLOAD service,
 * taking the upload token as its one execute argument. onPreExecute shows a horizontal progress
 * dialog. doInBackground reads the whole file into memory and writes it in 1024-byte chunks,
 * publishing percentages as it goes. onPostExecute dismisses the dialog and parses the reply as a
 * JSON array. An element with an error key gives an error dialog; otherwise the file is marked
 * uploaded in the viewer and the file manager, and the list is refreshed.
 */
package com.pelnobex.campusm.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.DataHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FileUploadTask extends AsyncTask<String, Integer, Void>
{
	/**
	 * Created in onPreExecute; onProgressUpdate and onPostExecute both assume it exists.
	 */
	ProgressDialog progressDialog;
	final FileViewer viewer;
	/**
	 * Stays null when doInBackground fails. onPostExecute then cannot parse it, so one of its
	 * catch blocks shows the error dialog.
	 */
	String response = null;

	FileUploadTask(FileViewer fileViewer)
	{
		this.viewer = fileViewer;
	}

	@Override
	protected Void doInBackground(String... urls)
	{
		FileViewer v = this.viewer;
		HashMap<String, String> fileServiceDetails = v.app.getDetailsForService("MOODLE2_UPLOAD");

		try
		{
			// urls[0] is the upload token; the body is the file's bytes
			String url = fileServiceDetails.get("serviceURL") + "?token=" + URLEncoder.encode(urls[0], "UTF-8") + "&filename=" + URLEncoder.encode(v.selectedFile.getFileName(), "UTF-8");
			HttpURLConnection urlConnection = HttpClientGenerator.getHttpURLConnection(url, "POST");
			urlConnection.setDoOutput(true);
			OutputStream outputStream = urlConnection.getOutputStream();

			File file = new File(v.selectedFile.getCachePath());
			FileInputStream inputStream = new FileInputStream(file);
			// The length is cast to int and the whole file is held in one buffer of that size.
			int totalBytes = (int) file.length();
			byte[] buffer = new byte[totalBytes];

			inputStream.read(buffer);
			inputStream.close();

			int uploadBufferSize = 1024;

			// For a 2500-byte file, the offsets are 0, 1024 and 2048. The progress reported is 0,
			// 40 and 81, and the last write is 452 bytes. An empty file skips the loop and goes
			// straight to 100.
			for (int offset = 0; offset < totalBytes; offset += uploadBufferSize)
			{
				// Progress is taken before each chunk is written, so it counts only bytes already
				// sent. The value 100 comes only from the call after the loop.
				int progress = (int) ((float) offset / (float) totalBytes * 100.0F);
				publishProgress(progress);

				int remainingBytes = totalBytes - offset;
				if (remainingBytes >= uploadBufferSize)
				{
					outputStream.write(buffer, offset, uploadBufferSize);
				}
				else
				{
					outputStream.write(buffer, offset, remainingBytes);
				}
			}

			publishProgress(100);

			outputStream.close();
			outputStream.flush();
			outputStream.close();
			outputStream.flush();

			// The reply lines are joined with no separators between them.
			InputStream response = HttpClientGenerator.openConnectionCheckRedirects(urlConnection);
			BufferedReader in = new BufferedReader(new InputStreamReader(response, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String inputLine = null;

			while ((inputLine = in.readLine()) != null)
			{
				sb.append(inputLine);
			}

			this.response = sb.toString();

			response.close();

		}
		catch (Exception e)
		{
			// Any failure leaves this.response null.
			System.out.println(e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void v)
	{
		FileViewer viewer = this.viewer;
		// The dialog is dismissed before parsing, so it closes whatever the outcome.
		progressDialog.dismiss();

		try
		{
			JSONArray jsonArray = new JSONArray(this.response);

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject obj = jsonArray.getJSONObject(i);

				// The first element with an error key stops the loop with that message. A reply of
				// [] counts as success.
				if (obj.has("error") && obj.getString("error") != null)
				{
					viewer.displayErrorDialogWithMessage(DataHelper.getDatabaseString(viewer.getString(R.string.lp_Error)), obj.getString("error"));
					return;
				}
			}

			viewer.displayErrorDialogWithMessage(DataHelper.getDatabaseString(viewer.getString(R.string.lp_success)), DataHelper.getDatabaseString(viewer.getString(R.string.lp_file_successfully_uploaded)));
			viewer.selectedFile.setHasUploaded(true);
			// The file manager is told the path is uploaded as well, so the state is not held only
			// in the in-memory selectedFile.
			viewer.app.getFileManager().updateFileData(true, viewer.selectedFile.getPath());
			viewer.fileListAdapter.notifyDataSetChanged();
		}
		catch (JSONException e)
		{
			viewer.displayErrorDialogWithMessage(DataHelper.getDatabaseString(viewer.getString(R.string.lp_Error)), e.getMessage());
		}
		catch (Exception e)
		{
			viewer.displayErrorDialogWithMessage(DataHelper.getDatabaseString(viewer.getString(R.string.lp_Error)), e.getMessage());
		}
	}

	@Override
	protected void onPreExecute()
	{
		FileViewer viewer = this.viewer;
		progressDialog = new ProgressDialog(viewer.getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(DataHelper.getDatabaseString(viewer.getString(R.string.lp_uploadingFile)));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		// Values run from 0 to 100 and match the default maximum of the ProgressDialog.
		progressDialog.setProgress(progress[0]);
	}
}
