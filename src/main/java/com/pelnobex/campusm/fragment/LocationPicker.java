/*
 * Lets the user pick a map location. It hosts a SupportMapFragment in R.id.map, lays four
 * crosshair arm images over it, and replaces the action bar with done/discard buttons while the
 * picker is shown. onCreateView reads optional latitude/longitude, a params string and a
 * parcelable ILocationPickupListener from the arguments. onResume then requests the map
 * asynchronously, and onMapReady centres the camera on the argument location, else on the app's
 * current location, else on fixed fallback coordinates. Runnables posted after a delay on the
 * shared handler, plus a pre-draw listener, carry out follow-up work after layout and on
 * configuration changes.
 */
package com.pelnobex.campusm.fragment;

import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelnobex.campusm.GUIElement.ILocationPickupListener;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

public class LocationPicker
    extends Fragment
    implements
        OnMapReadyCallback {

  /**
   * Initial camera centre; stays null unless both argument coordinates are non-zero, in which case
   * onMapReady falls back to cmApp.currentLocation.
   */
  private Location location;
  Address address;
  LatLng latLng;
  Handler handler;
  String params = "";
  SupportMapFragment mapFragment;
  GoogleMap googleMap;
  ILocationPickupListener pickupListener;
  /**
   * Zoom used for every initial camera move in onMapReady.
   */
  private float zoomLevel = 14;
  TextView bottomLabel;
  private android.view.View.OnClickListener discardListener;
  private android.view.View.OnClickListener doneListener;
  private ToggleButton satelliteButton;
  private ImageView leftCross;
  private ImageView rightCross;
  private ImageView topCross;
  private ImageView bottomCross;


  public static String TAG_EXTRA_LOCATION_LNG = "location_from_web_lng";
  public static String TAG_EXTRA_LOCATION_LAT = "location_from_web_lat";
  public static String TAG_EXTRA_LOCATION_ZOOM = "location_from_web_zoom";
  public static String TAG_EXTRA_PARAMS = "location_params";
  public static String ARG_LOCATION_PICKUP_LISTENER = "location_pickup_listener";


  @Override
  public void onActivityCreated(Bundle savedInstanceState){
    super.onActivityCreated(savedInstanceState);
    FragmentManager fm = getChildFragmentManager();
    // Makes sure the child map fragment is created and committed only once per fragment instance,
    // and the delayed runnable is posted only on that first creation.
    if (mapFragment == null) {
      mapFragment = SupportMapFragment.newInstance();
      fm.beginTransaction().replace(R.id.map, mapFragment).commit();
      // Relies on the handler created in onCreateView, which the fragment lifecycle runs before
      // onActivityCreated.
      handler.postDelayed(new LocationPickerRunnable(this, 0), 50L);
    }
  }
  
  

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Scheduled on the handler 100 ms later rather than run immediately; handler must already
    // exist from onCreateView.
    handler.postDelayed(new LocationPickerRunnable(this, 1), 100L);
    super.onConfigurationChanged(newConfig);
  }



  @Override
  public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View activityView;
    super.onCreateView(inflater, container, savedInstanceState);
    activityView = inflater.inflate(R.layout.fragment_location_picker, container, false);
    leftCross = (ImageView) activityView.findViewById(R.id.leftCross);
    rightCross = (ImageView) activityView.findViewById(R.id.rightCross);
    topCross = (ImageView) activityView.findViewById(R.id.topCross);
    bottomCross = (ImageView) activityView.findViewById(R.id.bottomCross);
    bottomLabel = (TextView) activityView.findViewById(R.id.bottomText);
    satelliteButton = (ToggleButton)activityView.findViewById(R.id.satButton);
    // Unchecked, the button offers the satellite label; checked, the standard label. Both resource
    // strings pass through DataHelper.getDatabaseString first.
    satelliteButton.setTextOff(DataHelper.getDatabaseString(getString(R.string.lp_satellite)));
    satelliteButton.setTextOn(DataHelper.getDatabaseString(getString(R.string.lp_standard)));
    ImageView mapImage = (ImageView)activityView.findViewById(R.id.mapimage);

    handler = new Handler();
    satelliteButton.setOnCheckedChangeListener(new CheckedChangeListener(2, this));



    // getArguments() must be non-null; a picker created without arguments throws a
    // NullPointerException here.
    params = getArguments().getString(TAG_EXTRA_PARAMS);
    // The caller must store an ILocationPickupListener implementation under this key, because the
    // Parcelable is cast directly.
    pickupListener = (ILocationPickupListener) getArguments().getParcelable(ARG_LOCATION_PICKUP_LISTENER);
    double lat = 0, lng = 0;
    float zoom = 0;


    if(getArguments().containsKey(TAG_EXTRA_LOCATION_LAT) && getArguments().containsKey(TAG_EXTRA_LOCATION_LNG)){


      try {
        lat = getArguments().getDouble(TAG_EXTRA_LOCATION_LAT);
        lng = getArguments().getDouble(TAG_EXTRA_LOCATION_LNG);

      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    // A coordinate of exactly 0 on either axis counts as absent. For example, lat 51.0 with lng 0
    // leaves location null, so onMapReady falls back.
    if(lat !=0 && lng != 0){                                         
      location=new Location("initlocation");
      location.setLatitude(lat);    
      location.setLongitude(lng);  
    }
    if(zoom > 0){
      zoomLevel = zoom;
    }
    // Both listeners are handed to the hosting activity, which must be a FragmentHolder;
    // onDestroyView restores its normal action bar.
    doneListener = new LocationPickerClickListener(this);
    discardListener = new ActionClickListener(this, 0);
    ((FragmentHolder)getActivity()).setDoneDiscardActionBar(doneListener, discardListener);
    return activityView;
  }
  
  // Sizes the four crosshair arms to span the map, leaving a small gap at the centre
  static void resizeCrosshairs(LocationPicker picker, int height,
			int width) {
	// The centre gap is height/70 vertically and width/50 horizontally. For a map 1400 high and
	// 1000 wide, vpad and hpad are both 20, so the left and right arms are 480 wide and the top
	// and bottom arms 680 tall.
	int vpad = height / 70;
	int hpad = width / 50;
	// Each arm keeps its measured thickness, so the results only make sense once the crosshair
	// views have been laid out.
	int oh = picker.leftCross.getHeight();
	// The layout params object is changed in place and set back so that the view lays itself out
	// again.
	ViewGroup.LayoutParams params = picker.leftCross.getLayoutParams();
	int w = (width / 2) - hpad;
	params.width = w;
	params.height = oh;
	picker.leftCross.setLayoutParams(params);
	params = picker.rightCross.getLayoutParams();
	params.width = w;
	params.height = oh;
	picker.rightCross.setLayoutParams(params);

	oh = picker.topCross.getWidth();
	params = picker.topCross.getLayoutParams();
	params.width = oh;
	params.height = (height / 2) - vpad;

	picker.topCross.setLayoutParams(params);
	params = picker.bottomCross.getLayoutParams();
	params.width = oh;
	params.height = (height / 2) - vpad;
	picker.bottomCross.setLayoutParams(params);
}

@Override
  public void onDestroyView() {
    ((FragmentHolder)getActivity()).resetActionBar();
    super.onDestroyView();
  }



  @Override
  public void onMapReady(GoogleMap gm) {
    // Stored before the null check; onResume only requests the map again while this field is null.
    googleMap = gm;
    if(null !=googleMap ){

      CameraUpdate cu;
      // With no argument location, the app is asked to refresh its position, and
      // cmApp.currentLocation is used even though it may still be null.
      if(location == null){
        ((cmApp)getActivity().getApplication()).updateCurrentLocation();
        location = cmApp.currentLocation;
      }
      if(location != null){
        LatLng latlng = new LatLng(location.getLatitude(),location.getLongitude());
        cu = CameraUpdateFactory.newLatLngZoom(latlng,zoomLevel);
      }else{
        // Fixed fallback centre for when no argument location or current location is available.
        cu = CameraUpdateFactory.newLatLngZoom(new LatLng(51.5075155, -0.1280828),zoomLevel);
      }
      googleMap.moveCamera(cu);
      // Later camera movements are reported to MapCameraChangeListener, which holds this fragment.
      googleMap.setOnCameraChangeListener(new MapCameraChangeListener(this));
    }
  }



  @Override
  public void onResume() {
    super.onResume();
    // Map setup runs only until onMapReady has stored a non-null map; after that, resuming does
    // nothing here.
    if (googleMap == null) {
      // Try to obtain the map from the SupportMapFragment.
      if (googleMap == null) {
        // mapFragment was created in onActivityCreated, which runs before onResume; the map
        // arrives through onMapReady.
        mapFragment.getMapAsync(this);
      }

      if (mapFragment != null) {

        // Posts through a new Handler instead of the field, 500 ms later.
        new Handler().postDelayed(new LocationPickerRunnable(this, 2), 500L);
        if (mapFragment != null) {
          // Registers a pre-draw listener on the map fragment's view so
          // LocationPickerPreDrawListener runs before that view tree draws.
          mapFragment.getView().getViewTreeObserver().addOnPreDrawListener(new LocationPickerPreDrawListener(this));
        }
      }
    }
  }
}
