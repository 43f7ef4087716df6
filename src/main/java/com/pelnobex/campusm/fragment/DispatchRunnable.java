/*
 * Runs one of fourteen numbered follow-up steps, or a default step, chosen by opcode for a helper
 * object passed as target. Each case casts target to the helper that posted it and reaches that
 * helper's fragment through its fields, so an opcode only works with the target type its case
 * expects. The calendar cases share one pattern: update the list, notify the adapter, then call
 * CalendarSelect.postUiUpdate. Opcode 9 blocks for five seconds before posting opcode 8 with
 * itself as the target, so running it on the UI thread would stall that thread.
 */
package com.pelnobex.campusm.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Address;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.calendar.CalendarViewControllerListViewAdpter;

import java.util.Locale;

final class DispatchRunnable implements Runnable {

    public final int opcode;
    final Object target;

    public DispatchRunnable(Object target, int opcode) {

        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public void run() {

        switch (this.opcode) {

            // Follow-up to AlertsTaskRunnable opcode 0. After the alerts are deleted, it refreshes
            // the alert count and rebuilds the options menu of the FragmentHolder held in the
            // parent's extra.
            case 0: {

                AlertsTaskRunnable parentRef = (AlertsTaskRunnable)this.target;

                ((Alerts)parentRef.owner).app.doRefreshUpdateAlertsCount();
                ((FragmentHolder)parentRef.extra).supportInvalidateOptionsMenu();

                break;
            }

            case 1: {

                Dbg.i("ALERTS", "onAlertUpdate called");

                AlertsUpdateListener parentRef = (AlertsUpdateListener)this.target;

                // getAlerts(null) replaces the fragment's alerts field before refreshList, so the
                // list redraws from the newly read data.
                parentRef.alerts.alerts = parentRef.alerts.app.dh.getAlerts(null);
                parentRef.alerts.refreshList();

                NotificationManager notificationManager =
                        (NotificationManager)parentRef.alerts.app.getSystemService(Context.NOTIFICATION_SERVICE);

                // getSystemService can return null, and then clearing is skipped. cancelAll
                // removes every notification this app has shown.
                if (notificationManager != null) {

                    notificationManager.cancelAll();
                }

                break;
            }

            case 2:

                // getActivity can be null once the fragment is detached. The resulting exception
                // is only printed, so nothing else happens.
                try {
                    ((Browser)this.target).getActivity().onBackPressed();
                }
                catch (Exception e) {

                    e.printStackTrace();
                }

                break;

            // Opcodes 3 and 4 do the same refresh. They reach CalendarSelect through
            // CalendarSelectWebListener or through the fragment field of ResponseCallback.
            case 3: {

                CalendarSelectWebListener parentRef = (CalendarSelectWebListener)this.target;
                CalendarViewControllerListViewAdpter adapter =
                        (CalendarViewControllerListViewAdpter)parentRef.calendarSelect.listView.getAdapter();

                adapter.notifyDataSetChanged();
                CalendarSelect.postUiUpdate(parentRef.calendarSelect);
                break;
            }

            case 4: {

                ResponseCallback parentRef = (ResponseCallback)this.target;
                CalendarViewControllerListViewAdpter adapter =
                        (CalendarViewControllerListViewAdpter)((CalendarSelect)parentRef.fragment).listView.getAdapter();

                adapter.notifyDataSetChanged();
                CalendarSelect.postUiUpdate((CalendarSelect)parentRef.fragment);
                break;
            }

            case 5: {

                CalendarSelectListener parentRef = (CalendarSelectListener)this.target;
                // Opcodes 5 and 6 clear and refill the existing calendars list with the listener's
                // shown list instead of assigning a new list. They then notify the adapter and
                // post the UI update.
                parentRef.select.calendars.clear();
                parentRef.select.calendars.addAll(parentRef.shown);
                CalendarViewControllerListViewAdpter adapter =
                        (CalendarViewControllerListViewAdpter)parentRef.select.listView.getAdapter();

                adapter.notifyDataSetChanged();
                CalendarSelect.postUiUpdate(parentRef.select);
                break;
            }

            case 6: {

                CalendarViewsListener parentRef = (CalendarViewsListener)this.target;
                parentRef.calendarSelect.calendars.clear();
                parentRef.calendarSelect.calendars.addAll(parentRef.shown);
                CalendarViewControllerListViewAdpter adapter =
                        (CalendarViewControllerListViewAdpter)parentRef.calendarSelect.listView.getAdapter();

                adapter.notifyDataSetChanged();
                CalendarSelect.postUiUpdate(parentRef.calendarSelect);
                break;
            }

            case 7: {

                UploadTokenTask parentRef = (UploadTokenTask)this.target;
                // The file-manager password prompt is opened through the FileViewer held by
                // UploadTokenTask.
                parentRef.viewer.app.createPasswordPromptForFileManager(
                        "MOODLE2_LOGIN",
                        parentRef.viewer.getActivity());

                break;
            }

            case 8: {

                // Here target is the opcode 9 DispatchRunnable, whose own target is the
                // HomeWebViewClient.
                DispatchRunnable homeRef = (DispatchRunnable)this.target;

                // The reload is skipped when the home fragment is no longer added to its activity.
                if (((HomeWebViewClient)homeRef.target).homeWeb.isAdded()) {

                    ((HomeWebViewClient)homeRef.target).homeWeb.webView.reload();
                }

                break;
            }

            case 9: {

                // Waits, then reloads the home web view on the UI thread
                try {
                    // Sleeps 5000 ms on the calling thread. An interruption is only printed, and
                    // the reload still goes ahead.
                    Thread.sleep(5000);
                }
                catch (Exception e) {

                    e.printStackTrace();
                }

                Dbg.d("HOMEWEB", "Do update HomeWeb");
                Activity activity = ((HomeWebViewClient)this.target).homeWeb.getActivity();

                // getActivity is null once the fragment is detached, and then nothing is posted.
                if (activity != null) {

                    activity.runOnUiThread(new DispatchRunnable(this, 8));
                }

                break;
            }

            case 10: {

                // Follow-up to a DispatchRunnable2 whose target is an ImageCropFragment and whose
                // payload is a Rect. The thumbnail is scaled to the rect size and the overlay is
                // placed over the rect. For Rect(10, 20, 110, 70) the bitmap becomes 100 by 50,
                // the overlay moves to x 10 and y 20, and its layout is set to 100 by 50.
                DispatchRunnable2 parentRef = (DispatchRunnable2)this.target;
                Bitmap bitmap = ((ImageCropFragment)parentRef.target).thumbnailBitmap;
                int imageWidth = ((Rect)parentRef.payload).width();
                int imageHeight = ((Rect)parentRef.payload).height();

                Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);

                ((ImageCropFragment)parentRef.target).overlayImageView.setImageBitmap(bitmap2);

                ((ImageCropFragment)parentRef.target).overlayImageView.setX(((Rect)parentRef.payload).left);
                ((ImageCropFragment)parentRef.target).overlayImageView.setY(((Rect)parentRef.payload).top);
                ((ImageCropFragment)parentRef.target).overlayImageView.getLayoutParams().width =
                        ((Rect)parentRef.payload).width();
                ((ImageCropFragment)parentRef.target).overlayImageView.getLayoutParams().height =
                        ((Rect)parentRef.payload).height();
                ((ImageCropFragment)parentRef.target).overlayImageView.requestLayout();
                ((ImageCropFragment)parentRef.target).rootView.invalidate();

                break;
            }

            case 11: {

                MapCameraChangeListener parentRef = (MapCameraChangeListener)this.target;
                // LocationPickerRunnable opcode 3 runs on a new thread, so the caller does not
                // wait for it.
                new Thread(new LocationPickerRunnable(parentRef.picker, 3)).start();

                break;
            }

            case 12: {

                LocationPickerRunnable parentRef = (LocationPickerRunnable)this.target;

                // Builds a bare Address in the default locale that holds only the picker's current
                // latitude and longitude, then clears the bottom label.
                parentRef.picker.address = new Address(Locale.getDefault());

                parentRef.picker.address.setLatitude(parentRef.picker.latLng.latitude);
                parentRef.picker.address.setLongitude(parentRef.picker.latLng.longitude);

                parentRef.picker.bottomLabel.setText("");
                break;
            }

            case 13: {

                DistanceSettingsSaveRunnable parentRef = (DistanceSettingsSaveRunnable)this.target;
                // Leaves the distance settings screen through the activity's back action.
                parentRef.settings.getActivity().onBackPressed();
                break;
            }

            // Any opcode above 13 ends here. It treats target as a ProfileUpdateRunnable and
            // leaves the profile screen through back.
            default: {

                ProfileUpdateRunnable editRef = (ProfileUpdateRunnable)this.target;

                editRef.profile.getActivity().onBackPressed();

                break;
            }
        }
    }
}
