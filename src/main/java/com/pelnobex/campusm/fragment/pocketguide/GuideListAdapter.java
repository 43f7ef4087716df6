/*
 * Feeds the grid with pocket guide entries, each a HashMap whose desc value becomes the row label.
 * setItems swaps between the full list and search results, and callers notify the grid themselves.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;
import java.util.HashMap;

final class GuideListAdapter extends BaseAdapter {
    private ArrayList items;
    private LayoutInflater inflater;
    final GuideList guideList;

    public GuideListAdapter(GuideList guideList, ArrayList arrayList) {
        this.guideList = guideList;
        this.items = arrayList;
        this.inflater = guideList.getActivity().getLayoutInflater();
    }

    public final void setItems(ArrayList arrayList) {
        this.items = arrayList;
    }

    @Override
    public final int getCount() {
        // The list must never be null, because the count is read from it without a check.
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Ids are just positions, so they change whenever setItems swaps the list.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        GuideList.GuideListHolder guideListHolder;
        // A new row gets a holder in its tag, so recycled rows skip findViewById. The holder is an
        // inner GuideList class, which is why it is created through the outer instance.
        if (view == null) {
            guideListHolder = this.guideList.new GuideListHolder();
            view = this.inflater.inflate(R.layout.listitem_guide, null);
            guideListHolder.label = (TextView) view.findViewById(R.id.tvLabel);
            view.setTag(guideListHolder);
        } else {
            guideListHolder = (GuideList.GuideListHolder) view.getTag();
        }
        HashMap hashMap = (HashMap) this.items.get(i);
        if (hashMap != null) {
            guideListHolder.label.setText((String) hashMap.get("desc"));
        }
        return view;
    }
}
