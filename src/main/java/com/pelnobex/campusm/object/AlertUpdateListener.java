package com.pelnobex.campusm.object;

/**
 * Told when the stored alerts change (cmApp.setAlertListUpdateListener).
 */
public abstract class AlertUpdateListener {
    /**
     * No data is passed, so the listener has to read the changed alerts itself.
     */
    public abstract void onAlertUpdate();
}
