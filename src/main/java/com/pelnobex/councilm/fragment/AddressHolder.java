/*
 * View holder that caches the address text view of an inflated address row.
 */
package com.pelnobex.councilm.fragment;

import com.pelnobex.campusm.control.TextView;

final class AddressHolder
{

    public TextView address;

    AddressHolder ()
    {
        super ();
    }
}
