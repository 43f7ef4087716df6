/*
 * Sends the row's current text to every listener registered on the suggestion row, which on this
 * screen is SearchSuggestionAdapter.
 */
package com.pelnobex.campusm.fragment.pocketguide;

import android.view.View;

final class SuggestionClickListener implements View.OnClickListener {
    final SearchSuggestionItemViewMvcImpl impl;

    SuggestionClickListener(SearchSuggestionItemViewMvcImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void onClick(View v) {
        for (SearchSuggestionItemViewMvc.Listener listener : impl.getListeners()) {
            listener.OnSuggestionItemClickedListener(impl.text);
        }
    }
}
