package com.pelnobex.campusm.startup

import android.content.Context
import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.cmApp
import org.json.JSONObject

/**
 * Keeps the home screen's personalisation (the JSON its page sends with setPersonalisationConfig)
 * in the profile's startup data (personConfigJson, personalisationLastUpdated) and tells the
 * observers when it changes.
 */
object PersonalizationConfigManager {
    const val HOME_WEB = "HomeWeb"

    private val observers = mutableListOf<PersonalizationConfigObserver>()

    /**
     * Null when no activity is current; the getters below then return null.
     */
    private val app: cmApp?
        get() = cmApp.currentActivity?.applicationContext as? cmApp

    val homeWebJSONNode: JSONObject?
        get() = app?.startupData?.get("personConfigJson")?.takeIf { it.isNotEmpty() }?.let {
            try {
                JSONObject(it)
            } catch (e: Exception) {
                null
            }
        }

    val homeWebLastUpdated: String?
        get() = app?.startupData?.get("personalisationLastUpdated")

    fun addObserver(observer: PersonalizationConfigObserver) {
        // An observer already added is ignored, so each one is told once per change.
        if (observer !in observers) observers.add(observer)
    }

    fun removeObserver(observer: PersonalizationConfigObserver) {
        observers.remove(observer)
    }

    /** Stores the page's config for the current profile; a config that is not JSON is refused. */
    fun updateConfig(config: String, context: Context) {
        val app = context.applicationContext as cmApp
        val status = try {
            // The config is parsed only to check it; the raw string is what gets stored.
            JSONObject(config)
            // With no startup data the method returns here, and observers are not told.
            val data = app.startupData ?: return
            data["personConfigJson"] = config
            // Epoch milliseconds, stored as a decimal string.
            data["personalisationLastUpdated"] = System.currentTimeMillis().toString()
            app.dh.insertStartupData(data)
            true
        } catch (e: Exception) {
            Dbg.w("PersonalizationConfigManager", "config not kept", e)
            false
        }
        // A copy is iterated, so an observer may add or remove itself while being told.
        for (observer in observers.toList()) {
            observer.onPersonalizationConfigChange(status, HOME_WEB)
        }
    }
}
