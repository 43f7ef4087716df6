package com.pelnobex.campusm;

/**
 * Runs one of two actions chosen by taskId: 0 dismisses the password dialogs, any other id syncs
 * roles.
 */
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
                // The payload's second field must be the PasswordChangeClickListener that started
                // the task, otherwise the cast fails.
                BackgroundTask task = (BackgroundTask) this.payload;
                ((PasswordChangeClickListener) task.second).dialogTask.app.progressDialog.dismiss();
                ((PasswordChangeClickListener) task.second).dialogTask.app.alertDialog.dismiss();
                return;
            default:
                // Any id other than 0 expects a WebAuthorizedListener payload.
                WebAuthorizedListener _this = (WebAuthorizedListener) this.payload;
                _this.app.syncRoles(_this.activity, _this.isAuthorising);
        }
    }
}
