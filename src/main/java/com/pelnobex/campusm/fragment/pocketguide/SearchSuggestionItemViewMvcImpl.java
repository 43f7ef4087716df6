/*
 * One suggestion row: it shows a text and, through SuggestionClickListener, reports that text to
 * its listeners when the row is tapped.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.fragment.common.BaseObservableViewMvc;
import com.pelnobex.campusm.keele.R;

public class SearchSuggestionItemViewMvcImpl extends BaseObservableViewMvc<SearchSuggestionItemViewMvc.Listener> implements SearchSuggestionItemViewMvc {
    /**
     * Kept alongside the label so the click listener reports the text currently bound, even after
     * the row is recycled.
     */
    String text;
    TextView titleView;

    public SearchSuggestionItemViewMvcImpl(LayoutInflater inflater, ViewGroup container) {
        setRootView(inflater.inflate(R.layout.listitem_search_suggestion, container, false));
        titleView = (TextView) findViewById(R.id.tvTitle);
        getRootView().setOnClickListener(new SuggestionClickListener(this));
    }


    @Override
    public void bindSuggestions(String text) {
        this.text = text;
        titleView.setText(text);
    }

}
