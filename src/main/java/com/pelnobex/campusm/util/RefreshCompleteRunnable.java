package com.pelnobex.campusm.util;

/**
 * Runnable to handle on complete events and propagate the refresh complete event to listeners
 */
final class RefreshCompleteRunnable implements Runnable {
    final TokenRefreshRunnable refreshTask;

    RefreshCompleteRunnable(TokenRefreshRunnable refreshTask) {
        this.refreshTask = refreshTask;
    }

    @Override
    public void run() {
        if (this.refreshTask.helper.refreshListener != null) {
            // Completion is reported only to a non-null listener.
            this.refreshTask.helper.refreshListener.refreshComplete(this.refreshTask.serviceAccessId);
        }
    }
}
