/*
 * Builds section header rows of view type 1 from a header layout that shows the given title. The
 * title view is cached in a TextViewHolder3 set as the view's tag, so a recycled row is rebound
 * without another lookup.
 */
package com.pelnobex.campusm.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

final class HeaderRowFactory implements ListRowFactory {
    String title;

    public HeaderRowFactory(SettingsNotifications s, String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public View getView(LayoutInflater inflater, View view) {
        TextViewHolder3 holder;
        if (view == null) {
            holder = new TextViewHolder3();
            view = inflater.inflate(R.layout.listitem_holo_header, null);
            holder.textView = (TextView) view.findViewById(R.id.tvTitle);
            view.findViewById(R.id.vDivider);
            view.setTag(holder);
        } else {
            // A recycled view must come from a type-1 row; otherwise its tag is not a
            // TextViewHolder3 and the cast fails.
            holder = (TextViewHolder3) view.getTag();
        }
        holder.textView.setText(title);
        return view;
    }
}
