/*
 * Handles the result of a runtime permission request for one of four map screens, picked by type:
 * 0 for CampusMapFragment, 1 for a LocationToggleListener's GoogleMapFragment, 2 for
 * ListMapFavFragment and any other value for PositionDetailFragment. Whatever the answer, each
 * case first stores false under its _shouldCheckStorage or _shouldCheckLocation preference. It
 * then acts only when the first permission was granted.
 */
package com.pelnobex.campusm.fragment.map;

import android.content.pm.PackageManager;
import android.view.View;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class MapPermissionResultListener extends OnPermissionRequestListener {
  public final int type;
  final Object target;

  public MapPermissionResultListener(Object target, int type) {
    this.type = type;
    this.target = target;
  }

  @Override
  public final void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
    int type = this.type;
    Object target = this.target;
    switch (type) {
      case 0: {
        CampusMapFragment f = (CampusMapFragment)target;
        SharedPreferencesHelper.saveBoolean(f.getActivity(), "_shouldCheckStorage", false);
        // An empty result array, as from a cancelled request, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // On grant the map is downloaded, the permission-denied notice is hidden and the map is
          // redrawn.
          f.downloadMap();
          f.permissionDeniedView.setVisibility(View.GONE);
          f.refreshMap();
        }
        return;
      }
      case 1: {
        LocationToggleListener l = (LocationToggleListener) target;
        SharedPreferencesHelper.saveBoolean(l.fragment.getActivity(), "_shouldCheckLocation", false);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          GoogleMapFragment fragment = l.fragment;
          fragment.enableLocationOnMap(fragment.googleMap);
        }
        return;
      }
      case 2: {
        ListMapFavFragment f = (ListMapFavFragment) target;
        SharedPreferencesHelper.saveBoolean(f.getActivity(), "_shouldCheckLocation", false);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          f.app.updateCurrentLocation();
        }
        // Unlike the other cases, the tabs are built whether or not permission was granted, but
        // only once, as tabsSetup guards.
        if (!f.tabsSetup) {
          f.loadMaps();
          f.setupTabs();
        }
        return;
      }
      default: {
        PositionDetailFragment f = (PositionDetailFragment) target;
        SharedPreferencesHelper.saveBoolean(f.getActivity(), "_shouldCheckStorage", false);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // On grant the map section is set up, the map download is started and the denied notice
          // is hidden.
          f.setupMapSection();
          f.downloadMap();
          f.permissionDeniedLayout.setVisibility(View.GONE);
        }
        return;
      }
    }
  }
}
