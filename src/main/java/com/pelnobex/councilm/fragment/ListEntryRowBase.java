/*
 * Base for rows in the flow services list; each row builds or rebinds its view and reports a type
 * number.
 */
package com.pelnobex.councilm.fragment;

import android.view.LayoutInflater;
import android.view.View;

abstract class ListEntryRowBase
{

    public abstract View getView (LayoutInflater layoutinflater, View view);

    public abstract int getViewType ();

    ListEntryRowBase ()
    {
        super ();
    }
}
