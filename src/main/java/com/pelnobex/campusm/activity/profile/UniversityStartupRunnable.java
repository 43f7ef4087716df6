/*
 * Background-thread entry point started by UniversityLoginReturnRunnable. Every action type runs
 * SetupUniversityCredentials.doSetupAndStartup on that runnable's credentials screen, so the value
 * only records which routing path started it.
 */
package com.pelnobex.campusm.activity.profile;

final class UniversityStartupRunnable implements Runnable {
    public final int actionType;
    final UniversityLoginReturnRunnable loginRunnable;

    public UniversityStartupRunnable(final UniversityLoginReturnRunnable loginRunnable, final int actionType) {
        this.actionType = actionType;
        this.loginRunnable = loginRunnable;
    }

    @Override
    public final void run() {
        switch (this.actionType) {
            case 0:
                SetupUniversityCredentials.doSetupAndStartup(this.loginRunnable.credentials);
                break;
            case 1:
                SetupUniversityCredentials.doSetupAndStartup(this.loginRunnable.credentials);
                break;
            default:
                SetupUniversityCredentials.doSetupAndStartup(this.loginRunnable.credentials);
                break;
        }
    }
}
