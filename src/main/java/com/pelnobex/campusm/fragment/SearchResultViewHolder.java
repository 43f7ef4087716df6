/*
 * Holds a search result row's title, subtitle and icon views, kept as the row's tag.
 */
package com.pelnobex.campusm.fragment;

import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

final class SearchResultViewHolder {
    TextView title;
    TextView subtitle;
    ImageView icon;
}
