/*
 * Gets an upload token and then starts FileUploadTask with it. onPreExecute shows an indeterminate
 * please-wait dialog. doInBackground reads upload_token from the private CM preferences; when
 * there is none it calls FileViewer.fetchUploadToken, and on failure it posts DispatchRunnable
 * code 7 to the viewer's handler. onPostExecute closes the dialog and starts the upload only for a
 * non-null token.
 */
package com.pelnobex.campusm.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class UploadTokenTask extends AsyncTask<Void, Void, String>
{
	final FileViewer viewer;
	private ProgressDialog progressDialog;

	UploadTokenTask(FileViewer fileViewer)
	{
		this.viewer = fileViewer;
	}
	/** The stored upload token, fetched first when there is none; null when the login fails. */
	@Override
	protected String doInBackground(Void... params)
	{
		FileViewer viewer = this.viewer;
		SharedPreferences sharedPrefs = viewer.getActivity().getSharedPreferences("CM", Context.MODE_PRIVATE);
		String uploadToken = sharedPrefs.getString("upload_token", null);

		if (uploadToken == null && !FileViewer.fetchUploadToken(viewer))
		{
			viewer.handler.post(new DispatchRunnable(this, 7));
			return null;
		}

		// The token is read again instead of returning uploadToken, because fetchUploadToken may
		// just have stored a new one.
		return sharedPrefs.getString("upload_token", null);
	}

	/** The upload starts here, on the main thread, where its progress dialog is made. */
	@Override
	protected void onPostExecute(String token)
	{
		super.onPostExecute(token);
		// Dismissed on both outcomes, before the upload task opens its own dialog.
		progressDialog.dismiss();
		if (token != null)
		{
			new FileUploadTask(viewer).execute(token);
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		FileViewer viewer = this.viewer;
		progressDialog = ProgressDialog.show(viewer.getActivity(),DataHelper.getDatabaseString(viewer.getContext(),R.string.lp_loading), DataHelper.getDatabaseString(viewer.getContext(),R.string.lp_pleaseWait), true);

	}
}
