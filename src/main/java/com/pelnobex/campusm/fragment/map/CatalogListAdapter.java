package com.pelnobex.campusm.fragment.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter to represent a list of catalog items (map catalog fragment)
 */
final class CatalogListAdapter extends ArrayAdapter
{
  /**
   * The parent fragment
   */
  final CatalogListFragment fragment;
  
  /**
   * List inflater, used to create map data entry objects
   */
  private LayoutInflater inflater;
  
  /**
   * Constructor for list adapter
   * 
   * @param fragment The parent fragment 
   * @param activity The parent activity, passed into superclass
   * @param list An arraylist of items to be used for this adapter
   */
  public CatalogListAdapter(CatalogListFragment fragment, FragmentActivity activity, ArrayList list) {
    // A resource id of -1 works only because getView inflates the row layout itself.
    super(activity, -1, list);
      this.fragment=fragment;
      // Needs the fragment attached at construction, since getActivity is used here.
      this.inflater=(LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
      
  @Override
  public final View getView(int position,View convertView,ViewGroup p3)
  {
    CatalogItemHolder  catalogItemHolder;
    View view;

    if(convertView == null) {
      catalogItemHolder=new CatalogItemHolder();
      view=inflater.inflate(R.layout.listitem_mapitem, null);

      catalogItemHolder.detailView=(TextView)view.findViewById(R.id.detail);
      view.setTag(catalogItemHolder);
    } else {
      view=convertView;
      // A recycled view already carries the CatalogItemHolder set at its first inflate.
      catalogItemHolder=(CatalogItemHolder)view.getTag();
    }

    // Rows come from fragment.categories, not from the list passed in, so the two must stay the
    // same length.
    HashMap map=(HashMap)fragment.categories.get(position);

    catalogItemHolder.detailView.setText((String)map.get("desc"));
    
    
    return view;
  }
}
