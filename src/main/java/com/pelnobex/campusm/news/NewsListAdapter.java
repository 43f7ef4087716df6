/*
 * Binds a list of news feed maps to rows, reusing inflated rows through NewsItemViewHolder.
 * getView fills the title from "desc" and loads "img" through the ImageLoader, or falls back to
 * the app icon. It then styles the row by the edit-mode flag that setEditMode sets.
 */
package com.pelnobex.campusm.news;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsListAdapter extends ArrayAdapter<Object> {
    private ArrayList items;
    private Activity activity;
    private boolean editMode=false;
    public ImageLoader imageLoader; 

    /**
     * Static, so it is shared by all instances and each constructor replaces it.
     */
    private static LayoutInflater inflater=null;
    public NewsListAdapter(Context context, int textViewResourceId, Activity activity, ArrayList<Object> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.activity = activity;
        imageLoader = new ImageLoader(this.activity,50);
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        NewsItemViewHolder newsItemViewHolder = null;

        // A new row is inflated and its views are cached in a holder set as its tag; a recycled
        // row gets its holder back from that tag.
        if (convertView == null) {
            newsItemViewHolder = new NewsItemViewHolder();
            view = inflater.inflate(R.layout.listitem_news,null);
            newsItemViewHolder.feedTitle = (TextView) view.findViewById(R.id.feedtitle);
            newsItemViewHolder.dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
            newsItemViewHolder.feedImage = (ImageView) view.findViewById(R.id.feedimage);
            view.setTag(newsItemViewHolder); 
        } else {
            view = convertView;
            newsItemViewHolder = (NewsItemViewHolder)view.getTag();
        }
        HashMap feedHash=(HashMap)items.get(position);
        if (feedHash != null) {
            newsItemViewHolder.feedTitle.setText((String)feedHash.get("desc"));
            // A missing or empty image value shows ic_icon in place of whatever the recycled row
            // held.
            if(feedHash.containsKey("img") && !"".equals(feedHash.get("img")))
            {
                newsItemViewHolder.feedImage.setTag((String)feedHash.get("img"));
                imageLoader.DisplayImage((String)feedHash.get("img"), activity, newsItemViewHolder.feedImage);
            }
            else
                newsItemViewHolder.feedImage.setImageResource(R.drawable.ic_icon);
        }

        // Edit mode shows the drag handle on a white background; otherwise the handle is gone and
        // the generic selector applies.
        if(editMode)
        {
            newsItemViewHolder.dragHandle.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.color.white);
        }else{
            newsItemViewHolder.dragHandle.setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.selector_generic);
        }
        return view;
    }
    
    /**
     * Only stores the flag; rows pick it up the next time getView builds them.
     */
    public void setEditMode(boolean newMode){
        this.editMode=newMode;
    }
}
