/*
 * Runs a deferred UI step chosen by mode. Modes 0 and 1 tell an attendance check-in task's
 * listener that its update has finished, if it has a listener. Any other mode sets up the pager
 * again on the fragment held by a ResponseHandler.
 */
package com.pelnobex.campusm.blendedcalendar;

final class ViewUpdateRunnable implements Runnable {

	public final int mode;
	final Object target;

	public ViewUpdateRunnable(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				AttendanceCheckinTask task = (AttendanceCheckinTask) target;

				// With no listener attached there is nothing to notify, so the call is skipped.
				if (task.listener != null) {
					task.listener.onUpdateComplete();
				}

				break;

			case 1:
				AttendanceCheckinTask task2 = (AttendanceCheckinTask) target;

				if (task2.listener != null) {
					task2.listener.onUpdateComplete();
				}

				break;

			default:
				ResponseHandler responseHandler = (ResponseHandler) target;
				responseHandler.fragment.setupPager();
		}
	}
}
