package com.pelnobex.campusm.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.pelnobex.campusm.Dbg
import java.util.Calendar

/**
 * This object is used for tracking meeting the conditions for showing the rate us dialog
 */
object RateUsManager {
    private val TAG: String = this.javaClass.simpleName
    private var preferences: SharedPreferences? = null
    // True when the app has been opened at least twice, counting openings recorded 1-5 days earlier
    private var enoughOpens = false
    private val gson = Gson()
    var rateUsEnabled = false

    fun clear(context: Context) {
        // Clearing also drops USER_HAS_RATED, so the dialog can become eligible again.
        if (preferences == null) preferences = context.getSharedPreferences("RATE_US_PREFS", Context.MODE_PRIVATE)
        preferences?.edit()?.clear()?.apply()
    }

    /**
     * Removes saved LAST_OPENED times
     */
    fun clearLastOpenedCount() {
        val sharedPreferences = preferences
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString("LAST_OPENED", "[]").apply()
            // Skipped when preferences were never loaded, leaving enoughOpens unchanged.
            enoughOpens = false
        }
    }

    /**
     * Marks that the user has already rated the app
     */
    fun markUserHasRated() {
        val methodTag = Dbg.getMethodTag(TAG, "markUserHasRated")
        preferences?.edit()?.putBoolean("USER_HAS_RATED", true)?.apply()
        Dbg.d(methodTag, "marking user has rated app")
    }

    /**
     * Checks whether the rate us dialog should be shown
     */
    fun shouldShowRateUsDialog(context: Context): Boolean {
        // Opens are recorded only on the first check after preferences are loaded, so repeated
        // calls in one run add no entries.
        if (preferences == null) {
            val methodTag = Dbg.getMethodTag(TAG, "init")
            val sharedPreferences = context.getSharedPreferences("RATE_US_PREFS", Context.MODE_PRIVATE).also { preferences = it }
            if (sharedPreferences?.getBoolean("USER_HAS_RATED", false) == false) {
                val current = Calendar.getInstance().timeInMillis
                val lastOpenedJson = sharedPreferences.getString("LAST_OPENED", "[]")
                // Keeps only stored open times whose whole-day age is between 1 and 5, so a time
                // from 30 hours ago (age 1) stays while one from 6 hours ago (age 0) is dropped.
                val arrayList = ArrayList(gson.fromJson(lastOpenedJson, Array<Long>::class.java).filter { ((current - it) / 864E5.toInt()).toInt() in 1..5 })
                arrayList.add(current)
                // Needs one kept earlier open plus this one; a first launch alone never qualifies.
                enoughOpens = arrayList.size >= 2
                sharedPreferences.edit().putString("LAST_OPENED", gson.toJson(arrayList)).apply()
                Dbg.d(methodTag, "saving values " + gson.toJson(arrayList))
            }
        }
        // USER_HAS_RATED is read again here so that marking the user as rated takes effect without
        // reloading.
        return preferences?.getBoolean("USER_HAS_RATED", false) != true &&
                rateUsEnabled &&
                enoughOpens
    }
}
