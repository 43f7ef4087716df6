/*
 * Runs one deferred step on a HomeWeb, chosen by kind. Kinds 0 and 2 send CampusM.page.setState to
 * the page, 1 clears the cache, history and cache directory and then reloads the base URL, 3
 * blanks the view, 4 reloads from webHost, and any other kind reruns the app's startup.
 */
package com.pelnobex.campusm.fragment;

final class HomeWebActionRunnable implements Runnable
{
	public final int kind;
	final HomeWeb web;
	
	public HomeWebActionRunnable(HomeWeb web, int kind)
	{
		this.kind = kind;
		this.web = web;
	}
	
	@Override
	public final void run()
	{
		switch (kind)
		{
			case 0:
			{
				web.sendDataToWebview("CampusM.page.setState");
			} break;
			
			case 1:
			{
				web.webView.stopLoading();
				
				web.webView.clearCache(true);
				web.webView.clearHistory();
				HomeWeb.clearCacheDirectory(web);
				
				// webHost becomes the shared static nativeBaseUrl with campusm/android appended,
				// and a slash is added only when it is missing, so h/ and h both give
				// h/campusm/android. Without a webHost, the earlier nativeBaseUrl is loaded.
				if (web.application.startupData.containsKey("webHost"))
				{
					String webHost = web.application.startupData.get("webHost");
					if (webHost != null)
					{
						if (webHost.endsWith("/"))
							HomeWeb.nativeBaseUrl = webHost+"campusm/android";
						else
							HomeWeb.nativeBaseUrl = webHost+"/campusm/android";
					}
				}
				
				web.webView.loadUrl(HomeWeb.nativeBaseUrl);
			} break;
			
			case 2:
			{
				web.sendDataToWebview("CampusM.page.setState");
			} break;
			
			case 3:
			{
				//Stop the webview/javascript processing by blanking target
				if (web.webView != null)
					web.webView.loadUrl("about:blank");
			} break;
			
			case 4:
			{
				// Unlike kind 1, nothing loads when webHost is absent or null, and a null webView
				// is skipped.
				if (web.application.startupData.containsKey("webHost"))
				{
					String webHost = web.application.startupData.get("webHost");
					if (webHost != null)
					{
						if (webHost.endsWith("/"))
							HomeWeb.nativeBaseUrl = webHost+"campusm/android";
						else
							HomeWeb.nativeBaseUrl = webHost+"/campusm/android";
						
						if (web.webView != null)
							web.webView.loadUrl(HomeWeb.nativeBaseUrl);
					}
				}
			} break;
			
			default:
			{
				web.application.doStartup(web.getActivity(), false, true);
			} break;
		}
	}
}
