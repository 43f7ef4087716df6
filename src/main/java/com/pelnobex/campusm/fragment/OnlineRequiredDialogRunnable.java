/*
 * Shows an error dialog with the fixed title Error and the text resource
 * lp_mustBeOnline_toAddRemoveNewsFeed. The message and OK label go through
 * DataHelper.getDatabaseString, and OK only closes the dialog.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class OnlineRequiredDialogRunnable implements Runnable
{
	final NewsManager newsManager;
	
	OnlineRequiredDialogRunnable(NewsManager newsManager)
	{
		super();
		this.newsManager = newsManager;
	}
	
	@Override
	public final void run()
	{
		new AlertDialog.Builder(newsManager.getActivity())
		.setTitle("Error")
	    .setMessage(DataHelper.getDatabaseString(newsManager.getString(R.string.lp_mustBeOnline_toAddRemoveNewsFeed)))
	    .setPositiveButton(DataHelper.getDatabaseString(newsManager.getString(R.string.lp_OK)), null).show();
	}
}
