package com.pelnobex.campusm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.keele.R;

import helpers.BundleHelper;

/**
 * Screen that loads a login URL in a WebView so the user passes through SSO; the URL comes only
 * from the ARG_URL argument.
 */
public class SSOAuthoriseWebFragment extends Fragment {

    
    private View rootView;
    private String url;
    private WebView webView;
    ProgressBar progressBar;
    String requestUrl;
    public static final String ARG_URL = "inURL";
    public static final String REQUEST_URL = "requestURL";
    public static final String SSOLISTENER = "listener";
    AuthorizingFragmentListener listener;


    /**
     * Add a fragment to force the user through the login process
     * @param fh The fragment holder to swap this fragment in to.
     * @param loginUrl The URL that will be used to trigger and force the user through the SSO process
     * @param requestUrl The request URL passed on to the fragment
     * @param listener The fragment listener for the SSO process
     */
    public static void NavigateToSSOReauth(FragmentHolder fh,String loginUrl, String requestUrl, AuthorizingFragmentListener listener) {


        // Both URLs travel as fragment arguments, so they are read back in onCreateView rather
        // than held in fields here.
        Bundle args = BundleHelper.bundleOf(SSOAuthoriseWebFragment.ARG_URL,loginUrl,SSOAuthoriseWebFragment.REQUEST_URL,requestUrl);
        Fragment ssof  = new SSOAuthoriseWebFragment();
        ((SSOAuthoriseWebFragment)ssof).setWebServiceListener(listener);
        fh.navigate(32,ssof,args);

    }

    public SSOAuthoriseWebFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        rootView = inflater.inflate(R.layout.sso_authorise_web_fragment,null);


        // Without arguments url stays null and loadUrl below receives null.
        if(getArguments()!=null){
            url = getArguments().getString(ARG_URL);
            requestUrl = getArguments().getString(REQUEST_URL);
        }
        CookieManager.getInstance().flush();
        webView = (WebView) rootView.findViewById(R.id.webView);
        CookieManager.getInstance().flush();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        
        progressBar.setVisibility(View.VISIBLE);
        
        // The client is built before loadUrl so the first page load already goes through it.
        webView.setWebViewClient(new MultiModeWebViewClient(this, 2));

        WebSettings webSettings = webView.getSettings();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Third-party cookies are allowed for this WebView so identity-provider cookies set in
        // frames or redirects are kept.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(this.url);
        return rootView;
    }




    public void setWebServiceListener(AuthorizingFragmentListener newListener){
        listener = newListener;
    }
    
}
