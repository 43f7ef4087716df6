/*
 * One listener serves two FileViewer menu items, chosen by mode: 0 opens the sort dialog and any
 * other value opens the file importer. Both cases return true, marking the click handled.
 */
package com.pelnobex.campusm.fragment;

import android.view.MenuItem;

final class FileViewerMenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final int mode;
    final FileViewer viewer;

    public FileViewerMenuClickListener(FileViewer fileViewer, int i) {
        this.mode = i;
        this.viewer = fileViewer;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int i = this.mode;
        FileViewer fileViewer = this.viewer;
        switch (i) {
            case 0:
                fileViewer.showSortDialog();
                return true;
            default:
                fileViewer.showFileImporter();
                return true;
        }
    }
}
