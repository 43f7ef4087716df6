/*
 * Array adapter that renders each CalendarRootPageData entry as a row showing one title. It reuses
 * row views and their holders to avoid repeated inflation and view lookups.
 */
package com.pelnobex.campusm.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;

public class CalendarViewControllerListViewAdpter extends ArrayAdapter<CalendarRootPageData> {
    private LayoutInflater inflater;
    /**
     * Holds the list given to the constructor. getView reads rows from it by position, so each
     * position must be within its size.
     */
    private ArrayList items;
    public CalendarViewControllerListViewAdpter(Context context,int resource,int textViewResourceId,ArrayList<CalendarRootPageData> items) {
      super(context, resource, textViewResourceId, items);
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      CategoryHolder holder;
      View rowView = convertView;
      // A new row is inflated once and its title view is cached in the tag. Recycled rows reuse
      // that holder, so any convertView must come from this same layout.
      if(rowView == null)
      {
        holder = new CategoryHolder();
        rowView = inflater.inflate(R.layout.listitem_calendar_view_row, null);
        holder.title = (TextView) rowView.findViewById(R.id.rowtitle);
        rowView.setTag(holder);
      }
      else
      {
        holder = (CategoryHolder) rowView.getTag();
      }
      CalendarRootPageData data = (CalendarRootPageData) items.get(position);
      // The row shows only the entry's description.
      holder.title.setText(data.getDesc());
      return rowView;
    }

    public class CategoryHolder {
      public TextView title;
    }
}
