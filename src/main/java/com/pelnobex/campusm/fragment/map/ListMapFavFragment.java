package com.pelnobex.campusm.fragment.map;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ListMapFavFragment extends Fragment {

	private View rootView;
	boolean tabsSetup = false;
	
	ArrayList maps = new ArrayList();
	
	SparseArray fragments = new SparseArray();	
	ViewPager viewPager;
	
	ListMapFavPagerAdapter pagerAdapter;
	private ListMapFavPageChangeListener pageChangeListener;
	
	String[] tabTitles;
	int selectedTab = 0;
	
	cmApp app;
	private Handler handler;
	private DataHelper dataHelper;
	    
    private String title;
    
	/**
	 * Rebuilds the tab source list from the stored maps, keeping only each map's code and
	 * description.
	 */
	final void loadMaps(){
		maps.clear();
		ArrayList rawMaps = dataHelper.getMaps(app.profileId);
		for(Object o : rawMaps){
			HashMap m = (HashMap)o;
			MapCatalogRef ref = new MapCatalogRef((String)m.get("code"), (String)m.get("desc"));
			maps.add(ref);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	

		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.fragment_map_fav_list, null);
		//setup handler for ui alterations
		handler = new Handler();
		app = (cmApp)getActivity().getApplication();
		dataHelper = app.dh;
		//titles
        title = DataHelper.getDatabaseString(getString(R.string.lp_locations));
        //setup main pager
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager); 
        //define callback creator
        MapPermissionResultListener cb = new MapPermissionResultListener(this, 2);
        //check location permissions
        PermissionsHelper.checkPermissions(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION,"_shouldCheckLocation",
        		getActivity().getString(R.string.location_default_permission_rationale),cb);
        if(savedInstanceState != null){
        	// Restores the tab the user had open before the fragment was recreated.
        	selectedTab = savedInstanceState.getInt("savedTabPos",0);
        } else {
        	// A new screen opens on the default map chosen with a map's "default map" button.
        	loadMaps();
        	for(int i = 0; i < maps.size(); i++){
        		if(((MapCatalogRef)maps.get(i)).getCode().equals(app.startupData.get("defaultMapCode"))) selectedTab = i;
        	}
        }
        /*########################### Adding Hit to Insight ##########################################*/
        Dbg.d("LiveMapFavFragment:onCreateView", "Sending a hit to insight with this hit type:"+cmApp.INSIGHT_HIT_PAGE+"and desc: "+title);
        app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE,title);
		 ((FragmentHolder)getActivity()).getSupportActionBar().setTitle(title);
		 return rootView;
	}

    @Override
	public void onPause() {
		super.onPause();
		((FragmentHolder)getActivity()).resetActionBar(false);
		// Clearing the flag makes onResume rebuild the tabs after the action bar tabs were reset
		// here.
		tabsSetup = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//check if location permission granted
		Boolean granted = PermissionsHelper.checkPermissionsNoPrompt(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION);
		//get whether the location permission should still be checked
		Boolean shouldCheck = SharedPreferencesHelper.getBoolean(getActivity(),"_shouldCheckLocation");
		
		if(!tabsSetup){
			//if permission granted or location permission no longer needs checking
			if(granted || !shouldCheck){
				//update if already granted
				if(granted){
					// The location is refreshed before the maps load, so a fresh fix is available
					// when the maps are shown.
					app.updateCurrentLocation();
				}

				loadMaps();
				//setup view
				setupTabs();
			}
		}
	}

	/**
	 *  Save selected tab
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("savedTabPos", selectedTab);
		super.onSaveInstanceState(outState);
	}

	public void setupTabs(){
		tabsSetup = true;
		
		//size of maps list +2 for special tabs
		tabTitles = new String[maps.size()+2];
		//add map titles followed by the standard tabs
		for(int i = 0; i < maps.size();i++){
			tabTitles[i] = ((MapCatalogRef)maps.get(i)).getDesc();
		}
		tabTitles[maps.size()] = DataHelper.getDatabaseString(getString(R.string.lp_favourites)); //favs
		tabTitles[maps.size()+1] = DataHelper.getDatabaseString(getString(R.string.lp_around_me)); //around me
		if(selectedTab >= tabTitles.length) selectedTab = 0;
		
		//setup tab listener
		((FragmentHolder)getActivity()).setActionBarTabs(tabTitles, new ListMapFavTabListener(this),selectedTab);
		
		//set adapter as page tabs
		pagerAdapter = new ListMapFavPagerAdapter(this, getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		if(pageChangeListener != null) viewPager.removeOnPageChangeListener(pageChangeListener);
		pageChangeListener = new ListMapFavPageChangeListener(this);
		viewPager.addOnPageChangeListener(pageChangeListener);
		 /*########################### Adding Hit to Insight ##########################################*/
		 Dbg.d("ListMapFavFragment:onPageScrolled", "Sending a hit to insight with this hit type:"+cmApp.INSIGHT_HIT_PAGE+"and desc: "+tabTitles[selectedTab]);
		 // selectedTab comes from saved state; it is reset above if the map count has shrunk below
		 // the saved index since it was saved.
		 app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE,tabTitles[selectedTab]);
	
		((PagerTabStrip)rootView.findViewById(R.id.pagerheader)).setVisibility(View.GONE);
		//move to saved pos if saved
		viewPager.setCurrentItem(selectedTab);
		
	    //allow tabs to show
        handler.postDelayed(new FragmentUpdateRunnable(this, 4),80);

		
		getActivity().supportInvalidateOptionsMenu();
	}
	

}
