/*
 * Header row in the search results list, showing a title and an optional icon loaded from a URL.
 * getView reuses a previously built view when one is given and keeps its child views in a
 * SearchHeaderHolder stored as the view's tag. It then fills in the title and shows, loads or
 * hides the icon.
 */
package com.pelnobex.campusm.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

final class SearchHeaderItem extends ListItem
{
    final Search search;
    String iconUrl;
    String title;
    
    public SearchHeaderItem(final Search search, final String title, final String iconUrl) {
        this.search = search;
        this.title = title;
        this.iconUrl = iconUrl;
    }
    
    @Override
    public final View getView(final LayoutInflater layoutInflater, final View view) {
        SearchHeaderHolder tag;
        View convertView;
        // A null view means nothing can be reused, so the layout is inflated and its children
        // found once; a reused view must carry the SearchHeaderHolder tag set here.
        if (view == null) {
            tag = new SearchHeaderHolder();
            convertView = layoutInflater.inflate(R.layout.listitem_search_header, null);
            tag.title = (TextView)convertView.findViewById(R.id.tvTitle);
            tag.icon = (ImageView)convertView.findViewById(R.id.ivIcon);
            convertView.setTag(tag);
        }
        else {
            tag = (SearchHeaderHolder)view.getTag();
            convertView = view;
        }
        // A null title leaves whatever text the reused view already showed.
        if (this.title != null && tag.title != null) {
            try {
                tag.title.setText(this.title);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A null iconUrl leaves the icon as the reused view had it, while an empty string hides
        // it.
        if (this.iconUrl != null && tag.icon != null) {
            try {
                if (!this.iconUrl.equals("")) {
                    tag.icon.setVisibility(View.VISIBLE);
                    // The icon view is tagged with the URL it is meant to show before the search
                    // fragment's image loader il fills it.
                    tag.icon.setTag(this.iconUrl);
                    this.search.il.DisplayImage(this.iconUrl, this.search.getActivity(), tag.icon);
                }
                else {
                    tag.icon.setVisibility(View.GONE);
                }
            }
            catch (Exception ex2) {
                // If loading fails, the icon is hidden rather than left showing a previous row's
                // image.
                tag.icon.setVisibility(View.GONE);
                ex2.printStackTrace();
            }
        }
        return convertView;
    }
    
    @Override
    public final int getViewType() {
        // Reports the search fragment's current page number as the view type, so all header items
        // share whatever page is current.
        return this.search.currentPage;
    }
}
