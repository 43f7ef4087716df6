/*
 * Handles taps on the beacon register screen, where mode picks the action. Mode 0 opens
 * destination 51 with the identifiers of the detected beacons. Modes 1 and 3 open destination 50.
 * Mode 2 opens Bluetooth settings, and any other mode opens location settings.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.fragment.beacons.report.AttendanceReportIntroFragment;

import java.util.ArrayList;

import org.altbeacon.beacon.Beacon;

final class BeaconClickListener implements View.OnClickListener {
    /**
     * Fixed when the listener is built, so each button gets its own instance.
     */
    public final int mode;
    final BeaconRegisterFragment fragment;

    public BeaconClickListener(BeaconRegisterFragment fragment, int mode) {
        super();
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        BeaconRegisterFragment fragment = this.fragment;

        switch (mode) {
            case 0: {
                Bundle args = new Bundle();
                args.putString(AttendanceReportIntroFragment.ARG_SOURCE,
                        AttendanceReportIntroFragment.SOURCE_CONFIGURATION_PROBLEM_PAGE);
                // Any exception while the identifier list is built, such as an element that is not
                // a Beacon, is printed and skipped. Navigation still happens, but without the
                // detected-beacon argument.
                try {
                    ArrayList<String> list = new ArrayList<String>();
                    for (Beacon beacon : (ArrayList<Beacon>) fragment.detectedBeacons) {
                        // Each beacon becomes its three identifiers joined by underscores: id2 100
                        // and id3 7 give "<id1>_100_7".
                        list.add(beacon.getId1().toString() + "_" + beacon.getId2().toString() + "_" + beacon.getId3().toString());
                    }

                    args.putStringArrayList(AttendanceReportIntroFragment.ARG_DETECT_BEACON, list);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((FragmentHolder) fragment.getActivity()).navigate(51, args);
                break;
            }
            case 1: {
                ((FragmentHolder) fragment.getActivity()).navigate(50, null);
                break;
            }
            case 2: {
                Intent bluetoothIntent = new Intent();
                bluetoothIntent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                fragment.startActivity(bluetoothIntent);
                break;
            }
            case 3: {
                ((FragmentHolder) fragment.getActivity()).navigate(50, null);
                break;
            }
            default: {
                // This raw action string is the value of Settings.ACTION_LOCATION_SOURCE_SETTINGS.
                fragment.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            }
        }
    }
}
