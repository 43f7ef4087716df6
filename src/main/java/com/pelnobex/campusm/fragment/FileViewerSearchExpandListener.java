/*
 * Swaps the FileViewer's empty-view text as its search menu item opens and closes. Expanding shows
 * the search-empty message; collapsing restores the normal empty message, rebuilds the adapter and
 * then refreshes the empty view. Returning true from both lets the item expand and collapse.
 */
package com.pelnobex.campusm.fragment;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class FileViewerSearchExpandListener implements MenuItemCompat.OnActionExpandListener {
    final FileViewer viewer;

    FileViewerSearchExpandListener(FileViewer fileViewer) {
        this.viewer = fileViewer;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem menuItem) {
        this.viewer.emptyView.setText(this.viewer.getString(R.string.lp_file_search_empty));
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem menuItem) {
        this.viewer.emptyView.setText(DataHelper.getDatabaseString(this.viewer.getString(R.string.lp_file_empty)));
        FileViewer fileViewer = this.viewer;
        fileViewer.setupAdapter();
        fileViewer.updateEmptyView();
        return true;
    }
}
