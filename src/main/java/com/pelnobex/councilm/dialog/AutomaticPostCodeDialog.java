/*
 * Shows a dialog that cannot be cancelled, asks for network location updates and, once
 * showPostcode is called, shows a postcode for the user to accept or reject. onCreateView inflates
 * the layout, schedules a 10-second DismissDialogTask and registers a LocationUpdateListener. Both
 * get this dialog, and the listener also gets the timer. showPostcode fills in the text, wires the
 * OK and No buttons and swaps the progress bar for the content. onDestroyView unregisters the
 * listener so updates stop once the view is gone.
 */
package com.pelnobex.councilm.dialog;

import android.Manifest;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.keele.R;

import java.util.Timer;

public class AutomaticPostCodeDialog extends DialogFragment
{
    private View rootView;

    private LinearLayout contentLayout;
    private Button okButton;
    private Button noButton;
    private TextView postcodeText;
    private ProgressBar progressBar;

    private LocationManager locationManager;
    private LocationListener listener;

    double latitude;
    double longitude;

    boolean waitingForLocation = true;

    OnPostcodeAcquiredListener postcodeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Back presses and outside taps do not close the dialog, so it ends only through its own
        // buttons or code that dismisses it.
        this.getDialog().setCancelable(false);

        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_auto_postcode, null);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.llContent);
        okButton = (Button) rootView.findViewById(R.id.btnOK);
        noButton = (Button) rootView.findViewById(R.id.btnNo);
        postcodeText = (TextView) rootView.findViewById(R.id.tvPostcode);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Timer locationTimeoutTimer = new Timer();
        // The task fires 10000 ms, that is 10 seconds, after the view is created, whether or not a
        // location has arrived.
        locationTimeoutTimer.schedule(new DismissDialogTask(this), 10000);

        listener = new LocationUpdateListener(this, locationTimeoutTimer);

        // Updates are requested only when the network provider is on and fine location permission
        // is already granted; the permission is checked without prompting. If either check fails,
        // no listener is registered and only the timer runs.
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            if(PermissionsHelper.checkPermissionsNoPrompt(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))
            {
                // A minimum time of 0 and a minimum distance of 0 ask for every update the
                // provider delivers.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Both fields are set in onCreateView; removeUpdates is also called when
        // requestLocationUpdates never ran.
        if(locationManager != null && listener != null)
        {
            locationManager.removeUpdates(listener);
        }
        super.onDestroyView();
    }

    public void setOnPostcodeAcquiredListener(OnPostcodeAcquiredListener postcodeListener)
    {
        this.postcodeListener = postcodeListener;
    }

    /**
     * Static and package-visible, so listeners in this package can call it with the dialog. It
     * touches views, so it must run on the main thread.
     */
    static void showPostcode(AutomaticPostCodeDialog dialog, String prettyPostcode)
    {
        dialog.postcodeText.setText(prettyPostcode);

        dialog.okButton.setOnClickListener(new AutoPostcodeAcceptClickListener(dialog, prettyPostcode));

        dialog.noButton.setOnClickListener(new DialogButtonClickListener(dialog, 0));

        dialog.contentLayout.setVisibility(View.VISIBLE);
        dialog.progressBar.setVisibility(View.GONE);

    }

    /**
     * Callers subclass this to receive the accepted postcode string.
     */
    public abstract static class OnPostcodeAcquiredListener
    {
        public abstract void onPostcodeAcquired(String postcode);
    }
}
