/*
 * Calls Directory.runSearch for its directory, with null as the second argument.
 */
package com.pelnobex.campusm.fragment;

final class DirectoryClearRunnable implements Runnable
{
	final Directory directory;
	
	DirectoryClearRunnable(Directory directory)
	{
		super();
		this.directory = directory;
	}
	
	@Override
	public final void run()
	{
		Directory.runSearch(directory, null);
	}
}
