/*
 * Records each camera target in the picker and debounces the follow-up work: pending handler
 * messages are cleared and DispatchRunnable code 11 is posted 200 ms later, so only the last move
 * in a burst runs it.
 */
package com.pelnobex.campusm.fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

final class MapCameraChangeListener implements GoogleMap.OnCameraChangeListener
{
	final LocationPicker picker;

	MapCameraChangeListener(final LocationPicker picker) {
		this.picker = picker;
	}

	@Override
	public final void onCameraChange(final CameraPosition camPos) {
		this.picker.latLng = camPos.target;
		
		this.picker.handler.removeCallbacksAndMessages(null);
		this.picker.handler.postDelayed(new DispatchRunnable(this, 11), 200);
	}
}
