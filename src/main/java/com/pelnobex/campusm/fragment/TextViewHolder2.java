/*
 * Holds a pair of primary and secondary platform TextViews.
 */
package com.pelnobex.campusm.fragment;

import android.widget.TextView;

final class TextViewHolder2 {
    public TextView primary;
    public TextView secondary;
}
