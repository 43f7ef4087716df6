/*
 * Holder that caches the push check box of a notification row.
 */
package com.pelnobex.councilm.fragment;

import android.widget.CheckBox;

final class PushCheckboxHolder
{

    public CheckBox checkBox;

    PushCheckboxHolder ()
    {
        super ();
    }
}
