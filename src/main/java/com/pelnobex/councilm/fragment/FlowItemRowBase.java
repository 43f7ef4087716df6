/*
 * Base for rows that build or rebind their own view, given a recycled view or null, and report a
 * type number.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;

abstract class FlowItemRowBase
{

    public abstract View getView (LayoutInflater layoutinflater, View view);

    public abstract int getViewType ();

    FlowItemRowBase ()
    {
        super ();
    }
}
