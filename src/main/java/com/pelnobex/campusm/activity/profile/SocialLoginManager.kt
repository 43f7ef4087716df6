package com.pelnobex.campusm.activity.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pelnobex.campusm.`object`.ProfileGroup
import com.pelnobex.campusm.`object`.findIndexInApp
import com.pelnobex.campusm.cmApp

/**
 * Social sign-in for a CMAUTH group: the group's login page opens in the browser, which returns
 * to the app through the group's socialLoginRedirect with the token (extra cmauthtoken); the
 * group waits meanwhile as the pending one.
 */
object SocialLoginManager {
    private const val PREFS = "SocialLogin"
    private const val PENDING_GROUP = "pendingProfileGroupIndex"

    fun doSocialLogin(group: ProfileGroup, activity: Activity) {
        val app = activity.application as cmApp
        // Kept in preferences, not in memory, so the index is still there when the browser returns
        // to the app, even in a new process.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt(PENDING_GROUP, group.findIndexInApp(app)).apply()
        // The redirect is encoded so that its own "?" and "&" stay inside the redirect value and
        // do not become parameters of the login page.
        val url = cmApp.getWebHost(app) + SetupCredentialsCMAUTHViewController.kcmAuthSSOPath + group.groupId +
            "?redirect=" + Uri.encode(group.socialLoginRedirect)
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** The group whose social sign-in is under way, or -1. */
    fun getPendingProfileGroupIndex(activity: Activity): Int =
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(PENDING_GROUP, -1)
}
