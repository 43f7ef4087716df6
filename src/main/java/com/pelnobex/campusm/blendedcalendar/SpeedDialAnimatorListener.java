/*
 * Keeps the fragment's isRefreshing flag true from the start of a speed-dial animation until it
 * ends or is cancelled. Mode 0 serves the opening fade started by SpeedDialRunnable and reaches
 * the fragment through it. Any other mode holds the fragment directly and hides the speed dial
 * when its animation ends.
 */
package com.pelnobex.campusm.blendedcalendar;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

final class SpeedDialAnimatorListener implements Animator.AnimatorListener {

	public final int mode;
	final Object target;

	public SpeedDialAnimatorListener(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
		Object target = this.target;

		switch (mode) {
			case 0:
				((SpeedDialRunnable) target).fragment.isRefreshing = false;
				break;

			default:
				((CombiCalendarFragment) target).isRefreshing = false;
		}
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		Object target = this.target;

		switch (mode) {
			case 0:
				CombiCalendarFragment fragment = ((SpeedDialRunnable) target).fragment;
				fragment.isRefreshing = false;

				// isAdded guards getActivity, which returns null once the fragment has detached.
				if (fragment.isAdded()) {

					AccessibilityManager accessibilityManager = (AccessibilityManager) fragment.getActivity()
							.getSystemService(Context.ACCESSIBILITY_SERVICE);

					// Focus moves to the go-to-today layout only when accessibility is enabled, so
					// touch users see no focus change.
					if (accessibilityManager.isEnabled()) {
						fragment.gotoTodayLayout.requestFocusFromTouch();
					}

				}
				break;

			default:
				CombiCalendarFragment fragment2 = (CombiCalendarFragment) target;

				fragment2.isRefreshing = false;
				// The layout is hidden only in onAnimationEnd; onAnimationCancel clears the flag
				// but leaves the layout visible.
				fragment2.speedDialLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		Object target = this.target;

		switch (mode) {
			case 0:
				((SpeedDialRunnable) target).fragment.isRefreshing = true;
				break;

			default:
				((CombiCalendarFragment) target).isRefreshing = true;
		}
	}
}
