/*
 * Builds list rows for search results and picks one of three layouts for each item: with an image
 * when there is an icon URL, two rows when there is detail text, otherwise one row. It fills the
 * title, fills the detail only where the layout has a detail view, and loads the icon through the
 * controller's image loader.
 */
package com.pelnobex.campusm.localSearch;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;

final class SearchResultAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    ArrayList items;
    Context context;
    final cmSearchViewController controller;

    public SearchResultAdapter(cmSearchViewController controller, Context context, ArrayList items) {

        // The -1 resource ids are never used, because getView inflates its own rows.
        super(context, -1, -1, items);
        this.controller = controller;
        inflater = (LayoutInflater) this.controller.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        cmSearchResultData d = (cmSearchResultData) items.get(position);

        View vi;

        // Example: an item with both an icon URL and detail text gets the image layout. Its detail
        // shows only if that layout contains R.id.detail.
        if (d.getIconURL() != null && !"".equals(d.getIconURL())) {

            // convertView is not reused, so a new row is inflated on every call.
            vi = inflater.inflate(R.layout.search_result_one_row_with_image, null);

        } else {
            if (d.getDetail() != null && d.getDetail().length() > 0)
                vi = inflater.inflate(R.layout.search_result_two_row, null);
            else
                vi = inflater.inflate(R.layout.search_result_one_row, null);
        }


        TextView titleView = vi.findViewById(R.id.title);
        titleView.setText(d.getDesc());


        TextView sub = vi.findViewById(R.id.detail);

        if (sub != null) {
            sub.setText(d.getDetail());
        }

        ImageView iconView = vi.findViewById(R.id.menuicon);
        if (iconView != null) {
            iconView.setTag(d.getIconURL());

            // The context passed to the constructor must be an Activity for this cast.
            controller.imageLoader.DisplayImage(d.getIconURL(), (Activity) this.context, iconView);
        }
        return vi;
    }
}
