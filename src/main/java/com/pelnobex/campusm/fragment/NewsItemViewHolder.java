package com.pelnobex.campusm.fragment;

import android.widget.TextView;

/**
 * Keeps a news item row's title and date views in the row's tag, so recycled rows can be reused.
 */
final class NewsItemViewHolder {
    /**
     * These are the platform TextView, not com.pelnobex.campusm.control.TextView.
     */
    TextView title;
    TextView info;
}
