package com.pelnobex.campusm.fragment;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.pelnobex.campusm.calendar.CalendarViewControllerListViewAdpter;
import com.pelnobex.campusm.recent.RecentMenuItem;

import java.util.ArrayList;

/**
 * Alternate implementation of the general-purpose UI
 * runnable; many of its actions display "Toast" messages.
 */
final class DispatchRunnable2 implements Runnable {
	/**
	 * Each value fixes how target and payload are cast. A mismatch throws ClassCastException.
	 */
	public final int what;
	final Object target;
	final Object payload;

	/**
	 * Sole constructor.
	 *
	 * @param whatIn The kind of action that is to be executed.
	 * @param targetIn The object that is the source of data
	 * or otherwise the receiver of the message.
	 * @param payloadIn An object that is the message itself or
	 * a data object to be put in the message.
	 */
	public DispatchRunnable2(int whatIn, Object targetIn, Object payloadIn) {
		what = whatIn;
		target = targetIn;
		payload = payloadIn;
	}

	/**
	 * Executes an action depending on the target/message.
	 * <p>
	 * For example, the Toast function shows a Toast with
	 * the string message passed by the service.
	 */
	@Override
	public final void run() {
		switch (what) {
			case 0: {
				CalendarSelect.applyCalendarList((CalendarSelect) target, (ArrayList) payload);
				return;
			}
			case 1: {
				CalendarSelectListener csl = (CalendarSelectListener) target;
				// Cases 1 to 3 run the same steps for three different listener types.
				csl.select.calendars.clear();
				CalendarSelect.postUiUpdate(csl.select);
				((CalendarViewControllerListViewAdpter) csl.select.listView.getAdapter()).notifyDataSetChanged();
				// The Toast is skipped when the fragment has no activity.
				if (csl.select.getActivity() != null) {
					Toast.makeText(csl.select.getActivity(), (String) payload, Toast.LENGTH_LONG).show();
				}
				return;
			}
			case 2: {
				CalendarViewsListener cvl = (CalendarViewsListener) target;
				cvl.calendarSelect.calendars.clear();
				CalendarSelect.postUiUpdate(cvl.calendarSelect);
				((CalendarViewControllerListViewAdpter) cvl.calendarSelect.listView.getAdapter()).notifyDataSetChanged();
				if (cvl.calendarSelect.getActivity() != null) {
					Toast.makeText(cvl.calendarSelect.getActivity(), (String) payload, Toast.LENGTH_LONG).show();
				}
				return;
			}
			case 3: {
				CalendarAuthListener cal = (CalendarAuthListener) target;
				cal.select.calendars.clear();
				CalendarSelect.postUiUpdate(cal.select);
				((CalendarViewControllerListViewAdpter) cal.select.listView.getAdapter()).notifyDataSetChanged();
				if (cal.select.getActivity() != null) {
					Toast.makeText(cal.select.getActivity(), (String) payload, Toast.LENGTH_LONG).show();
				}
				return;
			}
			// Cases 4 and 5 clear the directory's results; the Toast is skipped when the screen has
			// been left.
			case 4: {
				((WebAppHolder) target).directory.results.clear();
				if (((WebAppHolder) target).fragment.getActivity() != null) {
					Toast.makeText(((WebAppHolder) target).fragment.getActivity(), (String) payload, Toast.LENGTH_LONG).show();
				}
				return;
			}
			case 5: {
				((DirectoryResponseListener) target).directory.results.clear();
				if (((DirectoryResponseListener) target).directory.getActivity() != null) {
					Toast.makeText(((DirectoryResponseListener) target).directory.getActivity(), (String) payload, Toast.LENGTH_LONG).show();
				}
				return;
			}
			case 6: {
				try {
					// Blocks the running thread for half a second before switching tabs.
					// Interruption is only logged.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				HomeWeb home = (HomeWeb) target;
				home.openMenuItem(HomeWeb.indexOfMenuItem(home, (RecentMenuItem) payload), -1);
				return;
			}
			case 7: {
				ImageCropFragment fragment = (ImageCropFragment) target;
				// Loads the overlay at size 320 on whichever thread runs this case.
				fragment.thumbnailBitmap = fragment.imageLoader.LoadImage(fragment.overlayUrl, 320);
				if (fragment.thumbnailBitmap != null) {
					// The bitmap is handed to the UI thread through DispatchRunnable mode 10.
					// Failures such as a detached fragment are ignored.
					try {
						((ImageCropFragment) target).getActivity().runOnUiThread(new DispatchRunnable(this, 10));
					} catch (Exception ignored) {}
				}
				return;
			}
			case 8: {
				((LocationPickerRunnable) target).picker.bottomLabel.setText((String) payload);
				return;
			}
			case 9: {
				// Visibility task 0 is posted before the download, and task 1 is posted in
				// finally, so it runs even when parsing fails.
				try {
					((NewsView) target).handler.post(new NewsViewVisibilityTask(this, 0));
					((NewsView) target).doDownloadAndParse((String) payload);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					((NewsView) target).handler.post(new NewsViewVisibilityTask(this, 1));
				}
				return;
			}
			case 10: {
				((Recents) target).openMenuItem((RecentMenuItem) payload);
				return;
			}
			case 11: {
				((ImageTextHolder) ((AlertsTaskRunnable) target).extra).icon.setImageBitmap((Bitmap) payload);
				return;
			}
			case 12: {
				Toast.makeText(((WebAppServiceListener) target).webApp.getActivity(), (String) payload, Toast.LENGTH_LONG).show();
				return;
			}
			// Behaves the same as case 12.
			default: {
				Toast.makeText(((WebAppServiceListener) target).webApp.getActivity(), (String) payload, Toast.LENGTH_LONG).show();
			}
		}
	}
}
