/*
 * Runs one NewsManager update chosen by the action code. Code 0 loads feeds; 1 refreshes the list
 * and hides the progress bar; any other value asks the app to update its feeds.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

final class NewsUpdateRunnable implements Runnable
{
	public final int action;
	final NewsManager manager;
	
	public NewsUpdateRunnable(NewsManager nm,int i)
	{
		action=i;
		manager=nm;
	}
	@Override
	public void run()
	{
		switch(action)
		{
			case(0):
				NewsManager.loadFeeds(manager);
				break;
			
			case(1):
			{
				manager.refreshList();
				manager.progressBar.setVisibility(View.GONE);
				break;
			}
			default:
			{
				manager.app.updateFeeds();
				break;
			}
		}
	}
	
}
