/*
 * Base for list rows that build their own view from an inflater and an optional reused view, and
 * report a view-type number.
 */
package com.pelnobex.campusm.fragment;

import android.view.LayoutInflater;
import android.view.View;

abstract class ListItem
{
    public abstract View getView(final LayoutInflater p0, final View p1);
    
    public abstract int getViewType();
}
