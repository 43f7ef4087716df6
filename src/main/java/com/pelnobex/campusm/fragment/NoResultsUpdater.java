/*
 * Updates a Directory screen after a search reply. It dismisses and clears any progress dialog and
 * sets the no-results text. That notice is shown only for null or empty results, and the adapter
 * is refreshed whenever results is not null.
 */
package com.pelnobex.campusm.fragment;

import android.view.View;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class NoResultsUpdater implements Runnable {
    final Directory directory;

    NoResultsUpdater(Directory directory) {
        this.directory = directory;
    }

    @Override
    public final void run() {
        // A reply that arrives after the screen was left has nothing to update.
        if (this.directory.getActivity() == null) {
            return;
        }
        if (this.directory.progressDialog != null) {
            try {
                this.directory.progressDialog.dismiss();
                Directory.clearProgressDialog(this.directory);
            } catch (Exception e) {
            }
        }
        this.directory.noticeView.setText(DataHelper.getDatabaseString(this.directory.getString(R.string.lp_no_results_found)));
        // An empty list shows the notice and still refreshes the adapter; null shows the notice
        // and skips the refresh.
        if (this.directory.results == null || this.directory.results.size() == 0) {
            this.directory.noticeView.setVisibility(View.VISIBLE);
        } else {
            this.directory.noticeView.setVisibility(View.INVISIBLE);
        }
        if (this.directory.results != null) {
            this.directory.adapter.notifyDataSetChanged();
        }
    }
}
