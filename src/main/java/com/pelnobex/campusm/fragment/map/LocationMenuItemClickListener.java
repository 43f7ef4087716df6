package com.pelnobex.campusm.fragment.map;

import android.view.MenuItem;

import com.pelnobex.campusm.util.LocationHelper;

/**
 * A {@link android.view.MenuItem} {@link android.view.MenuItem.OnMenuItemClickListener}
 * 
 * Handles clicks on the show-location menu item of the campus map.
 */
final class LocationMenuItemClickListener implements MenuItem.OnMenuItemClickListener
{
	
	/**
	 * The parent fragment
	 */
	final CampusMapFragment fragment;
    LocationMenuItemClickListener(CampusMapFragment fragment){
    	this.fragment=fragment;}
    
    /**
     * Starts GPS with a permission callback, then toggles the location display.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem p1)
    {
     CampusMapFragment mapFragment =fragment;
      // Permission is requested first; the toggle below still runs straight away, whatever the
      // permission result.
      LocationHelper.startGPS(mapFragment.getActivity(),new LocationPermissionListener(this,p1),false);
      mapFragment.toggleShowLocation(p1);
      // Returning false does not mark the click as consumed, so other handlers may still act on
      // it.
      return false;
    }
  }
