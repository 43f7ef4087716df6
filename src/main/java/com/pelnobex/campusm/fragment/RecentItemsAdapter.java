/*
 * Backs a grid with host.recentMenuItems, reading it on every call so the grid follows whatever
 * list the host holds, and recycles cells through an ImageTextHolder kept in each view's tag.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentMenuItem;

/**
 * Grid of the recent menu items of the profile chosen in Recents; each icon is loaded off the UI
 * thread (AlertsTaskRunnable 2) and set through the host's handler.
 */
final class RecentItemsAdapter extends BaseAdapter {
    final Recents host;

    RecentItemsAdapter(Recents host) {
        this.host = host;
    }

    @Override
    public int getCount() {
        return host.recentMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return host.recentMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id; items carry no stable id here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageTextHolder holder;
        View v;
        RecentMenuItem item = (RecentMenuItem) host.recentMenuItems.get(position);
        // A new cell is inflated and its views looked up once; a recycled one reuses the holder in
        // its tag.
        if (convertView == null) {
            holder = new ImageTextHolder();
            v = host.inflater.inflate(R.layout.griditem_recent, parent, false);
            holder.icon = (ImageView) v.findViewById(R.id.ivIcon);
            holder.label = (TextView) v.findViewById(R.id.tvTitle);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ImageTextHolder) v.getTag();
        }
        holder.label.setText(item.getDesc());
        // Resetting to the home icon first clears the image a recycled cell kept from its earlier
        // item, and stays when no grid image is set.
        holder.icon.setImageResource(R.drawable.icon_home);
        if (item.getGridImage() != null && !item.getGridImage().equals("")) {
            new Thread(new AlertsTaskRunnable(this, item, holder, 2)).start();
        }
        return v;
    }
}
