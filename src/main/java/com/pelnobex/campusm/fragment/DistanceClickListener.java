/*
 * On any click, asks SettingsDistance to send the distance setting with the miles radio-button id,
 * whatever view was clicked.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import com.pelnobex.campusm.keele.R;

final class DistanceClickListener implements View.OnClickListener {

	final SettingsDistance distance;

	DistanceClickListener(final SettingsDistance distance) {
		this.distance = distance;
	}

	@Override
	public final void onClick(final View v) {
		this.distance.sendService(R.id.rb_distance_miles);
	}
}
