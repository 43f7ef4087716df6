package com.pelnobex.campusm.object;

/**
 * Brings the app back to its home screen (cmApp.mGoHomeListener, called by FCMNotificationBroker).
 */
public abstract class GoHomeListener {
    /**
     * Takes no arguments and returns nothing, so the caller can't learn whether it took effect.
     */
    public abstract void GoHome();
}
