/*
 * Array adapter that renders each entry of the fragment's maps list as a row showing its desc
 * value.
 */
package com.pelnobex.campusm.fragment.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;
import java.util.HashMap;

final class MapListAdapter extends ArrayAdapter
{
  final MapListFragment fragment;
  
  
  public MapListAdapter(MapListFragment fragment, FragmentActivity activity, ArrayList list){
    super(activity, -1, list);
      this.fragment=fragment;
      }
      
  @Override
  public final View getView(int p1,View p2,ViewGroup p3)
  {
    final MapListFragment mapListFragment=fragment;
    MapItemHolder mapItemHolder;
    // A recycled row carries its holder in the tag, so inflation and findViewById run only for new
    // rows.
    if(p2 == null) {
      mapItemHolder=new MapItemHolder();
      p2=mapListFragment.inflater.inflate(R.layout.listitem_mapitem, null);

      mapItemHolder.detailView=(TextView)p2.findViewById(R.id.detail);
      p2.setTag(mapItemHolder);
    } else {
      mapItemHolder=(MapItemHolder)p2.getTag();
    }

    // Rows are read from fragment.maps rather than from the list given to the constructor, so the
    // two must match in size and order.
    HashMap map=(HashMap)mapListFragment.maps.get(p1);

    mapItemHolder.detailView.setText((String)map.get("desc"));
    
    
    return p2;
  }
  

}
