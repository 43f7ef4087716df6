/*
 * Base extended by ReportItHeaderRow and SchoolAddressRow; each row builds or rebinds its own view
 * and reports a type number.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;

abstract class ListItemRow
{

    public abstract View getView (LayoutInflater layoutinflater, View view);

    public abstract int getViewType ();

    ListItemRow ()
    {
        super ();
    }
}
