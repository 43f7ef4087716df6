package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.control.TextView;

/**
 * View holder that caches a row's title view.
 */
final class TextViewHolder
{
    public TextView title;
    
    TextViewHolder() {
        super();
    }
}
