/*
 * Toggles the user's location on the Google map from a menu item, switching the item's title
 * first. Turning it on checks the fine-location permission each time. If granted, it flips
 * locateEnabled and enables location on the map. If refused and the stored "_shouldCheckLocation"
 * flag is false, it offers a dialog leading to app settings. Turning it off disables the layer
 * only while the permission is still held.
 */
package com.pelnobex.campusm.fragment.map;

import android.Manifest;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class LocationToggleListener implements MenuItem.OnMenuItemClickListener {
	
	final GoogleMapFragment fragment;

	LocationToggleListener(GoogleMapFragment googleMapFragment){
		fragment = googleMapFragment;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {

		if(!fragment.locateEnabled){
			// The title is set before the permission check, whatever its outcome.
			item.setTitle(DataHelper.getDatabaseString(fragment.getString(R.string.lp_hide_loc)));

			//Need to check permissions each time
			MapPermissionResultListener resultListener = new MapPermissionResultListener(LocationToggleListener.this, 1);

			// The mode-1 result listener goes to the helper along with the rationale text, to
			// receive the outcome of any prompt.
			if(PermissionsHelper.checkPermissions(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, "_shouldCheckLocation", fragment.getActivity().getString(R.string.location_default_permission_rationale), resultListener )){
				fragment.locateEnabled = !fragment.locateEnabled;
				fragment.enableLocationOnMap(fragment.googleMap);
			} else{
				// The permission-denied dialog is shown only when the stored
				// "_shouldCheckLocation" preference is false.
				if(!SharedPreferencesHelper.getBoolean(fragment.getActivity(), "_shouldCheckLocation")){
					//Can show the permission denied dialog

					//Create alertdialog builder
					AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity())
					.setTitle(fragment.getActivity().getString(R.string.permission_denied))
					.setMessage(fragment.getActivity().getString(R.string.permissions_location_failure))
					.setPositiveButton(fragment.getActivity().getString(R.string.permissions_settings), new PermissionDialogClickListener(LocationToggleListener.this, 1))
					.setNegativeButton(fragment.getActivity().getString(R.string.generic_cancel), new PermissionDialogClickListener(LocationToggleListener.this, 0));
					alert.show();
				}
			}

		} else{
			// Checks without prompting; if the permission has gone, neither the map layer nor
			// locateEnabled changes.
			item.setTitle(DataHelper.getDatabaseString(fragment.getString(R.string.lp_show_loc)));
			//Check we still have permissions before we try and disable geolocation
			if(PermissionsHelper.checkPermissionsNoPrompt(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)){
				fragment.locateEnabled = !fragment.locateEnabled;
				fragment.googleMap.setMyLocationEnabled(false);
			}
		}

		// Returning false leaves the click unconsumed, so normal menu handling still runs.
		return false;
	}

}
