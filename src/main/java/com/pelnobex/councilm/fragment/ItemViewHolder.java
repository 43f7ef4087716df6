/*
 * Holds a row's checkbox and is stored as the view tag for reuse.
 */
package com.pelnobex.councilm.fragment;

import android.widget.CheckBox;

final class ItemViewHolder {
    public CheckBox checkBox;

    ItemViewHolder() {
        super();
    }
}
