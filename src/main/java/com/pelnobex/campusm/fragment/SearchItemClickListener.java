/*
 * Opens a tapped search result and records the current query in search history. Header and
 * progress rows are ignored entirely. For any other row, a non-empty query is saved under the
 * profile id first. Only SearchResultRowFactory rows then have their actions parsed by the
 * ActionBroker and performed by the FragmentHolder.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.localSearch.cmSearchManager;
import com.pelnobex.campusm.localSearch.cmSearchResultData;
import com.pelnobex.campusm.object.ActionBroker;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {

    final Search search;

    SearchItemClickListener(Search search) {

        this.search = search;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ListItem item = (ListItem)this.search.resultsAdapter.getItem(position);

        if (!(item instanceof SearchHeaderItem) && !(item instanceof ProgressRowFactory)) {

            if (this.search.searchView.getQuery().length() > 0) {

                cmSearchManager.addSearchHistoryTerm(
                        this.search.getActivity(),
                        this.search.searchView.getQuery().toString(),
                        this.search.profileId, null);
            }

            // Other row types still save the query but perform no action.
            if (item instanceof SearchResultRowFactory) {

                cmSearchResultData result = ((SearchResultRowFactory)item).result;
                ActionBroker.ActionInstance actionInstance = this.search.actionBroker.parseUrlAction(result.getActions());

                ((FragmentHolder)this.search.getActivity()).performAction(actionInstance);
            }
        }
    }
}
