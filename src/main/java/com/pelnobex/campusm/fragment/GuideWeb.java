/*
 * Shows a guide item in a WebView, rebuilding the page from the fragment arguments and locally
 * stored assets on every resume. onResume configures the WebView, records a page hit, sets the
 * action bar title, then wraps the item HTML with the device header, inline CSS, inline scripts
 * and the device footer, and loads it against the configured web host. The scroll position is kept
 * as a fraction of the content height on pause and in the saved state, and lastScroll is read back
 * on creation. The two sendLocationData methods turn a location pick outcome into a javascript:
 * URL and store it in locationScript rather than running it.
 */
package com.pelnobex.campusm.fragment;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.GUIElement.ILocationPickupListener;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

import java.util.HashMap;
import java.util.List;

public class GuideWeb extends Fragment{

	ProgressBar progressBar;
	cmApp app;
	WebView webView;
	ILocationPickupListener locationPickupListener;

	String locationScript = null;

	/**
	 * Returns true when the WebView had history and went back a page, so the caller should consume
	 * the back press; returns false before the first onResume, when webView is still null, or when
	 * there is no history.
	 */
	public boolean onBackPressed(){
		if(webView!=null && webView.canGoBack()){
			webView.goBack();
			return true;
		}
		else return false;
	}

	/**
	 * Scrolled fraction of the content height, or -1 until a pause or a restored state sets it.
	 */
	float lastScroll = -1;
	private View rootView;

	Handler handler;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	  super.onCreateOptionsMenu(menu,inflater);
	}

	private String title = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_guide_web, null);

		handler = new Handler();

		PreferenceManager.getDefaultSharedPreferences(getActivity());

		progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
		app = ((cmApp) getActivity().getApplication());

		// Reads back the value that onSaveInstanceState writes under the same key.
		if(savedInstanceState != null){
				if(savedInstanceState.containsKey("lastScroll"))
						lastScroll = savedInstanceState.getFloat("lastScroll");
		}

			return rootView;
	}




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

			return true;
	}

	@Override
	public void onPause() {
			super.onPause();

			float scrollPos = 0;

			if(webView != null){
					float top = (float) webView.getTop();
					float contentHeight = (float) webView.getContentHeight();
					// Example: scrollY 600, top 0 and contentHeight 3000 give 0.2. A contentHeight
					// of 0 makes this float division Infinity, or NaN when the numerator is also
					// 0.
					scrollPos = (float) (((float)webView.getScrollY() - top) / contentHeight);
			}

			lastScroll = scrollPos;
	}

	@Override
	public void onResume() {
			super.onResume();

			// The WebView is looked up on each resume, so it stays null until the first onResume;
			// onBackPressed and the scroll code check for that.
			webView = ((WebView) rootView.findViewById(R.id.webview) );

			WebSettings webSettings = webView.getSettings();


			webSettings.setSupportZoom(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);



			// A new client built with this fragment is attached each time;
			// GuideLocationPickupListener reaches the fragment back through that client's guideWeb
			// field.
			webView.setWebViewClient(new GuideWebViewClient(this));

			// getArguments() must be non-null here. If itemHTML is absent, html is null and the
			// concatenation below inserts the text "null".
			String html = ((String) getArguments().getString("itemHTML"));
			String css = ((String) getArguments().getString("itemCSS"));

			title = ((String) getArguments().getString("title"));

			Dbg.d("GuideWeb:onPageFinished","Sending a hit to insight with this hit type:"+cmApp.INSIGHT_HIT_PAGE+"and desc: "+title);
			app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, title);

			((FragmentHolder) getActivity()).getSupportActionBar().setTitle(title);

			Boolean about = getArguments().getBoolean("isAbout");

			String itemNo = getArguments().getString("itemNo");

			HashMap<String, String> device = app.dh.getContentForDevice("Android", app.profileId);

			String devHeader = "";
			String devFooter = "";

			// A missing device map or key leaves the header or footer empty.
			if(device != null)
			{
				if(device.containsKey("header"))devHeader = device.get("header");
				if(device.containsKey("footer"))devFooter = device.get("footer");
			}


			String cssString = "";


			// The css argument is used as a URL whose stored body is inlined in a STYLE element; a
			// null or empty value adds no styles.
			if(css != null && !css.equals("")){
				String url = css;
				String cssTag = "<STYLE type=\"text/css\">";

				String cssBody = app.dh.getCssForURL(url, app.profileId);

				String cssClose = "</STYLE>";

				cssString = cssTag+cssBody+cssClose;
			}


			String scripts = "";
			// Each script URL stored for the item is inlined in its own script element, in list
			// order.
			if(itemNo != null){
				List<String> urls = app.dh.getJSURLForItemNo(itemNo, app.profileId);
				for(String url : urls){
					scripts+="<script type=\"text/javascript\">";
					scripts+=app.dh.getJSForURL(url, app.profileId);
					scripts+="</script>";
				}
			}


			// Styles and scripts come before the item HTML, so they are already defined when its
			// content is parsed.
			html = devHeader+cssString+scripts+html+devFooter;

			Dbg.v("CM",html);

			// webHost must be present, or endsWith throws NullPointerException. Only one trailing
			// "/" is removed, so relative links in the page resolve against the host; the history
			// URL is left empty.
			String host = app.startupData.get("webHost");
			if(host.endsWith("/"))
			{
				host = host.substring(0,host.length()-1);

			}
			webView.loadDataWithBaseURL(host, html, "text/html", "UTF-8", "");

			Dbg.d("GUIDEWEB", "Title: " + title);


			((FragmentHolder) getActivity()).getSupportActionBar().setTitle(title);

	}


	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Same fraction as in onPause, but taken from the current view; 0 is saved when there is
		// no WebView yet.
		float scrollPos = 0;

		if(webView != null){
				float top = (float) webView.getTop();
				float contentHeight = (float) webView.getContentHeight();
				scrollPos = (float) (((float)webView.getScrollY() - top) / contentHeight);
		}

		outState.putFloat("lastScroll", scrollPos);

		super.onSaveInstanceState(outState);
	}

	/**
	 * @param callback the callback string that will be used in the javascript
	 */
	public void sendLocationData(String callback) {
			// Example: the callback "onLoc" gives javascript:onLoc("cancel"); the callback name is
			// inserted as given.
			this.locationScript = "javascript:" + callback + "(\"cancel\");";
	}

	/**
	 * @param callback the callback string that will be used in the javascript
	 * @param address to pass to the web page
	 */
	public void sendLocationData(String callback, Address address) {
			JsonObject json = new JsonObject();
			// getMaxAddressLineIndex returns -1 when there are no lines, so maxLines is 0 and the
			// address is empty. With three lines a, b and c the result is "a, b, c".
			int maxLines = address.getMaxAddressLineIndex() + 1;
			StringBuilder addressString = new StringBuilder();
			for (int l = 0; l < maxLines; l++) {
					if (maxLines > 0 && l != maxLines - 1) {
							addressString.append(address.getAddressLine(l) + ", ");
					} else {
							addressString.append(address.getAddressLine(l));
					}
			}
			json.addProperty("address", addressString.toString());
			String postcode = address.getPostalCode();
			// A missing postcode is sent as an empty string, not as JSON null.
			json.addProperty("postcode", postcode == null ? "" : postcode);
			// Example: javascript:cb("complete",1.5,-0.25,{"address":"a, b","postcode":""}); the
			// coordinates appear in Java's double string form.
			this.locationScript = "javascript:" + callback + "(\"complete\"," + address.getLatitude() + "," + address.getLongitude() + "," + json.toString() + ");";
	}

}
