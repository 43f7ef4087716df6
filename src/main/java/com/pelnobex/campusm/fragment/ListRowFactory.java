/*
 * Contract for list rows: a view type, and a row view built from a possibly recycled one.
 */
package com.pelnobex.campusm.fragment;

import android.view.LayoutInflater;
import android.view.View;

interface ListRowFactory {
    int getViewType();

    View getView(LayoutInflater layoutInflater, View view);
}
