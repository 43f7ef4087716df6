/*
 * Builds one checkbox row of view type 0 for a notification profile map. The map's "description"
 * value is the label, and its "subscribed" string sets the checkbox. The SettingsNotifications
 * fragment listens for checked changes, and the profile map is put on the checkbox's tag, where
 * that listener can read it.
 */
package com.pelnobex.campusm.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.HashMap;

final class NotificationRowFactory implements ListRowFactory {
    final SettingsNotifications checkedListener;
    HashMap profile;

    public NotificationRowFactory(SettingsNotifications s, HashMap hashMap) {
        this.checkedListener = s;
        this.profile = hashMap;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View view) {

        CheckableTextHolder holder;
        if (view == null) {
            holder = new CheckableTextHolder();
            view = inflater.inflate(R.layout.listitem_notification, null);
            holder.textView = (TextView) view.findViewById(R.id.profiletitle);
            holder.checkBox = (CheckBox) view.findViewById(R.id.subscrtiption);
            view.setTag(holder);

        } else {
            // Recycled views must come from type-0 rows, so that the tag is a CheckableTextHolder.
            holder = (CheckableTextHolder) view.getTag();
        }
        holder.textView.setText((String) profile.get("description"));
        boolean isChecked;
        if (holder.checkBox != null) {
            holder.checkBox.setOnCheckedChangeListener(checkedListener);
            holder.checkBox.setTag(profile);
            // parseBoolean is true only for "true", ignoring case, so a missing or any other value
            // leaves the box unchecked.
            isChecked = Boolean.parseBoolean((String) profile.get("subscribed"));
            holder.checkBox.setChecked(isChecked);
        }
        return view;
    }
}
