/*
 * Shows the terms-of-use page in a WebView, loaded from the "termsOfUse" default URL with the
 * organisation code appended. The progress bar is package-private, so TermsWebViewClient can reach
 * it. The Done button dismisses through DialogDismissClickListener.
 */
package com.pelnobex.campusm.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

public class TermsOfUseDialog extends DialogFragment {
	private View rootView;
	private cmApp app;
	ProgressBar loadingBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = inflater.inflate(R.layout.dialog_terms, null);
		app = (cmApp)getActivity().getApplication();
		loadingBar = (ProgressBar)rootView.findViewById(R.id.pbLoading);
		WebView wv = (WebView)rootView.findViewById(R.id.webview);

        // Compatibility mode lets the page load some insecure subresources, and third-party
        // cookies are accepted for this WebView.
        wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager mcookieManager = CookieManager.getInstance();
        mcookieManager.setAcceptThirdPartyCookies(wv, true);
		// Plain concatenation, so the configured base must end exactly where the organisation code
		// belongs.
		wv.loadUrl(app.defaults.getProperty("termsOfUse") + cmApp.getOrgCode(app));
		wv.setWebViewClient(new TermsWebViewClient(this));
		
		Button btn = (Button)rootView.findViewById(R.id.btnOK);
		btn.setText(DataHelper.getDatabaseString(getString(R.string.lp_done)));
		// Kind 2 falls into DialogDismissClickListener's default branch, which casts to
		// TermsOfUseDialog.
		btn.setOnClickListener(new DialogDismissClickListener(this, 2));
		app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Terms of Use");
		
		return rootView;
	}
}
