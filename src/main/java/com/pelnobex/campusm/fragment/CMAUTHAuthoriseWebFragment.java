/*
 * Shows a web page for re-authorising a CMAUTH service access inside a WebView, with a progress
 * bar visible while it loads. NavigateToCMAUTHReauth builds the fragment, sets its listener
 * directly and hands it to the fragment holder with the URL and service access id as arguments.
 * onCreateView then reads those arguments, sets up the WebView for script, DOM storage, database
 * storage and third-party cookies, and loads the URL. Page events go to a MultiModeWebViewClient
 * built with this fragment.
 */
package com.pelnobex.campusm.fragment;

import android.content.Context;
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

public class CMAUTHAuthoriseWebFragment extends Fragment
{
  public static final String ARG_URL = "inURL";
  public static final String SERVICEACCESSID = "serviceAccessId";
  public static final String CMAUTHLISTENER = "listener";

  ProgressBar progressBar;
  
  String serviceAccessId;
  
  AuthorizingFragmentListener listener;
  
  private WebView webView;
    
  private View rootView;
    
  private String url;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
  {
    super.onCreateView(inflater, container, savedInstanceState);
    
    rootView = inflater.inflate(R.layout.sso_authorise_web_fragment, null);

    url = getArguments().getString(ARG_URL);
    serviceAccessId = getArguments().getString(SERVICEACCESSID);

    // The listener is normally already set by NavigateToCMAUTHReauth before the view exists. The
    // argument lookup only runs when it is still null, and the bundle built there holds no
    // listener entry.
    if (listener == null)
    {
      listener = (AuthorizingFragmentListener) getArguments().get(CMAUTHLISTENER);
    }
    CookieManager.getInstance().flush();
        
    webView = (WebView) rootView.findViewById(R.id.webView);
    
    CookieManager.getInstance().flush();
    
    progressBar = (ProgressBar)rootView.findViewById(R.id.progress);
    
    progressBar.setVisibility(View.VISIBLE);
    
    webView.setWebViewClient(new MultiModeWebViewClient(this, 0));
    WebSettings settings = webView.getSettings();   
    settings.setJavaScriptEnabled(true);  
    
    settings.setDatabaseEnabled(true);
    // WebView database storage is kept in the app-private "databases" directory rather than a
    // shared location.
    settings.setDatabasePath(getActivity().getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath());
    settings.setDomStorageEnabled(true);
    // Compatibility mode lets the login page load some insecure subresources that the strictest
    // mode would block.
    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    //set the third party cookies to accept
    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    
    webView.loadUrl(url);
        
    return rootView;
  }
  
  public static void NavigateToCMAUTHReauth(FragmentHolder inFragmentHolder,String inUrl, String inServiceAccessId, AuthorizingFragmentListener inListener)
  {
    Bundle bundle = BundleHelper.createBundle(ARG_URL, inUrl,
                                   SERVICEACCESSID, inServiceAccessId);    
  
    CMAUTHAuthoriseWebFragment cmAUTHAuthoriseWebFragment = new CMAUTHAuthoriseWebFragment();
    // The listener is set on the instance before navigation, so onCreateView finds it without
    // reading the arguments.
    cmAUTHAuthoriseWebFragment.listener = inListener;
    inFragmentHolder.navigate(55, cmAUTHAuthoriseWebFragment, bundle);
  }
}
