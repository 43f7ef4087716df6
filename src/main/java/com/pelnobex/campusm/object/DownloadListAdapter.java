/*
 * Builds the rows of a downloads list whose items are strings: an up-to-date notice, a link to
 * previous updates, and one row per data section. The constructor reads the last-update dates of
 * maps, locations, pocket guide and resources from the app's startup data. getView shows each
 * section's date, plus a spinner while that section's download runs. Item strings are compared
 * with the keys below, so the list must hold these same translated labels.
 */
package com.pelnobex.campusm.object;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DownloadListAdapter extends ArrayAdapter<String> {
    private ArrayList items;
    private Activity activity;
    /**
     * Keys and labels pass through DataHelper.getDatabaseString once, when the class loads.
     */
    public static final String LASTDOWNLOAD_MAPS_KEY = DataHelper.getDatabaseString("Maps");
    public static final String LASTDOWNLOAD_LOCATION_KEY = DataHelper.getDatabaseString("Locations");
    public static final String LASTDOWNLOAD_POCKETGUIDE_KEY = DataHelper.getDatabaseString("PocketGuide");
    public static final String LASTDOWNLOAD_RESOURCES_KEY = DataHelper.getDatabaseString("Resources");
    public static final String UP_TO_DATE_KEY = DataHelper.getDatabaseString("App is up to date");
    public static final String VIEW_PREVIOUS_UPDATES = DataHelper.getDatabaseString("View Previous Updates");
    
    /**
     * Maps each section label to the Calendar parsed from startup data; getView looks up dates by
     * the row's item text.
     */
    private HashMap lastUpdates = new HashMap();
    private cmApp app;

    /**
     * Static, so it is shared by all instances and replaced by each constructor.
     */
    private static LayoutInflater inflater=null;
    public DownloadListAdapter(Context context, int textViewResourceId, Activity activity, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.app = (cmApp)this.activity.getApplication();

        lastUpdates.put(LASTDOWNLOAD_MAPS_KEY, DateHelper.getCalFromString(app.startupData.get("latestMapsLastUpdated")));
        lastUpdates.put(LASTDOWNLOAD_LOCATION_KEY, DateHelper.getCalFromString(app.startupData.get("latestLocationsLastUpdated")));
        lastUpdates.put(LASTDOWNLOAD_POCKETGUIDE_KEY, DateHelper.getCalFromString(app.startupData.get("latestPocketGuideLastUpdated")));
        lastUpdates.put(LASTDOWNLOAD_RESOURCES_KEY, DateHelper.getCalFromString(app.startupData.get("resourcesLastUpdated")));
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view; convertView is not used.
        View view = null;
        String item;
        item = (String) items.get(position);
        
        if(item.equals(UP_TO_DATE_KEY)) { 
            view = inflater.inflate(R.layout.listitem_up_to_date, null);
            ((TextView)view.findViewById(R.id.up_to_date)).setText(UP_TO_DATE_KEY);
            // The up-to-date row is made non-clickable; the previous-updates row keeps its
            // default.
            view.setClickable(false);
        } else if (item.equals(VIEW_PREVIOUS_UPDATES)) { 
            view = inflater.inflate(R.layout.listitem_view_previous_update, null);
            ((TextView)view.findViewById(R.id.view_pre_update)).setText(VIEW_PREVIOUS_UPDATES);
        } else {
            view = inflater.inflate(R.layout.listitem_download, null);
            
            TextView title = (TextView)view.findViewById(R.id.tvTitle);
            TextView version = (TextView)view.findViewById(R.id.tvVersion);
            ImageView ib=(ImageView)view.findViewById(R.id.ibIcon);
            ProgressBar spinner=(ProgressBar)view.findViewById(R.id.spinner);

            // Maps and Locations share one download state, the pocket guide has its own, and any
            // other item falls to the resources state. Only while downloading is the icon hidden
            // and the spinner shown; otherwise the layout's defaults apply.
            if(item.equals(LASTDOWNLOAD_MAPS_KEY) || item.equals(LASTDOWNLOAD_LOCATION_KEY))
            {
                if(cmApp.locDownloading.isDownloading())
                {   
                    ib.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                }
            }
            else
            if(item.equals(LASTDOWNLOAD_POCKETGUIDE_KEY))
            {
                if(cmApp.pgDownloading.isDownloading())
                {   
                    ib.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                }
            }
            else{
                if(cmApp.resourceDownloading.isDownloading())
                {   
                    ib.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                }

            }
            title.setText(item);
            // An item outside the four section keys has no entry in lastUpdates, so its date
            // lookup returns null. The text is the localized version label followed by the date in
            // the app's timeDateFormat.
            version.setText(DataHelper.getDatabaseString(((cmApp)this.activity.getApplication()).getString(R.string.lp_version))+ app.getDateFormat("timeDateFormat", ((Calendar) lastUpdates.get(item)).getTime(),activity.getBaseContext()));
        }
        
        return view;
    }
}
