package com.pelnobex.campusm.fragment.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter to represent a list of position detail items (map POI fragment)
 */
final class PositionDetailAdapter extends ArrayAdapter
{
  /**
   * The parent fragment
   */
  final PositionDetailFragment fragment;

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
  public PositionDetailAdapter(PositionDetailFragment fragment, FragmentActivity activity, ArrayList list) {
    super(activity, -1, list);
      this.fragment=fragment;
      this.inflater=(LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }
      
  @Override
  public final View getView(int position, View p2, ViewGroup p3)
  {
    // A new row is inflated every time and convertView is ignored, because rows vary in kind.
    View view=inflater.inflate(R.layout.listitem_mapitem,null);
    // The view must be the control TextView subclass for this cast to succeed.
    TextView textView=(com.pelnobex.campusm.control.TextView)view.findViewById(R.id.detail);

    // Actions hold either plain label strings or maps with a "description" entry.
    if (fragment.actions.get(position) instanceof String){
      textView.setText((String)fragment.actions.get(position));
      } else {
      textView.setText((CharSequence)((HashMap)fragment.actions.get(position)).get("description"));
    }

	return view;
  }
}
