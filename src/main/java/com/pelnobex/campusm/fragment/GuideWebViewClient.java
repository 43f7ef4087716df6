package com.pelnobex.campusm.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.NetworkHelper;

import helpers.BundleHelper;

final class GuideWebViewClient extends WebViewClient
{
	final GuideWeb guideWeb;
	
	GuideWebViewClient(GuideWeb guideWeb)
	{
		super();
		this.guideWeb = guideWeb;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Dbg.d("GUIDEWEB", "Url: "+url);
		
		if (url.contains("resource://"))
			url = url.replace("resource://", "campusm://resource");
		
		if (url.contains("uniloc://"))
			url = url.replace("uniloc://", "campusm://uniloc");
		
		if (NetworkHelper.isFileToDownload(url))
		{
			NetworkHelper.downloadAndOpenFileWithURL(url, guideWeb.getActivity());
			return true;
		}
		
		if (url.contains("campusm://"))
		{
			ActionBroker broker = new ActionBroker(guideWeb.getActivity());
			ActionBroker.ActionInstance action = broker.parseUrlAction(url);
			// The legacy parser runs only when the current parser returns null. Any exception it
			// throws is printed, and action stays null.
			try
			{
				if (action == null)
					action = broker.parseUrlActionLegacy(url);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// The listener is stored for every locationPicker URL, but it is passed on only when
			// the parsed action has extras.
			if (url.contains("locationPicker"))
			{
				// The picked place (or the cancel) becomes locationScript, which onPageFinished
				// loads.
				guideWeb.locationPickupListener = new GuideLocationPickupListener(this);
				
				if (action != null && action.getExtras() != null)
				{
					Bundle extras = action.getExtras();
					extras.putParcelable(LocationPicker.ARG_LOCATION_PICKUP_LISTENER, guideWeb.locationPickupListener);
				}
			}
			
			if (action != null)
			{
				if (url.contains("addressPicker") || url.contains("storedAddress"))
				{
					action.getDescription();
					guideWeb.handler.postDelayed(new GuideWebPostRunnable(this, 0), 500L);
				}
				else
				{
					action.getDescription();
					guideWeb.handler.postDelayed(new GuideWebPostRunnable(this, 1), 2000L);
				}
				
				// Address and stored-address actions give performAction this fragment as well as
				// the action, while all others give only the action.
				if (url.contains("addressPicker") || url.contains("storedAddress"))
					((FragmentHolder)guideWeb.getActivity()).performAction(action, guideWeb);
				else
					((FragmentHolder)guideWeb.getActivity()).performAction(action);
			}
			else
				Dbg.e("POCKETGUIDE_WEB", "Action could not be parsed. Url: "+url);
			
			return true;
		}
		else if (url.contains("tel:"))
		{
			// The go-home listener is removed before the dialer is started, and the mailto branch
			// does the same.
			guideWeb.app.removeGoHomeListener();
			
			Intent intent = new Intent(Intent.ACTION_DIAL);
		    intent.setData(Uri.parse(url));
		    guideWeb.startActivity(intent);
			
			return true;
		}
		else if (MailTo.isMailTo(url))
		{
			guideWeb.app.removeGoHomeListener();
			
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
	        guideWeb.startActivity(Intent.createChooser(intent, "Send Email"));
			
			return true;
		}
		else
		{
			// Every other URL opens on screen 17, with the URL under the bundle key url, instead
			// of loading in place.
			Bundle arguments = BundleHelper.createStringBundle("url", url);
			((FragmentHolder)guideWeb.getActivity()).navigate(17, arguments);
			return true;
		}
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		guideWeb.progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public final void onPageFinished(WebView view, String url)
	{
		guideWeb.progressBar.setVisibility(View.GONE);
		// A non-negative lastScroll is a scroll fraction, and 300 ms after loading,
		// GuideWebPostRunnable kind 2 scrolls to top + fraction × (content height − top). For
		// example, top 0, height 2000 and fraction 0.25 give scrollY 500.
		if (guideWeb.lastScroll >= 0f)
			guideWeb.handler.postDelayed(new GuideWebPostRunnable(this, 2), 300L);
    	
    	// A pending locationScript is loaded after a page finishes, and it is not cleared here, so
    	// it runs again after every later page.
    	if (guideWeb.locationScript != null)
    		guideWeb.webView.loadUrl(guideWeb.locationScript);
	}
}
