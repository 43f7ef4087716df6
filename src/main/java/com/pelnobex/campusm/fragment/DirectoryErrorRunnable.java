/*
 * Shows a directory search error on the screen's activity: an authorisation failure opens the
 * password prompt for the directory search service, and any other message becomes a long toast.
 */
package com.pelnobex.campusm.fragment;

import android.widget.Toast;

final class DirectoryErrorRunnable implements Runnable
{
    final Directory directory;
    final String    message;
    
    DirectoryErrorRunnable(final Directory directory, final String message) {
        this.directory = directory;
        this.message = message;
    }
    
    @Override
    public final void run() {
        // An error that arrives after the screen was left is not shown.
        if (this.directory.getActivity() == null) {
            return;
        }
        // contains is case-sensitive, so only these three spellings open the prompt; "NOT
        // AUTHORISED" would be toasted.
        if (this.message.contains("Not authorised") || this.message.contains("Not Authorised") || this.message.contains("not authorised")) {
            this.directory.app.createPasswordPromptForService("DIRSEARCH", this.directory.getActivity());
            return;
        }
        Toast.makeText(this.directory.getActivity(), this.message, Toast.LENGTH_LONG).show();
    }
}
