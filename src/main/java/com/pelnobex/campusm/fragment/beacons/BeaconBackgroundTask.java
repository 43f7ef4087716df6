/*
 * Runs one of several jobs picked by mode, casting the untyped context and data to the types that
 * mode expects, so a mismatched pairing fails with ClassCastException when it runs. Mode 0 and the
 * default branch run background attendance for each LocationBeacon in a list. Modes 1 and 3 add
 * scanned or loaded RegisterEntry items to the fragment's list. Mode 2 replaces list entries whose
 * note matches an incoming entry. Mode 4 sends a check-in payload, stores the result in the
 * attendance queue tables, and posts an ActionRunnable with mode 3 to the fragment's handler.
 */
package com.pelnobex.campusm.fragment.beacons;

import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.object.queue.QueueItem;
import com.pelnobex.campusm.util.BeaconHelper;
import com.pelnobex.campusm.util.beacon.BeaconServiceHelper;
import com.pelnobex.councilm.object.LocationBeacon;

import java.util.ArrayList;
import java.util.Iterator;

final class BeaconBackgroundTask implements Runnable {
    /**
     * Picks the branch in run; any value other than 0 to 4 goes to the default branch.
     */
    public final int mode;
    /**
     * Its type depends on mode: the fragment for 0 and 4, BeaconScanTask for 1,
     * BeaconCalendarFetcher for 2, BeaconLocationLoader for 3, and AutoCheckInToggleListener
     * otherwise.
     */
    final Object context;
    final Object data;

    public BeaconBackgroundTask(int mode, Object context, Object data) {
        super();
        this.mode = mode;
        this.context = context;
        this.data = data;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object context = this.context;
        Object data = this.data;

        switch (mode) {
            case 0: {
                for (Object item : (ArrayList<?>) data) {
                    LocationBeacon beacon = (LocationBeacon) item;

                    BeaconHelper.runBackgroundAttendance(((BeaconRegisterFragment) context).app, beacon);
                }
                break;
            }
            case 1: {
                ArrayList<?> items = (ArrayList<?>) data;
                BeaconScanTask task = (BeaconScanTask) context;

                // An empty scan result with a known beacon starts a BeaconLocationLoader on a new
                // thread for that fragment and beacon. This is how BeaconScanTask's empty list,
                // for example when auto check-in is on, still leads to further work.
                if (items.size() > 0) {
                    Iterator<?> itr = items.iterator();
                    while (itr.hasNext()) {
                        RegisterEntry entry = (RegisterEntry) itr.next();
                        task.fragment.addOrUpdateListItem(entry, false);
                    }
                } else {
                    BeaconRegisterFragment fragment = task.fragment;
                    if (task.beacon != null) {
                        new Thread(new BeaconLocationLoader(fragment, task.beacon)).start();
                    }
                }
                break;
            }
            case 2: {
                ArrayList<?> items = (ArrayList<?>) data;
                // The list is created once for the whole call, so matches found for earlier items
                // stay in it and are removed again on later passes. Removing an element that is no
                // longer present leaves the list unchanged.
                ArrayList<RegisterEntry> duplicates = new ArrayList<RegisterEntry>();

                for (Object a : items) {
                    RegisterEntry item = (RegisterEntry) a;

                    Dbg.i("BEACON", "Compare Item: " + item.getNote());

                    BeaconCalendarFetcher fetcher = (BeaconCalendarFetcher) context;
                    BeaconRegisterFragment fragment = fetcher.fragment;

                    for (Object i : fragment.listItems) {
                        RegisterEntry subject = (RegisterEntry) i;
                        Dbg.i("BEACON", "Comp Subject: " + subject.getNote());
                        // Entries count as duplicates when their note strings are equal, whatever
                        // else about them differs.
                        if (subject.getNote().equals(item.getNote())) {
                            duplicates.add(subject);
                        }
                    }

                    // Removal waits until the scan of listItems has finished, because removing
                    // inside that for-each would throw ConcurrentModificationException.
                    for (Object b : duplicates) {
                        RegisterEntry duplicate = (RegisterEntry) b;
                        fragment.listItems.remove(duplicate);
                    }

                    fragment.addOrUpdateListItem(item, true);
                }
                break;
            }
            case 3: {
                ArrayList<?> listItems = (ArrayList<?>) data;
                BeaconLocationLoader loader = (BeaconLocationLoader) context;

                Iterator<?> itr = listItems.iterator();
                while (itr.hasNext()) {
                    RegisterEntry entry = (RegisterEntry) itr.next();
                    loader.fragment.addOrUpdateListItem(entry, false);
                }
                break;
            }
            case 4: {
                BeaconRegisterFragment fragment = (BeaconRegisterFragment) context;
                AttendanceQueueItem item = (AttendanceQueueItem) data;
                FragmentActivity activity = fragment.getActivity();

                long queueId;
                byte mServiceStatus = BeaconServiceHelper.sendCheckInOutServicePayload(activity, item);
                // Only status 1 counts as uploaded; every other status marks the item as queued.
                // For example, status 0 gives uploaded false and queued true.
                item.setUploaded(mServiceStatus == 1);
                item.setWasQueued(mServiceStatus != 1);

                queueId = fragment.app.dh.insertAttendanceQueueItem(item);

                // Only status 2 also adds a QueueItem built from 1, the inserted row id and the
                // current time. Any other non-1 status leaves the item marked queued with no such
                // entry. The row id is narrowed to int, so an id above Integer.MAX_VALUE would
                // wrap.
                if (mServiceStatus == 2) {
                    QueueItem queueItem = new QueueItem(1, (int) queueId,
                            System.currentTimeMillis());
                    fragment.app.dh.insertQueueItem(queueItem);
                }

                fragment.handler.post(new ActionRunnable(this, 3));
                break;
            }
            default: {
                ArrayList<?> beacons = (ArrayList<?>) data;

                for (Object obj : beacons) {
                    LocationBeacon beacon = (LocationBeacon) obj;

                    AutoCheckInToggleListener listener = (AutoCheckInToggleListener) context;
                    BeaconHelper.runBackgroundAttendance(listener.fragment.app, beacon);
                }
            }
        }
    }
}
