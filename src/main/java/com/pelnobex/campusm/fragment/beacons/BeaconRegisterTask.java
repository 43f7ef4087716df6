/*
 * Runs one of several fragment jobs picked by mode. Mode 0 refreshes the timetable and then, if
 * the fragment is still added, hands over to mode 1 on the UI thread. Mode 1 redraws and schedules
 * the next refresh. Mode 2 repeats on the fragment's handler every ten seconds, pruning list
 * entries older than two minutes. Mode 3 re-sorts and redraws the list, and any other mode reveals
 * the scanner unless the fragment has resumed.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.pelnobex.campusm.util.timetable.main.TTMain;

import java.util.ArrayList;

final class BeaconRegisterTask implements Runnable {
    public final int mode;
    final BeaconRegisterFragment fragment;

    public BeaconRegisterTask(BeaconRegisterFragment fragment, int mode) {
        super();
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        BeaconRegisterFragment fragment = this.fragment;

        switch (mode) {
            case 0: {
                TTMain.INSTANCE.timeTableStartupRefresh(fragment.getContext());

                if (fragment.isAdded()) {
                    fragment.getActivity().runOnUiThread(new ActionRunnable(this, 1));
                }
                break;
            }
            case 1: {
                // An exception from updateView or scheduleRefresh is printed and swallowed. If
                // updateView throws, no next refresh is scheduled.
                try {
                    fragment.updateView();
                    BeaconRegisterFragment.scheduleRefresh(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                break;
            }
            case 2: {
                // While a checked-in queue item exists, the loop breaks without reposting itself,
                // so pruning stops until something posts it again.
                if (fragment.app.dh.getCurrentlyCheckedInQueueItem(fragment.app.profileId) != null) {
                    break;
                }

                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                // With no adapter or with Bluetooth off, this shows the configuration error, skips
                // pruning and tries again in ten seconds.
                if (adapter == null || !adapter.isEnabled()) {
                    fragment.scannerLayout.setVisibility(View.GONE);
                    fragment.checkedInScrollView.setVisibility(View.GONE);
                    fragment.configErrorLayout.setVisibility(View.VISIBLE);

                    fragment.handler.postDelayed(this, ((long) 10) * 1000);
                    return;
                }

                ArrayList<RegisterEntry> items = new ArrayList<RegisterEntry>();

                // Stale entries are collected first and removed afterwards, so listItems is not
                // changed while it is being iterated.
                for (Object obj : fragment.listItems) {
                    RegisterEntry item = (RegisterEntry) obj;

                    // The cutoff is 120000 ms before now, so an entry stamped at time t is dropped
                    // on the first run after t + 120000.
                    if (item.getTimestamp() < System.currentTimeMillis() - (2L * 60 * 1000)) {
                        items.add(item);
                    }
                }

                if (items.size() > 0) {
                    for (Object i : items) {
                        RegisterEntry item = (RegisterEntry) i;
                        if (item.getBeacon() != null) {
                            fragment.detectedBeacons.remove(item.getBeacon());
                        }

                        fragment.listItems.remove(item);
                    }

                    // If pruning empties the list, the next class is loaded instead of the adapter
                    // being redrawn.
                    if (fragment.listItems.size() == 0) {
                        fragment.loadNextClass();
                    } else {
                        fragment.beaconAdapter.notifyDataSetChanged();
                    }
                }

                // Each run schedules the next run 10000 ms later.
                fragment.handler.postDelayed(this, ((long) 10) * 1000);
                break;
            }
            case 3: {
                BeaconRegisterFragment.sortBeacons(fragment);
                fragment.beaconAdapter.notifyDataSetChanged();
                break;
            }
            default: {
                // Skipped once the fragment is resumed, and also when the fragment is no longer
                // added.
                if (!fragment.resumed) {
                    if (fragment.isAdded()) {
                        fragment.scannerLayout.setVisibility(View.VISIBLE);
                        fragment.blockerLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
