/*
 * Runs once when the map view is about to draw: it unregisters itself first, then sizes the
 * picker's crosshairs from the map view's measured height and width, and lets the frame draw.
 */
package com.pelnobex.campusm.fragment;

import android.view.ViewTreeObserver;

final class LocationPickerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	
	final LocationPicker picker;

	LocationPickerPreDrawListener(final LocationPicker picker) {
		this.picker = picker;
	}

	@Override
	public final boolean onPreDraw() {
		this.picker.mapFragment.getView().getViewTreeObserver().removeOnPreDrawListener(this);
		
		LocationPicker.resizeCrosshairs(this.picker, this.picker.mapFragment.getView().getMeasuredHeight(), this.picker.mapFragment.getView().getMeasuredWidth());
		return true;
	}
}
