/*
 * Permission-result callback for HomeWeb that chains follow-up permission requests. On API 33 and
 * later it asks for notification permission whenever a result arrives. If the first requested
 * permission was granted, it then asks for background location, with a
 * CoarseLocationPermissionListener as the next callback.
 */
package com.pelnobex.campusm.fragment;

import android.content.pm.PackageManager;
import android.os.Build;

import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class HomeWebPermissionListener extends OnPermissionRequestListener {
  final HomeWeb homeWeb;
  
  HomeWebPermissionListener( HomeWeb homeWeb ) {
    this.homeWeb = homeWeb;
  }

  @Override
  public final void onRequestPermissionsResult( String[] permissions, int[] grantResults ) {
    // The notification request does not depend on the outcome of the earlier request and passes no
    // listener, so nothing here follows from its result.
    if( Build.VERSION.SDK_INT >= 33 ) {
      PermissionsHelper.checkPermissions( this.homeWeb.getActivity(), "android.permission.POST_NOTIFICATIONS", "NotificaitonPermission", this.homeWeb.getString( R.string.lp_notification_permission_rationale ), null );
    }

    // Only the first result is checked. An empty grantResults array throws
    // ArrayIndexOutOfBoundsException.
    if( grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
      CoarseLocationPermissionListener listener = new CoarseLocationPermissionListener( this );
      PermissionsHelper.checkPermissions( this.homeWeb.getActivity(), "android.permission.ACCESS_BACKGROUND_LOCATION", "_shouldCheckCoarseAndBackground", this.homeWeb.getActivity().getString( R.string.location_default_permission_rationale ), listener );
    }

  }
}
