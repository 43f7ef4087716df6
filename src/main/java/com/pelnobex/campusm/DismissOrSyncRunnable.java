/*
 * Runs a follow-up step for the password-change and web-authorisation flows, chosen by taskId.
 * Case 0 closes the progress and prompt dialogs stored on cmApp, reaching them through the
 * listener held by the BackgroundTask payload. Every other id treats the payload as a
 * WebAuthorizedListener and syncs roles with its activity and flag; a payload of the wrong type
 * throws ClassCastException.
 */
package com.pelnobex.campusm;

final class DismissOrSyncRunnable implements Runnable {
    public final int taskId;
    final Object payload;

    public DismissOrSyncRunnable(Object object, int i) {
        this.taskId = i;
        this.payload = object;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                // The payload's first field is the PasswordChangeClickListener that started the
                // task (its second is the password box).
                BackgroundTask task = (BackgroundTask) this.payload;
                ((PasswordChangeClickListener) task.first).dialogTask.app.progressDialog.dismiss();
                ((PasswordChangeClickListener) task.first).dialogTask.app.alertDialog.dismiss();
                return;
            default:
                WebAuthorizedListener listener = (WebAuthorizedListener) this.payload;
                listener.app.syncRoles(listener.activity, listener.isAuthorising);
        }
    }
}
