package com.pelnobex.campusm.util;

/**
 * Runnable to propagate the token complete event to the login listener
 */
final class OAuthLoginCompleteRunnable implements Runnable {
    final OAuthTokenRunnable loginTask;

    OAuthLoginCompleteRunnable(OAuthTokenRunnable loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void run() {
        // The event is reported only to a non-null login listener, using the helper's current
        // service access id.
        if (this.loginTask.helper.loginListener != null) {
            this.loginTask.helper.loginListener.oAuthTokenComplete(this.loginTask.helper.serviceAccessId);
        }
    }
}
