package com.pelnobex.campusm.util;

/**
 * Runs the track events upload
 */
final class TrackEventsRunnable implements Runnable {
    @Override
    public void run() {
        // The upload runs on whichever thread runs this.
        TrackEventsHelper.uploadEventLogs();
    }
}
