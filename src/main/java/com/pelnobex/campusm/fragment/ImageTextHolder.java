/*
 * Holds an icon ImageView and a label TextView for other code to fill and read.
 */
package com.pelnobex.campusm.fragment;

import android.widget.ImageView;

import com.pelnobex.campusm.control.TextView;

final class ImageTextHolder
{
    public ImageView icon;
    public TextView label;
}
