/*
 * Shows one zone map with a marker for each position code passed in the arguments, centred first
 * on the device's last known location. onCreateView reads the arguments, onActivityCreated adds
 * the child map fragment, and onResume asks it for the map; onMapReady then moves the camera,
 * calls showMarkers and posts a delayed update. showMarkers picks the map record whose "code"
 * equals mapCode, stores it in mapData, places markers and builds bounds around the positions.
 * onMapReady then overwrites bounds with the corners read from mapData.
 */
package com.pelnobex.campusm.fragment.map;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment to display a selected zone map with its tagged positions,
 * initially centred on the device's current location.
 */
public class GoogleMapFragment extends Fragment implements OnMapReadyCallback {

	View							rootView;
	String							title;
	String							mapCode, locCode, posCode;
	/**
	 * Record picked in showMarkers by matching "code"; holds the corner coordinates as strings
	 * under tlLat, tlLong, brLat and brLong.
	 */
	private HashMap					mapData;

	cmApp							app;

	float							topLat, leftLng, bottomLat, rightLng;

	SupportMapFragment mapFragment;

	GoogleMap googleMap;

	LatLngBounds					bounds;

	int								viewWidth, viewHeight;

	/**
	 * Position codes from the "positionList" argument; null when the argument is absent.
	 */
	ArrayList						positionList;

	/**
	 * Filled from the app on the first map-ready call only; later calls reuse it.
	 */
	Location						lastLocation;
	/**
	 * Decides whether the locate menu item offers to hide or to show the location.
	 */
	boolean							locateEnabled	= false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		//check if fragment exists
		FragmentManager fm = getChildFragmentManager();
		//if not create it
		if (mapFragment == null) {
			// The child map fragment is created only when this instance has none, so a second call
			// does not put another map into R.id.fragmap.
			mapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.fragmap, mapFragment).commit();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.map_basic,menu);
		//location toggle
		MenuItem locateItem = menu.findItem(R.id.action_locate);
		if(locateEnabled)
			locateItem.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_hide_loc)));
		else
			locateItem.setTitle(DataHelper.getDatabaseString(getString(R.string.lp_show_loc)));
		
		locateItem.setOnMenuItemClickListener(new LocationToggleListener(this));
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_google_map, container, false);

		title = DataHelper.getDatabaseString(getString(R.string.lp_map));
		// getArguments() must be non-null here. mapCode chooses the map record in showMarkers.
		mapCode = getArguments().getString("mapCode");
		locCode = getArguments().getString("locCode");

		posCode = getArguments().getString("posCode");
		positionList = getArguments().getStringArrayList("positionList");

		//campus map button
		if (getArguments().containsKey("isFromCampusMap") && Boolean.valueOf(getArguments().getBoolean("isFromCampusMap")) ) {

			// The button is shown only when "isFromCampusMap" is present and true.
			Button campusMapButton = ((Button) rootView.findViewById(R.id.campus_map_button));
			campusMapButton.setVisibility(View.VISIBLE);

			//listener
			campusMapButton.setOnClickListener(new MapNavigationClickListener(2, this));
		}

		// onMapReady and showMarkers read app, so this has to be set before the map is requested
		// in onResume.
		app = (cmApp)getActivity().getApplication();
		//set title to be one defined in members var
		((FragmentHolder)getActivity()).getSupportActionBar().setTitle(title);
     /*########################### Adding Hit to Insight ##########################################*/
		Dbg.d("GoogleMapFragment:onCreateView", "Sending a hit to insight with this hit type:"+cmApp.INSIGHT_HIT_PAGE+"and desc: "+title);
		app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE,title);
		return rootView;
	}

	/**
	 * Restores the action bar that onCreateView retitled.
	 */
	@Override
	public void onDestroyView()
	{
		((FragmentHolder)getActivity()).resetActionBar();
		super.onDestroyView();
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		this.googleMap = googleMap;
		if(googleMap != null)
		{

			// A null result leaves the camera on the fallback point below.
			if(lastLocation == null)
			{
				app.updateCurrentLocation();
				lastLocation = app.currentLocation;
			}
			//default to current location?
			LatLng ll = new LatLng(51.5075155, -0.1280828);//default to trafalgar sq

			// With a fix at 53.0, -2.27 the camera centres there at zoom 14; with no fix it stays
			// on the fallback point.
			if(lastLocation != null)
				ll = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ll, 14);

			this.googleMap.moveCamera(cameraUpdate);

			this.googleMap.setOnCameraChangeListener(new GoogleMapCameraChangeListener(this));
			// Must run before the corners are parsed, because showMarkers is what assigns mapData.
			showMarkers();
			//get x bounds
			topLat = Float.parseFloat((String)mapData.get("tlLat"));
			leftLng = Float.parseFloat((String)mapData.get("tlLong"));
			bottomLat = Float.parseFloat((String)mapData.get("brLat"));
			rightLng = Float.parseFloat((String)mapData.get("brLong"));

			// The builder returns the smallest box holding both corners, so it does not matter
			// which corner lies further north or east. This replaces the bounds that showMarkers
			// built from the positions.
			LatLngBounds.Builder b2 = new LatLngBounds.Builder();
			b2.include(new LatLng(topLat, leftLng));
			b2.include(new LatLng(bottomLat, rightLng));

			bounds = b2.build();

			// The Handler binds to the current thread's looper and runs the update (mode 3) 100 ms
			// later.
			new Handler().postDelayed(new FragmentUpdateRunnable(this, 3), 100);
		}
	}

	/**
	 * Enable the location layer and move the camera to the user's location
	 */
	public void enableLocationOnMap(GoogleMap map)
	{
		map.setMyLocationEnabled(true);
		// The location dot is drawn, but the map's own locate button is hidden.
		map.getUiSettings().setMyLocationButtonEnabled(false);

		double lat = 0,lng = 0;

		//if map data available here no need to query for the information
		if(map.getMyLocation() != null){
			lat = map.getMyLocation().getLatitude();
			lng = map.getMyLocation().getLongitude();
		}
		else //if not updateCurrentLocation via google logic
		{
			app.updateCurrentLocation();
			if(cmApp.currentLocation != null){
				lat = cmApp.currentLocation.getLatitude();
				lng = cmApp.currentLocation.getLongitude();
			}
		}
		// A zero in either coordinate counts as no fix. For example, 52.0, 0.0 shows the toast
		// instead of moving the camera.
		if(lat != 0 && lng != 0) {
			LatLng ll = new LatLng(lat, lng);
			// newLatLng moves only the centre and keeps the current zoom.
			map.animateCamera(CameraUpdateFactory.newLatLng(ll));
		}
		else{
			Toast.makeText(getActivity(), DataHelper.getDatabaseString(getString(R.string.lp_cannotFind_currentLocation)),
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Finds the map matching the map code, adds markers for the passed on positions
	 * and sets the zoom bounds to include all of them.
	 */
	@SuppressWarnings("unchecked")
	final void showMarkers(){
		// Walks the profile's maps and stops at the first one whose code matches. If none matches,
		// mapData and the markers are left as they were.
		for(HashMap m: (ArrayList<HashMap>) (ArrayList) app.dh.getMaps(app.profileId))
		{

			if(m.get("code").equals(mapCode))
			{
				mapData = m;

				ArrayList allPos = new ArrayList();
				if(positionList != null){
					for(String code: (ArrayList<String>) positionList){
						// allPos keeps the same order as positionList, with one looked-up entry
						// per code.
						allPos.add(app.dh.getLocFromPosCode(code,app.profileId));
					}
				}

				// Markers need a ready map; the bounds below are still computed without one.
				if(googleMap != null ){
                        // showMarkers runs again after the bounds are applied, so the markers of
                        // the earlier run are cleared first.
                        googleMap.clear();
                    
                        for(Object obj: allPos){
                            // A position whose latitude or longitude is missing or not numeric is
                            // skipped, and the loop goes on to the rest.
                            try {
                                //get lat and long
                                float lat = Float.parseFloat((String) ((HashMap)obj).get("latitude"));
                                float lng = Float.parseFloat((String) ((HashMap)obj).get("longitude"));
                                String  desc = (String)(((HashMap)obj).get("desc"));
                                //create markers from existing data
                                googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lng))
                                        .title(desc));

                                // The click listener receives allPos so that a tapped info window
                                // can be matched to its position data.
                                googleMap.setOnInfoWindowClickListener(new PositionInfoWindowClickListener(this,allPos));

                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                }


				LatLngBounds.Builder builder;
				// With no positions, bounds stay as they are and no pre-draw listener is added.
				if(positionList != null && positionList.size() > 0){
					//set zoom bounds from single position marker to all tagged
					builder = new LatLngBounds.Builder();

					// Stays null if no position parsed. Building an empty LatLngBounds.Builder
					// throws IllegalStateException, so the build is guarded by this.
					LatLng lastIncluded = null;
					//loop again
					for(Object obj: allPos){
						try {
							//get lat and long
							float lat = Float.parseFloat((String) ((HashMap)obj).get("latitude"));
							float lng = Float.parseFloat((String) ((HashMap)obj).get("longitude"));
							lastIncluded = new LatLng(lat, lng);
							builder.include(lastIncluded);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(lastIncluded != null){
						// Counts entries, not parsed points. With one code, singlePoint is set to
						// that point.
						if(allPos.size() == 1){
							singlePoint = lastIncluded;
						}

						bounds = builder.build();

						// The listener sits on the map view's tree observer and fires before that
						// view's next draw.
						mapFragment.getView().getViewTreeObserver().addOnPreDrawListener(new GoogleMapPreDrawListener(this,allPos));
					}
				}


				break;
			}
		}

	}

	int defaultZoom = 10;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map is requested only while none is held; onMapReady receives it.
		if(googleMap == null && googleMap == null){
			mapFragment.getMapAsync(this);
		}
		setHasOptionsMenu(true);
	}


	/**
	 * Stays null until showMarkers sees exactly one position.
	 */
	LatLng singlePoint = null;

}
