/*
 * Builds a WebView in code with JavaScript and DOM storage on, looks up the stored details of the
 * instance named in the arguments, and passes them to ProductsWebviewClient before loading
 * productUrl. The host activity must be a FragmentHolder. A Moodle token listener is registered
 * with it here and removed in onDestroy.
 */
package com.pelnobex.campusm.iaap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

/**
 * Screen of a web product instance (campusm://productscreen/...): shows the product's page, whose
 * requests (state, location, profile update, Moodle token, app links) ProductsWebviewClient answers.
 * Arguments: productUrl, productName, productInstanceId, altUserAgent.
 */
public class ProductsFragment extends Fragment {
    WebView webView;
    cmApp app;
    private FragmentHolder.OnMoodleTokenSavedListener moodleTokenListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (cmApp) getActivity().getApplication();
        webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Cookies set by other hosts are accepted for this WebView, so content embedded from
        // elsewhere keeps its session.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // The flag replaces the entire default user agent string with the fixed one, not just part
        // of it.
        if (getArguments().getBoolean("altUserAgent", false)) {
            settings.setUserAgentString("Chrome/108.0.0.0 Mobile");
        }

        String productName = getArguments().getString("productName");
        String instanceId = getArguments().getString("productInstanceId", "-1");
        ProductsDataModel dataModel = new ProductsDataHelper(app).getProductDetails(instanceId);
        if (dataModel == null) {
            // An instance the startup sync has not delivered: the page gets no config
            dataModel = new ProductsDataModel();
            dataModel.setProductInstanceId(Integer.parseInt(instanceId));
            dataModel.setProductName(productName);
            dataModel.setProductConfig("{}");
        }
        webView.setWebViewClient(new ProductsWebviewClient(getActivity(), webView, app, dataModel, new LoginDialogCancelListener(this)));
        webView.setWebChromeClient(new PermissionWebChromeClient(this));
        moodleTokenListener = new MoodleTokenSavedListener(this);
        ((FragmentHolder) getActivity()).addOnMoodleTokenSavedListeners(moodleTokenListener);
        webView.loadUrl(getArguments().getString("productUrl"));
        return webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity() can be null once the fragment is detached, and the check keeps the cast
        // from failing. Clearing the field stops a second removal.
        if (moodleTokenListener != null && getActivity() != null) {
            ((FragmentHolder) getActivity()).removeMoodleTokenSavedListeners(moodleTokenListener);
            moodleTokenListener = null;
        }
    }
}
