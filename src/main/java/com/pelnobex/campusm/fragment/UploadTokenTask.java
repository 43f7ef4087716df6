package com.pelnobex.campusm.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class UploadTokenTask extends AsyncTask<Void, Void, Void>
{
	final FileViewer viewer;
	private ProgressDialog progressDialog;

	UploadTokenTask(FileViewer fileViewer)
	{
		this.viewer = fileViewer;
	}
	@Override
	protected Void doInBackground(Void... params)
	{
		FileViewer viewer = this.viewer;
		SharedPreferences sharedPrefs = viewer.getActivity().getSharedPreferences("CM", 0);
		String uploadToken = sharedPrefs.getString("upload_token", null);

		if (uploadToken == null)
		{
			boolean getUploadToken = FileViewer.fetchUploadToken(viewer);

			if (getUploadToken)
			{
				String url = sharedPrefs.getString("upload_token", null);
				new FileUploadTask(viewer).execute(url);

			}
			else
			{

				viewer.handler.post(new DispatchRunnable(this, 7));

			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		progressDialog.dismiss();

	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		FileViewer viewer = this.viewer;
		progressDialog = ProgressDialog.show(viewer.getActivity(),DataHelper.getDatabaseString(viewer.getContext(),R.string.lp_loading), DataHelper.getDatabaseString(viewer.getContext(),R.string.lp_pleaseWait), true);

	}
}
