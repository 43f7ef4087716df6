/*
 * Starts profile setup for a SwitchProfileHelper from the name, email and password held on its app
 * object, passing the reload flag through.
 */
package com.pelnobex.campusm.util;

/**
 * Starts the profile setup with the stored person details
 */
final class ProfileDetailsRunnable implements Runnable {
    final SwitchProfileHelper helper;
    final boolean reload;

    ProfileDetailsRunnable(SwitchProfileHelper helper, boolean reload) {
        this.helper = helper;
        this.reload = reload;
    }

    @Override
    public void run() {
        // The app fields are read when run executes, not when the runnable is built.
        SwitchProfileHelper.setupAndStartup(this.helper, this.helper.app.firstName, this.helper.app.surname, this.helper.app.email, this.helper.app.password, this.reload);
    }
}
