package com.pelnobex.campusm.blendedcalendar;

/**
 * Told how a background update of calendar data ended.
 */
public abstract class OnUpdateListener {
    public abstract void onUpdateComplete();

    /**
     * Kept apart from onError, so a request for a password can be handled differently from a
     * failure.
     */
    public abstract void onPasswordRequired(String message);

    public abstract void onError(String message);
}
