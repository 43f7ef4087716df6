/*
 * Starts the controller's search as the user edits the search text.
 */
package com.pelnobex.campusm.localSearch;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final cmSearchViewController controller;

    SearchTextWatcher(cmSearchViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void afterTextChanged(Editable spanned) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        // Searches on any change that leaves the text non-empty and longer than the replaced span.
        // Example: deleting one character from "abc" still searches (length 2 > before 1).
        // Clearing the field, or pasting "x" over all of "abc" (1 vs 3), does not.
        if (s.length()>0 && s.length()>before) {
            //we have just typed a character .. do the search onTextChanged
            this.controller.performSearch();
        }
    }
}
