/*
 * An in-app web browser screen. onCreateView reads the URL and options from the arguments, sets up
 * the WebView and toolbar, and loads the page, by POST when post parameters are given. YouTube
 * URLs are also handed to an outside app. The toolbar buttons share onClick, which tells them
 * apart by the tag each gets in setupWebView. Page and chrome events go to client classes that
 * receive this fragment. Downloads are queued with the system DownloadManager. A receiver,
 * registered in onCreateView and unregistered in onDestroyView, hears when they complete.
 */
package com.pelnobex.campusm.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.dialog.OnLoginDialogActionListener;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.CodeHelpers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.util.EncodingUtils;

public class Browser extends Fragment implements View.OnClickListener, DownloadListener {
	private View rootView;
	// Widgets
	WebView webView;
	/**
	 * These buttons start disabled in setupWebView. One button serves as both stop and refresh,
	 * and its tag decides which it does.
	 */
	ImageButton backButton, forwardButton, stopRefreshButton;
	private ImageButton shareButton;
	private LinearLayout toolbar;
	ProgressBar progressBar;
	private String url;
	private Handler handler;
	/**
	 * Constant that identifies the file chooser. fileChooserCallback and fileChooserOpened hold
	 * the chooser's state.
	 */
	public static final int FILE_CHOOSER_SELECT_FILE = 1020;
	ValueCallback fileChooserCallback;
	/**
	 * Id that enqueue returned for the latest download. Each new download overwrites it, and
	 * fileName too.
	 */
	long downloadId;
	String fileName;
	boolean hideSpinner = false;
	boolean fileChooserOpened = false;
	/**
	 * When set, it is registered with the host. onDestroy removes it from the host and clears it.
	 */
	FragmentHolder.OnActivityResultListener activityResultListener = null;
	public static final String ARG_URL = "url";
	boolean webViewLifecycleEnabled = false;
	private boolean wideViewPort = false;
	/**
	 * "Y" hides the toolbar. The default "N" keeps it, and setupWebView then turns on the built-in
	 * zoom controls.
	 */
	String noToolbarFlag = "N";
	DownloadManager downloadManager = null;
	DownloadManager.Request downloadRequest = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_browser, null);

		handler = new Handler();
		webView = (WebView) rootView.findViewById(R.id.webview);

		backButton = (ImageButton) rootView.findViewById(R.id.back);
		forwardButton = (ImageButton) rootView.findViewById(R.id.forward);
		stopRefreshButton = (ImageButton) rootView.findViewById(R.id.stoprefresh);
		shareButton = (ImageButton) rootView.findViewById(R.id.share);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
		toolbar = (LinearLayout) rootView.findViewById(R.id.toolbar);

		this.wideViewPort = false;

		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered here and unregistered in onDestroyView, so the two calls must stay paired.
		// Unregistering a receiver that is not registered throws IllegalArgumentException.
		getActivity().registerReceiver(onDownloadFileComplete, intentFilter, Context.RECEIVER_NOT_EXPORTED);

		// Wide view port is used only when the argument is exactly the string "true".
		if (this.getArguments() != null && this.getArguments().getString(ActionBroker.SET_USE_WIDE_VIEW_PORT) != null
				&& this.getArguments().getString(ActionBroker.SET_USE_WIDE_VIEW_PORT).equals("true")) {
			this.wideViewPort = true;
		}

		String postParams = null;
		if (getArguments() != null) {
			url = getArguments().getString(ARG_URL);
			// Only the part before the first '?' is decoded (see decodeURL).
			url = decodeURL(url);
			if (getArguments().containsKey("post_params")) {
				postParams = getArguments().getString("post_params");
			}
			if (getArguments().containsKey("noAndroidToolbar")) {
				noToolbarFlag = getArguments().getString("noAndroidToolbar");
			}
			if (getArguments().containsKey("hideLoadingSpinner")) {
				String hideSpinner = getArguments().getString("hideLoadingSpinner");
				// Accepts "Y" in either case. Any other value leaves the spinner shown.
				if (hideSpinner != null && hideSpinner.equalsIgnoreCase("Y")) {
					this.hideSpinner = true;
				}
			}
		}

		setupWebView();

		if (noToolbarFlag != null && noToolbarFlag.equalsIgnoreCase("Y")) {
			toolbar.setVisibility(View.GONE);
		}

		if (url.contains("youtube.com")) {
			handleYoutubeResource(this);
		}
		// The page is loaded only on first creation. When there is saved state the WebView is left
		// as it is, and setRetainInstance keeps this fragment instance across configuration
		// changes.
		if (savedInstanceState == null)
			if (url != null && !url.equals("")) {
				if (postParams != null) {
					// With post parameters the URL is requested by POST with them as the body.
					// Otherwise it is a plain GET.
					webView.postUrl(url, EncodingUtils.getBytes(postParams, "base64"));
				} else {
					webView.loadUrl(url);
				}
			}
		this.setRetainInstance(true);
		return rootView;
	}

	// YouTube pages are handed to the YouTube app or the system browser and this screen goes back
	static void handleYoutubeResource(Browser browser) {
		// Opens the URL through an ACTION_VIEW intent. DispatchRunnable with mode 2 is then posted
		// to the main-thread handler, so it runs on a later pass of the message loop rather than
		// inside onCreateView.
		browser.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(browser.url)));
		browser.handler.post(new DispatchRunnable(browser, 2));
	}

	// After the first page has loaded, the web view follows the screen's pause and resume
	static void onInsightHitAdded(Browser browser) {
		browser.webViewLifecycleEnabled = true;
	}

	/**
	 * Decodes only the path before the first '?' and appends every query part as written. For
	 * example, "a%20b?x=%2F" becomes "a b?x=%2F". URLDecoder also turns '+' in the path into a
	 * space. A trailing '?' with nothing after it is not kept, because split drops trailing empty
	 * parts. If the charset is rejected, the input is returned unchanged.
	 */
	public static String decodeURL(String url) {
		String decoded = url;
		try {
			String[] parts = url.split("\\?");
			decoded = URLDecoder.decode(parts[0], "utf8");

			if (parts.length > 1) {
				for (int i = 1; i < parts.length; i++) {
					decoded += "?" + parts[i];
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return decoded;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registerReceiver call in onCreateView. It runs before super while the
		// activity is still attached.
		getActivity().unregisterReceiver(onDownloadFileComplete);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaches the result listener from the host, so the host stops calling into this
		// destroyed fragment.
		if (activityResultListener != null) {
			((FragmentHolder) getActivity()).removeOnActivityResultListener(activityResultListener);
			activityResultListener = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by the tag string set in setupWebView. The stop/refresh button
		// does whatever its current tag names.
		if (v.getTag().equals("BACK")) {
			webView.goBack();
		} else if (v.getTag().equals("FORWARD")) {
			webView.goForward();
		} else if (v.getTag().equals("STOP")) {
			webView.stopLoading();
		} else if (v.getTag().equals("REFRESH")) {
			webView.reload();
		} else if (v.getTag().equals("SHARE")) {
			// Falls back from the current URL to the original request URL, then to the URL from
			// the arguments, whenever the one before is null or empty.
			String shareUrl = webView.getUrl();

			if (shareUrl == null || shareUrl.equals("")) {
				shareUrl = webView.getOriginalUrl();
			}
			if (shareUrl == null || shareUrl.equals("")) {
				shareUrl = this.url;
			}
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Share"));
		}

	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
			long contentLength) {
		try {
			// The file name is guessed from the URL and MIME type, passing null for the content
			// disposition.
			fileName = URLUtil.guessFileName(url, null, mimeType);

			downloadRequest = new DownloadManager.Request(Uri.parse(url));

			// Saves under that name in the public Downloads directory. The notification stays
			// after completion, and Wi-Fi or mobile data may be used.
			downloadRequest.setTitle(fileName).setMimeType(mimeType)
					.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
					.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
					.addRequestHeader("User-Agent", webView.getSettings().getUserAgentString())
					.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

			// A Cookie header is added only when cookies exist for the URL. The request then
			// carries the same cookies and user agent as the web view.
			String cookies = CookieManager.getInstance().getCookie(url);
			if (cookies != null && cookies.length() > 0) {
				downloadRequest.addRequestHeader("Cookie", cookies);
			}

			downloadManager = (DownloadManager) getActivity().getSystemService(
					Context.DOWNLOAD_SERVICE);

			// enqueue returns at once. Completion arrives later as a broadcast to
			// onDownloadFileComplete.
			downloadId = downloadManager.enqueue(downloadRequest);
		} catch (Exception e) {

			// Any failure is logged and the download is dropped. One example is a URL scheme that
			// DownloadManager.Request rejects.
			CodeHelpers.logError(e, new StringBuilder(""), "Browser : onDownloadStart : ");
		}
	}

	/**
	 * Created along with this fragment, so the same instance is registered in onCreateView and
	 * unregistered in onDestroyView.
	 */
	public BroadcastReceiver onDownloadFileComplete = new DownloadCompleteReceiver(this);

	@Override
	public void onPause() {
		super.onPause();
		// The web view is not paused with the fragment until onInsightHitAdded sets the flag.
		if (this.webViewLifecycleEnabled) {
			webView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.webViewLifecycleEnabled) {
			if (webView != null) {
				webView.onResume();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// Saves the WebView's history into the bundle. If that fails, the error is printed and
			// the fragment's own state is still saved.
			webView.saveState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Listener for login dialog actions, bound to this fragment.
	 */
	OnLoginDialogActionListener loginDialogListener = new LoginDialogListener(this);

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@SuppressWarnings({ "deprecation", "unused" })
	public void setupWebView() {
		WebSettings s = webView.getSettings();
		s.setSupportZoom(true);
		s.setJavaScriptEnabled(true);
		if (this.wideViewPort) {
			s.setUseWideViewPort(true);
		} else {
			s.setUseWideViewPort(false);
		}
		// Built-in zoom controls are on only when the flag is exactly "N". Any other value turns
		// them off, even one that still shows the toolbar.
		if (noToolbarFlag.equals("N")) {
			s.setBuiltInZoomControls(true);
		} else {
			s.setBuiltInZoomControls(false);
		}

		// DOM storage is enabled so pages that rely on web storage can keep data.
		s.setDomStorageEnabled(true);

		// Compatibility mode lets an https page load some http content.
		s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptThirdPartyCookies(webView, true);

		// The navigation buttons start disabled and half transparent until a later page event
		// changes them.
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		stopRefreshButton.setEnabled(false);

		backButton.setAlpha(0.5f);
		forwardButton.setAlpha(0.5f);
		stopRefreshButton.setAlpha(0.5f);

		backButton.setTag("BACK");
		backButton.setOnClickListener(this);

		forwardButton.setTag("FORWARD");
		forwardButton.setOnClickListener(this);

		// The combined button starts in its refresh role, with the refresh icon and tag.
		stopRefreshButton.setTag("REFRESH");
		stopRefreshButton.setImageResource(R.drawable.ic_refresh);
		stopRefreshButton.setOnClickListener(this);

		shareButton.setTag("SHARE");
		shareButton.setOnClickListener(this);

		// Links the page offers for download go to onDownloadStart.
		webView.setDownloadListener(this);

		// Page events and chrome events go to separate clients that hold this fragment.
		webView.setWebViewClient(new BrowserWebViewClient(this));
		webView.setWebChromeClient(new BrowserChromeClient(this));
		webView.requestFocus(View.FOCUS_DOWN);

	}
}
