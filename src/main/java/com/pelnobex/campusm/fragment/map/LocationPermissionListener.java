/*
 * Permission callback for the show-location menu item. On grant it toggles the map's location
 * display for that item; on denial it may show a dialog pointing to the app settings.
 */
package com.pelnobex.campusm.fragment.map;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;

final class LocationPermissionListener extends OnLocationPermissionGrantedListener
{
  final MenuItem item;
  final LocationMenuItemClickListener listener;
  LocationPermissionListener(LocationMenuItemClickListener listener, MenuItem item){this.listener=listener;this.item=item;}
  
  @Override
  public final void onPermissionDenied()
  {
    FragmentActivity activity=listener.fragment.getActivity();

    // The dialog appears only while the _shouldCheckLocation preference reads false. Settings
    // opens the app settings, and Cancel uses SettingsDialogClickListener type 2, which only
    // dismisses.
    if (!SharedPreferencesHelper.getBoolean(activity,"_shouldCheckLocation"))
    {
      new AlertDialog.Builder(activity)
      .setTitle(activity.getString(R.string.permission_denied))
      .setMessage(activity.getString(R.string.permissions_location_failure))
      .setPositiveButton(activity.getString(R.string.permissions_settings), new SettingsDialogListener(activity))
      .setNegativeButton(activity.getString(R.string.generic_cancel), new SettingsDialogClickListener(this,2))
      .show();
    }
  }
  
  @Override
  public final void onRequestGranted()
  {
    listener.fragment.toggleShowLocation(item);
  }
  }
