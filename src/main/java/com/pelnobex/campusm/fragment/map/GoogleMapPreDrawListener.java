/*
 * Frames the Google map once its view has a size. On the first pre-draw it unregisters itself,
 * records the view's width and height, and moves the camera to the fragment's bounds, or to a
 * fixed zoom around the single point.
 */
package com.pelnobex.campusm.fragment.map;

import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

import java.util.ArrayList;

final class GoogleMapPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	
	final GoogleMapFragment fragment;
	final ArrayList locations;
	
	GoogleMapPreDrawListener(GoogleMapFragment googleMapFragment, ArrayList items){
		fragment = googleMapFragment;
		locations=items;
	}

	@Override
	public final boolean onPreDraw() {
		
		// Removing itself first makes this run once; otherwise every frame would reset the camera.
		fragment.mapFragment.getView().getViewTreeObserver().removeOnPreDrawListener(this);

		fragment.viewWidth = fragment.mapFragment.getView().getWidth();
		fragment.viewHeight = fragment.mapFragment.getView().getHeight();
		
		//Pad the bounds relative to the view height
		int somePadding = fragment.viewHeight/fragment.defaultZoom;

		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(fragment.bounds, fragment.viewWidth, fragment.viewHeight, somePadding);
		
		// Bounds around one location have no size, so a single location is shown at zoom 16
		// instead.
		if(locations.size()==1){
			cu = CameraUpdateFactory.newLatLngZoom(fragment.singlePoint, 16.0F);
		}
		
		fragment.googleMap.moveCamera(cu);
		
		return true;
	}

}
