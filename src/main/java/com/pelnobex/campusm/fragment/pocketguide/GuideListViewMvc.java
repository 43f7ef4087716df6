package com.pelnobex.campusm.fragment.pocketguide;

import java.util.ArrayList;

/**
 * The guide list screen's view: shows search suggestions and reports the one tapped.
 */
public interface GuideListViewMvc {

    interface Listener {
        /**
         * Given the text of the tapped suggestion.
         */
        void OnSuggestionItemClickedListener(String text);
    }

    void bindSuggestions(ArrayList<String> items);
}
