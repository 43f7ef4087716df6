/*
 * Restarts a FileViewer search on every change to the search text, so results follow typing.
 * Submit adds nothing extra.
 */
package com.pelnobex.campusm.fragment;

import androidx.appcompat.widget.SearchView;

final class FileViewerQueryListener implements SearchView.OnQueryTextListener
{
    final FileViewer viewer;
    
    FileViewerQueryListener(final FileViewer viewer) {
        super();
        this.viewer = viewer;
    }
    
    @Override
    public final boolean onQueryTextChange(final String text) {
        FileViewer.startSearch(this.viewer, text);
        return true;
    }
    
    @Override
    public final boolean onQueryTextSubmit(final String s) {
        // Returning true marks the submit as handled, so SearchView takes no default action.
        return true;
    }
}
