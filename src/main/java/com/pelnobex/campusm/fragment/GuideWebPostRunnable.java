package com.pelnobex.campusm.fragment;

/**
 * kind 0 and 1 are no-op delays; any other kind restores the saved scroll position.
 */
final class GuideWebPostRunnable implements Runnable
{
	public final int kind;
	final GuideWebViewClient webViewClient;
	
	public GuideWebPostRunnable(GuideWebViewClient webViewClient, int kind)
	{
		this.kind = kind;
		this.webViewClient = webViewClient;
	}
	
	@Override
	public final void run()
	{
		switch (kind)
		{
			case 0:
			{
				// Delayed follow-up after an action; nothing further to do
			} break;
			
			case 1:
			{
				// Delayed follow-up after an action; nothing further to do
			} break;
			
			default:
			{
				GuideWeb guideWeb = webViewClient.guideWeb;
				// lastScroll is a fraction of the content height; with top 0, height 2000 and
				// 0.25, it scrolls to 500.
				float percentage = guideWeb.webView.getContentHeight() - guideWeb.webView.getTop();
				percentage *= guideWeb.lastScroll;
				int scrollY = Math.round(guideWeb.webView.getTop() + percentage);
				guideWeb.webView.scrollTo(0, scrollY);
			} break;
		}
	}
}
