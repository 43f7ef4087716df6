/*
 * Handles clicks in FileViewController's sort dialog, with one listener instance per role chosen
 * by mode: 0 records the tapped option, 1 applies it and re-sorts, 2 closes the dialog and drops
 * it. The pending choice waits in the controller's lastSortOption until mode 1 copies it into
 * sortOption, so every instance must share the same controller.
 */
package com.pelnobex.campusm.filemanager;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

final class FileChoiceDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    final AppCompatActivity controller;

    public FileChoiceDialogListener(AppCompatActivity activity, int mode) {
        this.mode = mode;
        controller = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The activity is cast to FileViewController in every mode that acts, so it must be one.
        switch (mode) {
            case 0:
                // an option was picked; keep it until the choice is confirmed
                ((FileViewController) controller).lastSortOption = which;
                return;
            case 1: {
                // confirmed: apply the picked option
                FileViewController viewController = (FileViewController) controller;
                viewController.sortOption = viewController.lastSortOption;
                viewController.sortDialog.dismiss();
                // Setting -1 clears the pending pick, so the next time the dialog opens it does
                // not start from the option just handled.
                viewController.lastSortOption = -1;
                FileViewController.sortItems(viewController);
                return;
            }
            case 2: {
                // cancelled: discard the picked option
                FileViewController viewController = (FileViewController) controller;
                viewController.sortDialog.dismiss();
                viewController.lastSortOption = -1;
                return;
            }
            // Any other mode ignores the click.
            default:
                return;
        }
    }
}
