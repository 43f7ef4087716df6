package com.pelnobex.campusm.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.HashMap;

/**
 * A feed the user can choose in NewsManager (view type 0): its name, ticked when it is one of the
 * user's feeds (app.feeds, matched by code).
 */
final class FeedItem implements ListRowItem {
    final NewsManager manager;
    final HashMap feed;

    FeedItem(NewsManager manager, HashMap feed) {
        this.manager = manager;
        this.feed = feed;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // A recycled row is reused; otherwise the layout is inflated without a parent.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_newsfeed, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText((String) feed.get("desc"));
        boolean chosen = false;
        // Every entry of app.feeds needs a code, or equals is called on null and throws.
        for (Object o : manager.app.feeds) {
            // Feeds match by code only, whatever their desc.
            chosen |= ((HashMap) o).get("code").equals(feed.get("code"));
        }
        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(chosen);
        return view;
    }
}
