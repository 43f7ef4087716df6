/*
 * Dialog button handler for WebApp that turns a button's configured path into a request. Action 0
 * uses the data map's action1 entry and any other action uses action2. The path is appended to the
 * app's webHost and built with service credentials when serviceAccessId is positive. The result
 * opens a new WebApp screen when target is 'new', otherwise it loads in the current one. A missing
 * or empty path does nothing.
 */
package com.pelnobex.campusm.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;

import java.util.HashMap;

final class WebAppDialogClickListener implements DialogInterface.OnClickListener {
  public final int action;
  /**
   * Button configuration: the action1 and action2 paths and an optional target.
   */
  final HashMap data;
  final WebApp webApp;
  
  public WebAppDialogClickListener( WebApp webApp, HashMap data, int action ) {
    this.action = action;
    this.webApp = webApp;
    this.data = data;
  }

  @Override
  public final void onClick( DialogInterface dialog, int which ) {
    int action = this.action;
    WebApp webApp = this.webApp;
    HashMap data = this.data;
    switch( action ) {
      default:
        if( data.containsKey( "action2" ) ) {
          if( !( ( String )data.get( "action2" ) ).equals( "" ) ) {
            HashMap credentials;
            // A positive serviceAccessId requires stored credentials, and if none exist the click
            // does nothing. A null or non-positive id builds the request without credentials. A
            // non-numeric id throws NumberFormatException.
            if( webApp.serviceAccessId != null && Integer.parseInt( webApp.serviceAccessId ) > 0 ) {
              credentials = webApp.app.getCredentialsForServiceWithUserId( webApp.serviceAccessId, webApp.getActivity() );
              if( credentials == null ) {
                // break leaves the switch, which has the same effect as the return in the action1
                // branch.
                break;
              }
            } else {
              credentials = null;
            }

            // The path is concatenated straight onto webHost with no separator added, so it must
            // supply its own leading slash if one is needed.
            String url = webApp.buildRequestUrl( ( String )webApp.app.startupData.get( "webHost" ) + ( String )data.get( "action2" ), credentials, "N" );
            if( data.containsKey( "target" ) && ( ( String )data.get( "target" ) ).equals( "new" ) ) {
              // Marks this WebApp as suspended before navigating to destination 16. The bundle
              // copies its code, description and service id, adds the new URL, and turns the
              // toolbar off.
              webApp.isSuspended = true;
              Bundle bundle = new Bundle();
              bundle.putString( "code", webApp.code );
              bundle.putString( "desc", webApp.desc );
              bundle.putString( "url", url );
              bundle.putString( "serviceAccessId", webApp.serviceAccessId );
              bundle.putString( "hasToolbar", "N" );
              ( ( FragmentHolder )webApp.getActivity() ).navigate( 16, bundle );
              ( ( FragmentHolder )webApp.getActivity() ).resetActionBar( true );
              Dbg.e( "WEBAPP", "Launching new WebApp" );
            } else {
              // Otherwise the current page is replaced: inurl is assigned before loadPage is
              // called.
              webApp.inurl = url;
              webApp.loadPage();
            }
          }
        }
        break;
      case 0:
        // Mirrors the default branch but reads action1 and returns instead of breaking when
        // credentials are missing.
        if( data.containsKey( "action1" ) ) {
          if( !( ( String )data.get( "action1" ) ).equals( "" ) ) {
            HashMap credentials;
            if( webApp.serviceAccessId != null && Integer.parseInt( webApp.serviceAccessId ) > 0 ) {
              credentials = webApp.app.getCredentialsForServiceWithUserId( webApp.serviceAccessId, webApp.getActivity() );
              if( credentials == null ) {
                return;
              }
            } else {
              credentials = null;
            }

            String url = webApp.buildRequestUrl( ( String )webApp.app.startupData.get( "webHost" ) + ( String )data.get( "action1" ), credentials, "N" );
            if( data.containsKey( "target" ) && ( ( String )data.get( "target" ) ).equals( "new" ) ) {
              webApp.isSuspended = true;
              Bundle bundle = new Bundle();
              bundle.putString( "code", webApp.code );
              bundle.putString( "desc", webApp.desc );
              bundle.putString( "url", url );
              bundle.putString( "serviceAccessId", webApp.serviceAccessId );
              bundle.putString( "hasToolbar", "N" );
              ( ( FragmentHolder )webApp.getActivity() ).navigate( 16, bundle );
              ( ( FragmentHolder )webApp.getActivity() ).resetActionBar( true );
              Dbg.e( "WEBAPP", "Launching new WebApp" );
            } else {
              webApp.inurl = url;
              webApp.loadPage();
            }
          }
        }
    }

  }
}
