/*
 * Keeps one profile instance id in memory and mirrors it to a private preferences file, with -1
 * meaning none. init loads the stored value, while saving and clearing update both copies.
 * isMyProfileAvailable reads only memory, so init must run after process start before it can be
 * relied on.
 */
package com.pelnobex.campusm.util

import android.content.Context
import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.keele.R
import java.util.Locale

/**
 * Contains Singleton with MyProfile instance id and methods that allow operation on it
 */
object MyProfileManager {
    /**
     * Stays -1 until init or saveMyProfileInstanceId changes it.
     */
    private var myProfileInstanceId = -1
    const val MyProfileProductName = "MYPROFILE"

    fun getMyProfileInstanceId(): Int {
        return myProfileInstanceId
    }

    fun clear(context: Context) {
        myProfileInstanceId = -1
        // apply writes asynchronously, so the in-memory field is updated first and reads see -1 at
        // once.
        val prefsFile = context.getSharedPreferences("MyProfileInstanceId", Context.MODE_PRIVATE)
        prefsFile.edit().putInt("MyProfileInstanceId", -1).apply()
    }

    fun init(context: Context) {
        val prefsFile = context.getSharedPreferences("MyProfileInstanceId", Context.MODE_PRIVATE)
        myProfileInstanceId = prefsFile.getInt("MyProfileInstanceId", -1)
    }

    fun isMyProfileAvailable(): Boolean {
        return myProfileInstanceId != -1
    }

    /**
     * Creates a URL string with the local myProfile product PI
     * @param context is any View's context
     */
    fun myProfilePIUrl(context: Context): String {
        // Throws ClassCastException if the application object is not a cmApp.
        val app = context.applicationContext as cmApp
        // If webHost is missing, string concatenation puts "null" at the front; a host
        // "Example.org" gives "example.org/<scheme>/myprofile/myprofile".
        val path = app.startupData["webHost"] as String? +
                "/" + app.resources.getString(R.string.campusmUrlSchemeForProductScreens) +
                "/" + MyProfileProductName +
                "/" + MyProfileProductName

        // Locale.ROOT keeps the lowercasing independent of the device language.
        return path.lowercase(Locale.ROOT)
    }

    fun saveMyProfileInstanceId(context: Context, instanceId: Int) {
        // The field is set before the asynchronous apply, so later calls in this process see the
        // new id immediately.
        myProfileInstanceId = instanceId
        val prefsFile = context.getSharedPreferences("MyProfileInstanceId", Context.MODE_PRIVATE)
        prefsFile.edit().putInt("MyProfileInstanceId", instanceId).apply()
    }
}
