package com.pelnobex.campusm.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmActionBroker;
import com.pelnobex.campusm.object.ActionBroker;

import java.net.URLDecoder;

final class HomeWebViewClient extends WebViewClient {
  /**
   * Last URL handled by shouldOverrideUrlLoading; it is overwritten after each URL that returns
   * true through the final path.
   */
  private String lastUrl = null;
  
  final HomeWeb homeWeb;
  
  HomeWebViewClient( HomeWeb homeWeb ) {
    this.homeWeb = homeWeb;
  }

  @Override
  public final void onPageFinished( WebView view, String url ) {
    Dbg.d( "HOMEWEB", "Finished Loading url:" + url );
    // The flag is cleared before dispatch so one request yields one reload. DispatchRunnable with
    // code 9 runs on a new thread, not the UI thread.
    if( this.homeWeb.application.isNeedReloadHomePage ) {
      this.homeWeb.application.isNeedReloadHomePage = false;
      if( this.homeWeb.webView != null ) {
        ( new Thread( new DispatchRunnable( this, 9 ) ) ).start();
      }
    }

  }

  @Override
  public final void onPageStarted( WebView view, String url, Bitmap favicon ) {
    if( this.homeWeb.isAdded() ) {
      Dbg.d( "HOMEWEB", "Loading URL: " + url );
      if( url.startsWith( "campusm://" ) ) {
        view.stopLoading();
        this.homeWeb.handleActionBundle( cmActionBroker.getBundleFromURL( url ) );
      }
    }
  }

  @Override
  public final boolean shouldOverrideUrlLoading( WebView view, String url ) {
    // Returning false while the fragment is detached lets the WebView load the URL itself.
    if( !this.homeWeb.isAdded() ) {
      return false;
    } else {
      Dbg.d( "HOMEWEB", "Overriding url: " + url );
      String decodedUrl;
      // Decoding lets an escaped link such as one containing 'tel%3A0123' match 'tel:'. A
      // malformed escape leaves the raw URL in use.
      try {
        decodedUrl = URLDecoder.decode( url );
      } catch ( IllegalArgumentException e ) {
        decodedUrl = url;
      }
      if( decodedUrl.contains( "tel:" ) ) {
        try {
          // Takes everything from the last 'tel:' onward, so '...?next=tel:0123' dials 'tel:0123'.
          // If starting the dialer fails, the URL falls through to the checks below.
          String telUrl = decodedUrl.substring( decodedUrl.lastIndexOf( "tel:" ) );
          this.homeWeb.startActivity( new Intent( Intent.ACTION_DIAL, Uri.parse( telUrl ) ) );
          return true;
        } catch ( Exception e ) {
          Dbg.e( "HomeWeb", e.toString(), e );
        }
      }

      url.equals( this.lastUrl );
      // The attendance check runs on the undecoded URL.
      if( url.contains( "productscreen/attendance" ) && !this.homeWeb.application.ATM2_ENABLED ) {
        Toast.makeText( this.homeWeb.application, "Attendance is disabled. Please contact your administrator.", Toast.LENGTH_LONG ).show();
        return true;
      }

      // contains, not startsWith, so the scheme is recognised anywhere in the URL.
      if( url.contains( "campusm://" ) ) {
        Dbg.d( "HOMEWEB", "handling campusm schema url" );
        // The current parser is tried first and a null result falls back to the legacy parser. If
        // both return null, the URL is still consumed with no action.
        ActionBroker.ActionInstance instance = this.homeWeb.actionBroker.parseUrlAction( url, true );

        if( instance == null ) {
          instance = this.homeWeb.actionBroker.parseUrlActionLegacy( url );
        }

        // Recents are refreshed for every campusm URL, even one no parser understands.
        try {
          ( ( FragmentHolder )this.homeWeb.getActivity() ).refreshRecents();
        } catch ( Exception e ) {
          Dbg.e( "HOMEWEB", "error refreshing recents" );
        }

        if( instance != null ) {
          // Types 7, 8, 13 and 14 are answered inside the page; any other type goes to the
          // activity's performAction.
          if( instance.getType() == 7 ) {
            if( "ready".equals( instance.getExtras().getString( "type" ) ) ) {
              this.homeWeb.sendDataToWebview( instance.getExtras().getString( "setState" ) );
            }
          } else if( instance.getType() == 8 ) {
            if( "credentials".equals( instance.getExtras().getString( "type" ) ) ) {
              String callback = instance.getExtras().getString( "callback" );
              String authIdExtra = instance.getExtras().getString( "authID" );
              String authId = null;
              String serviceName;
              // A non-empty authID takes precedence and the service name is dropped. Otherwise an
              // empty or absent serviceName becomes null, so both values can reach
              // injectCredentials as null.
              if( authIdExtra != null && !"".equals( instance.getExtras().getString( "authID" ) ) ) {
                authId = instance.getExtras().getString( "authID" );
                serviceName = null;
              } else {
                serviceName = instance.getExtras().getString( "serviceName" ) != null
                        && !"".equals( instance.getExtras().getString( "serviceName" ) )
                        ? instance.getExtras().getString( "serviceName" ) : null;
              }

              HomeWeb.injectCredentials( this.homeWeb, callback, authId, serviceName );
            }
          } else if( instance.getType() == 13 ) {
            this.homeWeb.attendanceCallback = instance.getExtras().getString( "callback" );
            this.homeWeb.sendAttendanceUpdate();
          } else if( instance.getType() == 14 ) {
            this.homeWeb.servicesCallback = instance.getExtras().getString( "callback" );
            this.homeWeb.sendServicesUpdate();
          } else {
            try {
              Dbg.d( "HOMEWEB", "going to call fragmentHoler performAction " );
              ( ( FragmentHolder )this.homeWeb.getActivity() ).performAction( instance );
            } catch ( Exception e ) {
              Dbg.e( "HomeWeb", "error trying to perform currAction: " + e.toString() );
            }
          }
        }
      } else {
        // about:blank is left to the WebView. Any other URL is loaded into the fragment's own web
        // view and reported as handled, keeping navigation inside it.
        if( url.equals( "about:blank" ) ) {
          return false;
        }

        this.homeWeb.webView.loadUrl( url );
      }

      // Reached by every path that returns true except the tel: and attendance shortcuts.
      this.lastUrl = url;
      return true;
    }
  }
}
