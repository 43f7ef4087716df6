/*
 * Asks the application to show the file manager's password prompt for MOODLE2_LOGIN over the
 * task's controller, packaged as a Runnable.
 */
package com.pelnobex.campusm.filemanager;

import com.pelnobex.campusm.cmApp;

final class PasswordPromptRunnable implements Runnable {
    final LoginTokenTask task;

    PasswordPromptRunnable(LoginTokenTask loginTokenTask) {
        task = loginTokenTask;
    }

    @Override
    public final void run() {
        LoginTokenTask loginTokenTask = task;
        ((cmApp)loginTokenTask.controller.getApplication()).createPasswordPromptForFileManager("MOODLE2_LOGIN", loginTokenTask.controller);
    }
}
