/*
 * Switches the controller's empty-list message between search mode and normal browsing as the
 * search action view expands and collapses.
 */
package com.pelnobex.campusm.filemanager;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class FileSearchExpandListener implements MenuItemCompat.OnActionExpandListener {
    final FileViewController controller;

    FileSearchExpandListener(FileViewController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        FileViewController controller = this.controller;
        // On collapse the normal empty text comes back, the regular adapter is rebound in place of
        // search results, and the empty view is updated to match it.
        controller.emptyView.setText(DataHelper.getDatabaseString(controller.getString(R.string.lp_file_empty)));
        controller.bindAdapter();
        FileViewController.updateEmptyView(controller);
        // Returning true lets the collapse go ahead, as with the expand below.
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        FileViewController controller = this.controller;
        controller.emptyView.setText(controller.getString(R.string.lp_file_search_empty));
        return true;
    }
}
