package com.pelnobex.campusm.fragment.pocketguide;

/**
 * One search suggestion row: shows its text and reports a tap on it.
 */
public interface SearchSuggestionItemViewMvc {

    interface Listener {
        void OnSuggestionItemClickedListener(String text);
    }

    void bindSuggestions(String text);
}
