/*
 * Provides a progress-spinner row for Search. It inflates the progress layout only when no view is
 * passed, and reports Search's current selectedPosition as its view type.
 */
package com.pelnobex.campusm.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.pelnobex.campusm.keele.R;

final class ProgressRowFactory extends ListItem {
    final Search search;

    ProgressRowFactory(Search search) {
        this.search = search;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {
        if (view == null) {
            return layoutInflater.inflate(R.layout.listitem_progress, null);
        }
        return view;
    }

    @Override
    public final int getViewType() {
        return this.search.selectedPosition;
    }
}
