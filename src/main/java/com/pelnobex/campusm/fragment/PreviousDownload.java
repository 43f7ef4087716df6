/*
 * Lists the profile's last-update records from app.dh, grouped by their "downloaddate" text, one
 * section per distinct value. Each section is a header view followed by a PreviousDownloadAdapter
 * over that group, all chained into one MergeAdapter on the list. Sections follow the order
 * FileOrderComparator gives the date keys.
 */
package com.pelnobex.campusm.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PreviousDownload extends Fragment {

    cmApp app;
    private MergeAdapter mergeAdapter = new MergeAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_predownload,null);
        rootView.setBackgroundColor(Color.WHITE);

        final ListView listViewUpdate = (ListView) rootView.findViewById(R.id.lvList);
        // A fresh MergeAdapter for each created view keeps sections from an earlier view from
        // being appended again.
        mergeAdapter = new MergeAdapter();
        listViewUpdate.setAdapter(mergeAdapter);


        app = (cmApp) (getActivity()).getApplication();

        ArrayList<HashMap<String, String>> homepage = app.dh.getLastUpdateTable(app.profileId);

        //Map by date.
        HashMap<String, ArrayList<HashMap<String, String>>> downloadedItems = new HashMap<String, ArrayList<HashMap<String, String>>>();
        // Rows keep their original order inside a group; for example, rows dated D1, D2, D1 give
        // two groups, with D1 holding two rows.
        for(HashMap<String, String> item : homepage)
        {
            String keyDate = item.get("downloaddate");
            if(downloadedItems.containsKey(keyDate)) { downloadedItems.get(keyDate).add(item); }
            else
            {
                ArrayList<HashMap<String, String>> entityList = new ArrayList<HashMap<String, String>>();
                entityList.add(item);
                downloadedItems.put(keyDate, entityList);
            }
        }

        String[] keys = downloadedItems.keySet().toArray(new String[downloadedItems.keySet().size()]);
        Arrays.sort(keys, new FileOrderComparator(1, PreviousDownload.this));

        for(String key:keys)
        {
            View updateSectionHead = inflater.inflate(R.layout.listitem_title, null);
            
            // This fallback label is kept when the key does not parse with "dd MMM yyyy". Month
            // names are read in the device's default locale.
            String keyD = DataHelper.getDatabaseString(getString(R.string.lp_updated)) + key;
            
            SimpleDateFormat inFormat = new SimpleDateFormat("dd MMM yyyy");
            Date dob = null;
            try {
                dob = inFormat.parse(key);
                // On a successful parse the label is rebuilt from the app's "dateFormat" pattern.
                keyD = "UPDATED " + app.getDateFormat("dateFormat",
                        dob, getActivity().getBaseContext());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Upper-casing applies to both the parsed and the fallback label.
            keyD = (keyD.toUpperCase(Locale.getDefault()));
            ((TextView)  updateSectionHead.findViewById(R.id.title)).setText(keyD);

            mergeAdapter.addView(updateSectionHead);
            mergeAdapter.addAdapter(new PreviousDownloadAdapter(PreviousDownload.this, getActivity(), downloadedItems.get(key)));
        }

        app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Previous Updates");

        return rootView;
    }
}
