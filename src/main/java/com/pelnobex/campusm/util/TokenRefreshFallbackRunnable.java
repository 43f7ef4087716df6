package com.pelnobex.campusm.util;

/**
 * Fallback runnable handling token refresh that fails: tries to reauthorise
 * or uses listener to report refresh failure
 */
final class TokenRefreshFallbackRunnable implements Runnable {
    final TokenRefreshRunnable task;

    TokenRefreshFallbackRunnable(TokenRefreshRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        // A failed refresh either starts a new authorisation or reports failure code 2, never
        // both.
        if (this.task.reauthorise) {
            this.task.helper.doAuthorisationWithServiceAccessId(this.task.serviceAccessId, this.task.activity, this.task.app);
        } else if (this.task.helper.refreshListener != null) {
            this.task.helper.refreshListener.refreshFailed(this.task.serviceAccessId, 2);
        }
    }
}
