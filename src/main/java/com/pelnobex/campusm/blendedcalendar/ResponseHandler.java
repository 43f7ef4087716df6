/*
 * Acts as a Kotlin one-argument callback that receives timetable responses, with mode choosing how
 * each is handled. Mode 0 releases the fragment's fetch semaphore and, if the fragment still has
 * an activity, applies the response on the UI thread. Any other mode starts reauthentication or
 * follows a redirect when the response calls for one, then posts a pager rebuild to the fragment's
 * handler.
 */
package com.pelnobex.campusm.blendedcalendar;

import com.pelnobex.campusm.util.timetable.data.TTResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class ResponseHandler implements Function1 {

	public final int mode;
	final CombiCalendarFragment fragment;

	public ResponseHandler(CombiCalendarFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	public final Unit handleResponse(TTResponse response) {
		CombiCalendarFragment fragment = this.fragment;

		switch (mode) {
			case 0:
				// The permit is released before the activity check, so it is returned even after
				// the fragment has detached.
				fragment.fetchSemaphore.release();

				if (fragment.getActivity() != null) {
					fragment.getActivity().runOnUiThread(new BucketStateRunnable(1, this, response));
				}
				break;

			default:
				if (response.getReauthRequired()) {
					CombiCalendarFragment.startReauthentication(fragment);
				}

				if (response.getRedirect() != null) {
					CombiCalendarFragment.navigateToReauth(fragment, response.getRedirect());
				}

				// The rebuild is posted whether or not reauthentication or a redirect was started.
				fragment.handler.post(new ViewUpdateRunnable(this, 2));
		}

		return null;
	}

	@Override
	public final Object invoke(Object response) {
		TTResponse ttResponse;

		switch (mode) {
			case 0:
				ttResponse = (TTResponse) response;
				handleResponse(ttResponse);
				return null;

			default:
				ttResponse = (TTResponse) response;
				handleResponse(ttResponse);
				return null;
		}
	}
}
