/*
 * Runnable that asks the app to show the DIRSEARCH service password prompt over the directory
 * fragment's current activity.
 */
package com.pelnobex.campusm.fragment;

final class DirectoryPasswordPromptRunnable implements Runnable
{
    final Directory directory;
    
    DirectoryPasswordPromptRunnable(final Directory directory) {
        this.directory = directory;
    }
    
    @Override
    public final void run() {
        this.directory.app.createPasswordPromptForService("DIRSEARCH", this.directory.getActivity());
    }
}
