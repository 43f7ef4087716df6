/*
 * Opens the speed dial. It shows the layout fully transparent, turns the more button by 90
 * degrees, plays the appear animation on the date and calendar option rows, and fades the layout
 * in over 200 ms.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelnobex.campusm.keele.R;

final class SpeedDialRunnable implements Runnable {

	final CombiCalendarFragment fragment;

	SpeedDialRunnable(CombiCalendarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		CombiCalendarFragment fragment = this.fragment;
		// Setting alpha to 0 before VISIBLE stops the dial from flashing fully opaque before the
		// fade begins.
		fragment.speedDialLayout.setAlpha(0F);
		fragment.speedDialLayout.setVisibility(View.VISIBLE);

		fragment.moreButton.animate().setDuration(200L).rotationBy(90F).start();

		Animation anim = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fab_speed_dial_appear);
		// Both rows share one Animation instance, so they run on a single timeline.
		fragment.dateSelectLayout.setAnimation(anim);
		fragment.calendarSelectLayout.setAnimation(anim);

		// Listener mode 0 holds isRefreshing for the fade's duration and moves accessibility focus
		// when the fade ends.
		fragment.speedDialLayout.animate()
				.setDuration(200L)
				.alpha(1F)
				.setListener(new SpeedDialAnimatorListener(this, 0))
				.start();
	}
}
