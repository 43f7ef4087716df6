/*
 * Shows a search screen that re-runs a local search as the user types and stacks result sections
 * in one container. onCreate builds the layout and hands each text change to a SearchTextWatcher
 * holding this activity. performSearch clears the container, queries cmSearchManager for menu
 * items and then for the pocket guide, and adds a section for each non-empty result list.
 * setListViewHeightBasedOnChildren then fixes the height of each section's list from its measured
 * rows.
 */
package com.pelnobex.campusm.localSearch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.ImageLoader;

import java.util.ArrayList;

public class cmSearchViewController extends Activity {
    private EditText searchField;
    private LinearLayout resultContainer;
    /**
     * Created in the constructor with size 60 and used to load the pocket guide section icon.
     */
    ImageLoader imageLoader;

    public cmSearchViewController(){
        imageLoader=new ImageLoader(this, 60);
    }

    /**
     * Sums the measured height of every row the adapter produces, adds one divider per row and 18
     * pixels, and writes the total as the list's layout height; a list without an adapter is left
     * unchanged. For example, three rows of 40 pixels with 1-pixel dividers give 120 + 3 + 18 =
     * 141.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        int tempHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = (View) listAdapter.getView(i, null, listView);
            // Width and height are both unspecified, so each row reports its natural height.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                          View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
            if(tempHeight <= listItem.getMeasuredHeight())
                tempHeight=listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int deviderHieght=listView.getDividerHeight();
        // items plus dividers, with an extra 18 pixels of padding
        params.height = totalHeight + (deviderHieght*listAdapter.getCount())+18;
        listView.setLayoutParams(params);
        listView.requestLayout(); 
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search_view);
        searchField=(EditText)this.findViewById(R.id.search);
        resultContainer=(LinearLayout)this.findViewById(R.id.resultContainer);
        searchField.addTextChangedListener(new SearchTextWatcher(this));
    }

    public void performSearch() {
        // Drops earlier sections so each search shows only the results for the current text.
        resultContainer.removeAllViews();
        cmApp app=(cmApp)this.getApplication();
        //Menu items search
        ArrayList<cmSearchResultData> menuItemSearchResult=cmSearchManager.doSearchOnMenuItem(searchField.getText().toString(),this);
        if(menuItemSearchResult.size()>=1){
            LinearLayout menuSection = (LinearLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.search_result_sectionview_menu, null);
            resultContainer.addView(menuSection);
            ListView menuSearchResultList=(ListView)menuSection.findViewById(R.id.resultList);
            menuSearchResultList.setAdapter(new SearchResultAdapter(this,this,menuItemSearchResult));
            setListViewHeightBasedOnChildren(menuSearchResultList);
        }
        //Pocket Guide
        ArrayList<cmSearchResultData> pgSearchResult=cmSearchManager.doSearchOnPG(searchField.getText().toString(),this);
        if(pgSearchResult.size()>=1){
            LinearLayout pgSection = (LinearLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.search_result_sectionview, null);
            ImageView icon=(ImageView)pgSection.findViewById(R.id.imagicon);
            // Tags the icon with the same value passed to DisplayImage, the same pairing
            // NewsListAdapter uses for its images.
            icon.setTag(app.appIcon);
            imageLoader.DisplayImage(app.appIcon, this,icon);
            resultContainer.addView(pgSection);
            ListView pgSearchResultList=(ListView)pgSection.findViewById(R.id.resultList);
            pgSearchResultList.setAdapter(new SearchResultAdapter(this,this,pgSearchResult));
            setListViewHeightBasedOnChildren(pgSearchResultList);
        }
    }
}
