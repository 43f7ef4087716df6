/*
 * Resumes work once web page authorising finishes, chosen by kind: 0 restarts the directory search
 * of a WebAppHolder, 1 does the same through a DirectoryResponseListener, and any other kind
 * reloads a WebApp's inurl. The target must match the kind.
 */
package com.pelnobex.campusm.fragment;

final class AuthorizationFinishedListener implements AuthorizingFragmentListener
{
	public final int kind;
	final Object target;
	
	public AuthorizationFinishedListener(Object target, int kind)
	{
		this.kind = kind;
		this.target = target;
	}
	
	@Override
	public final void finishedWebPageAuthorising()
	{
		switch (kind)
		{
			case 0:
			{
				WebAppHolder target = (WebAppHolder)this.target;
				target.directory.startSearch();
			} break;
			
			case 1:
			{
				DirectoryResponseListener target = (DirectoryResponseListener)this.target;
				target.directory.startSearch();
			} break;
			
			default:
			{
				WebApp target = (WebApp)this.target;
				
				WebApp.loadHtml(target, target.inurl);
			} break;
		}
	}
}
