/*
 * One WebViewClient shared by several screens; the action code chooses the behaviour, and the
 * target object is cast to the owner type that mode expects. The authorisation modes watch for a
 * callback URL, store or report the result, and close the screen. The logout modes wipe the web
 * view's local storage, cache, form data and history once a page finishes, then log the user out.
 * A target of the wrong type for its mode causes a ClassCastException on first use.
 */
package com.pelnobex.campusm.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.profile.SetupCredentialsCMAUTHViewController;
import com.pelnobex.campusm.cmApp;

// Mode 0: CMAUTH authorise page, 1: home web logout, 2: SSO authorise page, otherwise: settings logout
final class MultiModeWebViewClient extends WebViewClient {
  public final int action;
  final Object target;
  
  public MultiModeWebViewClient( Object target, int action ) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final void onPageFinished( WebView view, String url ) {
    Object target = this.target;
    switch( this.action ) {
      default:
        // clearCache and clearFormData leave DOM storage alone, so localStorage is cleared by
        // running script in the page. doLogout is called right after that load is issued.
        view.loadUrl( "javascript:localStorage.clear();" );
        view.clearCache( true );
        view.clearFormData();
        view.clearHistory();
        LogoutClickListener logoutListener = ( LogoutClickListener )target;
        logoutListener.settings.app.doLogout( logoutListener.settings.getActivity() );
        return;
      case 0:
        Dbg.d( "SSO", "Finished loading:  " + url );
        ( ( CMAUTHAuthoriseWebFragment )target ).progressBar.setVisibility( View.GONE );
        // Flushing writes cookies set during the login pages to persistent storage.
        CookieManager.getInstance().flush();
        return;
      case 1:
        view.loadUrl( "javascript:localStorage.clear();" );
        view.clearCache( true );
        view.clearFormData();
        view.clearHistory();
        HomeWebDialogClickListener homeWebListener = ( HomeWebDialogClickListener )target;
        homeWebListener.updateRunnable.homeWeb.application.doLogout( homeWebListener.updateRunnable.homeWeb.getActivity() );
        return;
      case 2:
        Dbg.d( "SSO", "Finished loading:  " + url );
        ( ( SSOAuthoriseWebFragment )target ).progressBar.setVisibility( View.GONE );
        CookieManager.getInstance().flush();
        return;
    }
  }

  @Override
  public final void onPageStarted( WebView view, String url, Bitmap favicon ) {
    // The authorisation modes skip the superclass call; the other modes keep default behaviour.
    switch( this.action ) {
      case 0:
      case 2:
        break;
      default:
        super.onPageStarted( view, url, favicon );
    }

  }

  @Override
  public final boolean shouldOverrideUrlLoading( WebView view, String url ) {  
    Object target = this.target;
    switch( this.action ) {
      case 0:
        // When navigation reaches the CMAUTH callback URL, compared without case, the token is
        // read from the cookies for the app's web host.
        if( url.equalsIgnoreCase( SetupCredentialsCMAUTHViewController.kcmAuthCallback ) ) {
          CMAUTHAuthoriseWebFragment fragment = ( CMAUTHAuthoriseWebFragment )target;
          cmApp application = ( cmApp )fragment.getActivity().getApplication();
          String cookieString = CookieManager.getInstance().getCookie( cmApp.getWebHost( application ) );
          // A host with no cookies yields an empty array, so the loop does nothing and no token is
          // saved.
          String[] cookies = cookieString == null ? new String[0] : cookieString.split( ";" );
          int cookieCount = cookies.length;
          String token = null;

          for( int i = 0; i < cookieCount; ++i ) {
            String cookie = cookies[i];
            // Takes the first cookie whose text contains cmAuthToken. For ' cmAuthToken=abc',
            // split('=')[1] gives 'abc'. A value containing '=' is cut at that '=', and a cookie
            // with nothing after '=' throws ArrayIndexOutOfBoundsException.
            if( cookie.contains( "cmAuthToken" ) ) {
              token = cookie.split( "=" )[1];
              break;
            }
          }

          // The token is stored under the fragment's serviceAccessId and state is saved. The
          // screen closes and the listener is notified even when no token was found.
          if( token != null ) {
            application.setCMAUTHToken( fragment.serviceAccessId, token );
            application.saveState();
          }

          ( ( FragmentHolder )fragment.getActivity() ).onBackPressed();
          if( fragment.listener != null ) {
            fragment.listener.finishedWebPageAuthorising();
          }

          // Returning true stops the WebView from loading the callback URL itself.
          return true;
        }

        return false;
      case 2:
        boolean handled;
        Dbg.v( "SSO", url + "  ===   " + ( ( SSOAuthoriseWebFragment )target ).requestUrl );
        // SSO completion is detected when navigation reaches the fragment's own requestUrl. The
        // listener is notified before the screen is popped, the reverse of the CMAUTH order.
        if( url.equalsIgnoreCase( ( ( SSOAuthoriseWebFragment )target ).requestUrl ) ) {
          if( ( ( SSOAuthoriseWebFragment )target ).listener != null ) {
            ( ( SSOAuthoriseWebFragment )target ).listener.finishedWebPageAuthorising();
          }

          ( ( FragmentHolder )( ( SSOAuthoriseWebFragment )target ).getActivity() ).onBackPressed();
          handled = true;
        } else {
          handled = false;
        }
        return handled;
      default:
        return super.shouldOverrideUrlLoading( view, url );
    }
    
  }
}
