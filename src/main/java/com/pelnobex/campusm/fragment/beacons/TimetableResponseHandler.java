package com.pelnobex.campusm.fragment.beacons;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.util.timetable.data.TTResponse;

import kotlin.jvm.functions.Function1;

/**
 * Handles a timetable refresh result by prompting for a password when reauth is needed and showing
 * any error text.
 */
final class TimetableResponseHandler implements Function1 {
    final BeaconRegisterFragment fragment;

    TimetableResponseHandler(BeaconRegisterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object o) {
        TTResponse response = (TTResponse) o;

        boolean reauthRequired = response.getReauthRequired();
        Fragment fm = this.fragment;

        // The prompt needs an attached activity, so it is skipped when the fragment is detached.
        if (reauthRequired && fm.isAdded()) {
            fm.getActivity().runOnUiThread(new PasswordPromptRunnable(this));
        }

        // The error toast runs whether or not a prompt was shown, on the UI thread as the
        // callback may come from the refresh's own thread.
        Activity activity = fm.getActivity();
        if (response.getError() != null && activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, response.getError(), Toast.LENGTH_LONG).show());
        }

        return null;
    }
}
