package com.pelnobex.campusm.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * Click on a screen's action view, chosen by action: 1 ends NewsList's reordering, 3 closes
 * Search's suggestion list.
 */
final class ActionClickListener implements View.OnClickListener {
    final Fragment fragment;
    final int action;

    ActionClickListener(Fragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            // For action 1 the fragment must be a NewsList, and for 3 a Search; any other action
            // does nothing.
            case 1: {
                // NewsList reorder done: the new order, already stored, goes to the server.
                NewsList list = (NewsList) fragment;
                // Dragging and edit mode are both switched off so the rows stop moving before the
                // bar is reset.
                list.listView.setDragEnabled(false);
                list.adapter.setEditMode(false);
                ((FragmentHolder) list.getActivity()).resetActionBar();
                ((FragmentHolder) list.getActivity()).sendFeedsBackHome();
                break;
            }
            case 3:
                Search.hideSuggestions((Search) fragment);
                break;
        }
    }
}
