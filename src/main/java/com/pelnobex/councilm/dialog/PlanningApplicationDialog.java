/*
 * Lets the user pick a search radius on a seek bar, while a map draws that radius as a circle
 * around cmApp.currentLocation. onCreateView places a planningMapFragment in the fvMap container.
 * It hooks the seek bar to PlanningSeekBarListener and Done to PlanningDismissClickListener, and
 * each of these is given this dialog. updateSubtitle rewrites the description with a new value.
 * planningMapFragment.setMapCircle stores a radius and redraws the circle once both the map and a
 * location exist. The subtitle and the circle both start at 20.
 */
package com.pelnobex.councilm.dialog;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

public class PlanningApplicationDialog extends DialogFragment
{
    private View rootView;
    private SeekBar radiusSeekBar;
    private TextView subtitleView;
    private Button doneButton;

    /**
     * Package-visible so the seek bar and Done listeners can reach the map.
     */
    planningMapFragment mapFragment;
    /**
     * Null until setOnRadiusSelectedListener is called.
     */
    OnRadiusSelectedListener radiusListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_planning_application, null);
        radiusSeekBar = (SeekBar) rootView.findViewById(R.id.sbRadius);
        subtitleView = (TextView) rootView.findViewById(R.id.tvSubtitle);
        doneButton = (Button) rootView.findViewById(R.id.btnDone);
        PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        // The map fragment is created before the seek bar listener and Done are used, because both
        // expect mapFragment to be non-null.
        try
        {
            mapFragment = new planningMapFragment();
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fvMap, mapFragment);
            // commit is asynchronous, so the map fragment attaches and its map arrives later.
            // Until then, setMapCircle only stores the radius.
            transaction.commit();
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        radiusSeekBar.setOnSeekBarChangeListener(new PlanningSeekBarListener(this));

        // The "%d" is swapped as plain text, not by String.format. A description holding "%d"
        // shows 20 in its place, which matches the map's starting radius.
        subtitleView.setText(getString(R.string.planning_desc).replace("%d", "20"));

        doneButton.setOnClickListener(new PlanningDismissClickListener(this));

        return rootView;
    }

    /**
     * Applies the same plain-text swap with any given string; for example, "35" puts 35 where "%d"
     * was.
     */
    static void updateSubtitle(PlanningApplicationDialog dialog, String value)
    {
        String subText = dialog.getString(R.string.planning_desc).replace("%d", value);
        dialog.subtitleView.setText(subText);
    }
    /**
     * Done hands the chosen radius to this listener.
     */
    public void setOnRadiusSelectedListener(OnRadiusSelectedListener listener)
    {
        this.radiusListener = listener;
    }

    /**
     * This is a SupportMapFragment that serves as its own map-ready callback.
     */
    public static class planningMapFragment extends SupportMapFragment implements OnMapReadyCallback
    {
        GoogleMap map;
        /**
         * CircleOptions radii are in metres, so the default is a 20-metre circle.
         */
        double radius = 20;

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);

            // The map is requested once the activity exists, and onMapReady runs later on the main
            // thread.
            getMapAsync(this);
        }

        @Override
        public void onMapReady(GoogleMap map)
        {
            this.map = map;

            if(map == null)
            {
                return;
            }

            // Draws the starting 20-metre circle as soon as the map is available.
            setMapCircle(20);

            // Turns off the compass, the my-location button and tilt gestures.
            this.map.getUiSettings().setCompassEnabled(false);
            this.map.getUiSettings().setMyLocationButtonEnabled(false);
            this.map.getUiSettings().setTiltGesturesEnabled(false);
        }

        /**
         * Keeps the radius and draws it as a circle around the current location once the map and a
         * location are there.
         */
        public void setMapCircle(double radius)
        {
            // The radius is stored before the checks, so a value given while the map or the
            // location is missing is still kept.
            this.radius = radius;
            if(map == null || cmApp.currentLocation == null)
            {
                return;
            }
            LatLng centre = new LatLng(cmApp.currentLocation.getLatitude(), cmApp.currentLocation.getLongitude());
            // clear removes every earlier overlay, so only the newest circle is ever shown.
            map.clear();
            map.addCircle(new CircleOptions().center(centre).radius(radius));
            // Every call recentres the camera on the location at zoom level 14.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 14));
        }
    }

    /**
     * Callers subclass this to receive the chosen radius.
     */
    public abstract static class OnRadiusSelectedListener
    {
        public abstract void onRadiusSelected(double selectedRadius);
    }
}
