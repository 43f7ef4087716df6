/*
 * Runs a file search through the controller on every change to the search text, so results follow
 * the typing.
 */
package com.pelnobex.campusm.filemanager;

import androidx.appcompat.widget.SearchView;

final class FileSearchQueryListener implements SearchView.OnQueryTextListener {
    final FileViewController controller;

    FileSearchQueryListener(FileViewController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        FileViewController.startLoading(controller, query);
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Submitting needs no extra work because the current text was already searched, and true
        // marks the event handled.
        return true;
    }
}
