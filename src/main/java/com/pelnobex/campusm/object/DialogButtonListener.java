package com.pelnobex.campusm.object;

import android.content.DialogInterface;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * Click listener for the buttons on a file error dialog
 *
  */
final class DialogButtonListener implements DialogInterface.OnClickListener {
    /**
     * class constructor
     * @param caller
     *            class that created this event
     * @param whichAction
     *            code for which option the user clicked
     */
    public DialogButtonListener(ActionBroker caller, int whichAction) {
        // The action code picks the branch in onClick: 0 downloads, 1 only dismisses, and any
        // other value opens the app settings.
        action = whichAction;
        broker = caller;
    }

    public final int action;
    final ActionBroker broker;
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (action) {
            case 0: {
                // user wants to open the file
                // attempt to dismiss dialog
                try {
                    // This closes the broker's own error dialog rather than the clicked one, so a
                    // failure here must not stop the download that follows.
                    broker.errorDialog.dismiss();
                } catch (Exception e) {
                    // cope with unlikely dismiss failure
                }
                // start the file download
                broker.startDownloadFile((String) broker.params.get("url"));
            }
            break;

            case 1: {
                // dismiss the dialog
                dialog.dismiss();
            }
            break;

            default: {
                // open the app settings, then close the dialog
                ((FragmentHolder)broker.activity).launchAppSettingsIntent();
                dialog.dismiss();
            }
            break;
        }// end+ switch
    }// end+ onClick
}
