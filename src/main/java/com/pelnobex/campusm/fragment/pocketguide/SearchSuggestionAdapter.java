/*
 * Lists suggestion strings in the GuideList suggestions panel. Each row is a
 * SearchSuggestionItemViewMvcImpl that reports clicks to this adapter, which passes the text on to
 * its OnSuggestionItemClickedListener.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SearchSuggestionAdapter extends BaseAdapter implements SearchSuggestionItemViewMvc.Listener {
    private final OnSuggestionItemClickedListener listener;

    /**
     * Starts empty so getCount works before the first setData; setData replaces the list instead
     * of copying it.
     */
    ArrayList data = new ArrayList();

    public SearchSuggestionAdapter(Context context, OnSuggestionItemClickedListener listener) {
        this.listener = listener;
    }


    @Override
    public void OnSuggestionItemClickedListener(String text) {
        listener.onSuggestionClicked(text);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View rootView = null;

        // A new row registers this adapter as its click listener and stores its view MVC in the
        // tag. Recycled rows reuse that MVC and only rebind the text.
        if (convertView == null) {
            SearchSuggestionItemViewMvcImpl searchSuggestionItemViewMvc = new SearchSuggestionItemViewMvcImpl(LayoutInflater.from(viewGroup.getContext()), viewGroup);
            searchSuggestionItemViewMvc.registerListener(this);
            rootView = searchSuggestionItemViewMvc.getRootView();
            rootView.setTag(searchSuggestionItemViewMvc);
        } else {
            rootView = convertView;
        }
        String text = (String) getItem(i);
        SearchSuggestionItemViewMvc mvc = (SearchSuggestionItemViewMvc) rootView.getTag();
        mvc.bindSuggestions(text);
        return rootView;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }
    /**
     * Implemented by GuideListViewMvcImp, which forwards clicks to GuideList.
     */
    public interface OnSuggestionItemClickedListener {
        void onSuggestionClicked(String text);
    }
}
