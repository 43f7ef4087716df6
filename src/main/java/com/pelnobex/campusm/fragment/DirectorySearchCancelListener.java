/*
 * When the directory search dialog is cancelled, stops the search only if it has produced no
 * results so far.
 */
package com.pelnobex.campusm.fragment;

import android.app.SearchManager;

final class DirectorySearchCancelListener implements SearchManager.OnCancelListener
{
	final Directory directory;
	DirectorySearchCancelListener(Directory d)
	{
		directory=d;
	}
	@Override
	public void onCancel()
	{
		if(directory.results.size()==0)
		{
			directory.searchManager.stopSearch();
		}
		
	}
}
