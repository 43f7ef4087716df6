/*
 * Handles the in-app browser's page events and the links its WebView is asked to open. On page
 * start and finish it updates the back, forward and stop/refresh buttons, the progress bar, the
 * action-bar title and the pull-to-refresh state, and records a page hit once the page has loaded.
 * shouldOverrideUrlLoading first rewrites unknown links into campusm actions. It then either hands
 * each link to the activity or to another app and returns true, or returns false so the WebView
 * loads it itself. All state lives in the Browser fragment passed to the constructor.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.dialog.HttpLoginDialog;
import com.pelnobex.campusm.iaap.TokenManager;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.DataHelper;

import java.net.URISyntaxException;
import java.net.URLEncoder;

final class BrowserWebViewClient extends WebViewClient
{
    /**
     * The owning fragment; every callback reads and updates its views and flags, so it must
     * already hold its webView and buttons when the first event arrives.
     */
    final Browser browser;
    
    BrowserWebViewClient(final Browser browser) {
        this.browser = browser;
    }
    
    @Override
    public final void onLoadResource(final WebView webView, final String s) {
        super.onLoadResource(webView, s);
        // Any resource whose URL contains youtube.com, including scripts and images, triggers the
        // fragment's YouTube handling, not just page navigations.
        if (s.contains("youtube.com")) {
            Browser.handleYoutubeResource(this.browser);
        }
    }
    
    @Override
    public final void onPageFinished(final WebView webView, final String title) {
        // Button state is taken from the WebView's history at finish time, so it reflects the page
        // just loaded; disabled buttons are dimmed to half opacity.
        if (this.browser.webView.canGoBack()) {
            this.browser.backButton.setEnabled(true);
            this.browser.backButton.setAlpha(1.0f);
        }
        else {
            this.browser.backButton.setEnabled(false);
            this.browser.backButton.setAlpha(0.5f);
        }
        if (this.browser.webView.canGoForward()) {
            this.browser.forwardButton.setEnabled(true);
            this.browser.forwardButton.setAlpha(1.0f);
        }
        else {
            this.browser.forwardButton.setEnabled(false);
            this.browser.forwardButton.setAlpha(0.5f);
        }
        // After a load the shared stop/refresh button switches back to refresh mode; its tag
        // string is what distinguishes the two modes.
        this.browser.stopRefreshButton.setEnabled(true);
        this.browser.stopRefreshButton.setAlpha(255);
        this.browser.stopRefreshButton.setTag("REFRESH");
        this.browser.stopRefreshButton.setImageResource(R.drawable.ic_refresh);
        // Runs script in the page that raises an alert whose text is TITLEBACK:: followed by
        // document.title, so the title reaches whatever handles this WebView's JavaScript alerts.
        this.browser.webView.loadUrl("javascript:(function() {alert('TITLEBACK::' + document.title);})()");
        try {
            ((FragmentHolder)this.browser.getActivity()).setPullToRefreshComplete();
        }
        catch (Exception ex) {
            Dbg.e("Browser: onPageFinished", "error setPullToRefreshComplete: " + ex.toString());
            ex.printStackTrace();
        }
        this.browser.progressBar.setVisibility(View.GONE);
        // The title and hit steps share one try block, so a failure setting the title also skips
        // the insight hit for that page.
        try {
            if (this.browser.webView.getTitle() != null) {
                ((FragmentHolder)this.browser.getActivity()).getSupportActionBar().setTitle(this.browser.webView.getTitle());
            }
            // No hit is recorded while the fragment's fileChooserOpened flag is set.
            if (!this.browser.fileChooserOpened) {
                Dbg.d("Browser: onPageFinished", "Sending a hit to insight with this hit type:" + cmApp.INSIGHT_HIT_PAGE + "and desc: " + this.browser.webView.getUrl());
                ((cmApp)this.browser.getActivity().getApplication()).addHitToInsight(cmApp.INSIGHT_HIT_PAGE, this.browser.webView.getUrl());
                Browser.onInsightHitAdded(this.browser);
            }
        }
        catch (Exception ex2) {
            Dbg.e("Browser: onPageFinished", "error adding insight hit: " + ex2.toString());
            ex2.printStackTrace();
        }
    }
    
    @Override
    public final void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
        // Mirrors onPageFinished: while loading, the same button becomes a stop button, tagged
        // STOP with the cancel icon.
        this.browser.stopRefreshButton.setEnabled(true);
        this.browser.stopRefreshButton.setAlpha(1.0f);
        this.browser.stopRefreshButton.setTag("STOP");
        this.browser.stopRefreshButton.setImageResource(R.drawable.ic_cancel);
        // hideSpinner lets the fragment suppress the progress bar for loads it starts itself.
        if (!this.browser.hideSpinner) {
            this.browser.progressBar.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public final void onReceivedHttpAuthRequest(final WebView webView, final HttpAuthHandler httpAuthHandler, final String s, final String s2) {
        if (this.browser.getContext() == null) {
            final String s3 = "Browser";
            final String s4 = "onReceivedHttpAuthRequest: Null Context";
            Log.e(s3, s4);
        }
        // The WebView's pending auth request is passed to HttpLoginDialog together with the
        // fragment's loginDialogListener.
        new HttpLoginDialog(this.browser.getContext(), this.browser.loginDialogListener).showLoginDialog(httpAuthHandler);
    }
    
    /**
     * Returning true means the link was handled here and the WebView does not load it; false lets
     * the WebView load it normally.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, String s) {
        if (!s.contains("http://") && !s.contains("https://") && !s.contains("campusm://") && !s.contains("about:blank")) {
            s = "campusm://openURL?url=" + URLEncoder.encode(s) + "&type=external";
        }
        // A token link is stored by TokenManager and the activity is told about it; the link
        // itself is never loaded.
        if (s.contains("campusm://token=")) {
            new TokenManager().saveMoodleToken(this.browser.getActivity().getApplicationContext(), s);
            ((FragmentHolder)this.browser.getActivity()).notifyMoodleTokenSaved();
            // Sends a Back key-down to the activity, closing the browser after the token is saved.
            this.browser.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return true;
        }
        if (!s.startsWith("openURL:") && !s.startsWith("campusm:")) {
            if (s.startsWith("intent:")) {
                final PackageManager packageManager = this.browser.getContext().getPackageManager();
                try {
                    // Parses the intent: URI into an Intent. Clearing its component and selector
                    // makes the target resolve from its action and data, and adding BROWSABLE
                    // limits matches to activities that accept that category.
                    final Intent parseUri = Intent.parseUri(s, 1);
                    parseUri.addCategory(Intent.CATEGORY_BROWSABLE);
                    parseUri.setComponent(null);
                    parseUri.setSelector(null);
                    if (parseUri.resolveActivity(packageManager) != null) {
                        this.browser.getActivity().startActivity(parseUri);
                    }
                    else {
                        // When no installed activity can take the intent, a localized
                        // not-installed message is shown instead, and the link still counts as
                        // handled.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this.browser.getContext());
                        builder.setMessage(DataHelper.getDatabaseString(this.browser.getContext(), R.string.lp_appNotInstalled));
                        builder.setPositiveButton(DataHelper.getDatabaseString(this.browser.getContext(), R.string.lp_OK), null);
                        builder.show();
                    }
                    return true;
                }
                catch (URISyntaxException ex) {
                    ex.printStackTrace();
                    // A malformed intent URI is not handled here, so the WebView tries to load it
                    // itself.
                    return false;
                }
            }
            if (s.startsWith("mailto:")) {
                s = s.replaceFirst("mailto:", "").trim();
                final String[] array = { s };
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("plain/text").putExtra("android.intent.extra.EMAIL", array);
                this.browser.startActivity(intent);
                return true;
            }
            if (s.startsWith("tel:")) {
                // DIAL opens the dialer with the number filled in; it does not place the call.
                this.browser.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(s)));
                return true;
            }
            if (s.startsWith("vnd.youtube:")) {
                // The video id sits between the 12-character vnd.youtube: prefix and the first ?;
                // vnd.youtube:abc?x gives abc. Without a ? the link is swallowed and nothing
                // opens.
                final int index = s.indexOf("?");
                if (index > 0) {
                    this.browser.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(String.format("http://www.youtube.com/watch?v=%s", s.substring(12, index)))));
                }
                return true;
            }
            // MP3 links are handed to an audio player app rather than played inside the WebView.
            if (s.endsWith(".mp3")) {
                final Intent intent2 = new Intent("android.intent.action.VIEW");
                intent2.setDataAndType(Uri.parse(s), "audio/*");
                this.browser.startActivity(intent2);
                return true;
            }
            if (!s.endsWith(".mp4")) {
                s.endsWith(".3gp");
            }
            // Every other http or https link, including .mp4 and .3gp ones, is loaded by the
            // WebView itself.
            return false;
        }
        else {
            // openURL: and campusm: links, including those wrapped above, are parsed into an
            // action that the hosting FragmentHolder performs.
            final ActionBroker.ActionInstance parseUrlAction = new ActionBroker(this.browser.getActivity()).parseUrlAction(s);
            ((FragmentHolder)this.browser.getActivity()).performAction(parseUrlAction);
            return true;
        }
    }
}
