/*
 * Binds one local search result into a list row of view type 0, caching its title, subtitle and
 * icon views in a SearchResultViewHolder tag. The description is set on every bind. The subtitle
 * is shown only when it is not null, and the icon only when its URL is neither null nor empty. In
 * that case the Search fragment's image loader fills the icon.
 */
package com.pelnobex.campusm.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.localSearch.cmSearchResultData;

final class SearchResultRowFactory extends ListItem {
    final Search search;
    cmSearchResultData result;

    public SearchResultRowFactory(Search search, cmSearchResultData res) {
        this.search = search;
        this.result = res;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {
        SearchResultViewHolder sh;
        if (view == null) {
            sh = new SearchResultViewHolder();
            view = layoutInflater.inflate(R.layout.listitem_search_item, null);
            sh.title = (TextView) view.findViewById(R.id.tvTitle);
            sh.subtitle = (TextView) view.findViewById(R.id.tvSubtitle);
            sh.icon = (ImageView) view.findViewById(R.id.ivIcon);
            view.setTag(sh);
        } else {
            sh = (SearchResultViewHolder) view.getTag();
        }
        sh.title.setText(this.result.getDesc());
        // Visibility is set in both branches because a recycled row keeps the previous result's
        // state; for example, a row that showed a subtitle is hidden again for a result without
        // one.
        if (this.result.getSubTitle() != null) {
            sh.subtitle.setVisibility(View.VISIBLE);
            sh.subtitle.setText(this.result.getSubTitle());
        } else {
            sh.subtitle.setVisibility(View.GONE);
        }
        if (this.result.getIconURL() != null && !this.result.getIconURL().equals("")) {
            sh.icon.setVisibility(View.VISIBLE);
            this.search.il.DisplayImage(this.result.getIconURL(), this.search.getActivity(), sh.icon);
        } else {
            sh.icon.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final int getViewType() {
        return 0;
    }
}
