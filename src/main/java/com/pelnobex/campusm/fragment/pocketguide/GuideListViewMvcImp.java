/*
 * Builds the GuideList screen's root view and runs its suggestions ListView, passing each clicked
 * suggestion on to every registered listener.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelnobex.campusm.fragment.common.BaseObservableViewMvc;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;

public class GuideListViewMvcImp extends BaseObservableViewMvc<GuideListViewMvc.Listener> implements GuideListViewMvc, SearchSuggestionAdapter.OnSuggestionItemClickedListener {

    private ListView listView;

    private SearchSuggestionAdapter adapter;


    public GuideListViewMvcImp(LayoutInflater inflater, ViewGroup container) {
        // GuideList passes no container, so the layout is inflated without a parent and attached
        // later, when the fragment returns it.
        setRootView(inflater.inflate(R.layout.fragment_guide_list, container, false));
        listView = (ListView) findViewById(R.id.lvList);
        adapter = new SearchSuggestionAdapter(getContext(), this);

        listView.setAdapter(adapter);


    }

    @Override
    public void bindSuggestions(ArrayList<String> items) {
        // Replaces the whole suggestions list before redrawing.
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuggestionClicked(String text) {
        // Last step of the suggestion click chain; GuideList's handler puts the text into the
        // search query and hides the panel.
        for(GuideListViewMvc.Listener listener : getListeners()) {
            listener.OnSuggestionItemClickedListener(text);
        }
    }


}
