/*
 * Forwards a click on the import button to ImportFileViewController.startFileCopy for the
 * controller given at construction; the clicked view is not used.
 */
package com.pelnobex.campusm.filemanager;

import android.view.View;

final class ImportButtonClickListener implements View.OnClickListener {
    final ImportFileViewController controller;

    ImportButtonClickListener(ImportFileViewController importController) {
        controller = importController;
    }

    @Override
    public final void onClick(View view) {
        ImportFileViewController.startFileCopy(controller);
    }
}
