package com.pelnobex.campusm.startup

/**
 * Told when the user's personalisation of a screen changes (status: whether it was kept).
 */
interface PersonalizationConfigObserver {
    /**
     * status is false when the config was refused or could not be stored.
     */
    fun onPersonalizationConfigChange(status: Boolean, screenName: String)
}
