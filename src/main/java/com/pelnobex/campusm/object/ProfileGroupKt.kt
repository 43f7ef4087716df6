/*
 * Extension helpers that classify a ProfileGroup by type and match groups and profiles against
 * cmApp state. Groups in cmApp are raw maps, so findIndex and getCurrentProfileGroup parse every
 * entry through ProfileParser on each call.
 */
@file:JvmName("ProfileGroupKt")

package com.pelnobex.campusm.`object`

import android.content.Context
import com.pelnobex.campusm.cmApp

private val authTypes =
    arrayOf(ProfileGroupType.LDAP, ProfileGroupType.SSO, ProfileGroupType.CMAUTH)

private val anonTypes = arrayOf(
    ProfileGroupType.ANON, ProfileGroupType.ANON_REG,
    ProfileGroupType.ADDRESS, ProfileGroupType.COUNCIL
)

private val editableTypes =
    arrayOf(ProfileGroupType.ANON, ProfileGroupType.ANON_REG, ProfileGroupType.GUEST)

val ANON_TYPES get() = anonTypes

val AUTH_TYPES get() = authTypes

val EDITABLE_TYPES get() = editableTypes

/**
 * A null group gives a null type, which is not in the array, so the result is false.
 */
fun ProfileGroup?.canEdit(): Boolean = this?.type in editableTypes

fun ProfileGroup.containsProfile(profileId: String): Boolean {
    return profiles.any { it.profileId == profileId }
}

/**
 * Each element must be a HashMap<String, *> or the cast throws; the result is -1 when no parsed
 * group shares this groupId.
 */
fun ProfileGroup.findIndex(inCollection: List<Any>): Int {
    return inCollection.map {
        @Suppress("UNCHECKED_CAST")
        ProfileParser.parseProfileGroup(it as HashMap<String, *>)
    }.indexOfFirst { it.groupId == this.groupId }
}

fun ProfileGroup.findIndexInApp(app: cmApp): Int {
    return findIndex(app.profileGroups)
}

fun Collection<Profile>.findProfile(id: String): List<Profile> {
    return filter { it.profileId == id }
}

fun ProfileGroup.getAllowedProfiles(app: cmApp): List<Profile> {
    return profiles.filter { it.matchesRoles(app) }
}

/**
 * The application context must be a cmApp; the result is null when no group holds a profile whose
 * id equals app.profileId.
 */
fun getCurrentProfileGroup(context: Context): ProfileGroup? {
    val app = context.applicationContext as cmApp

    return app.profileGroups
        .map {
            @Suppress("UNCHECKED_CAST")
            ProfileParser.parseProfileGroup(it as HashMap<String, *>)
        }
        .firstOrNull { it.profiles.any { profile -> profile.profileId == app.profileId } }
}

/**
 * A null startup record means false; otherwise a key for the group id or for any of its profile
 * ids counts.
 */
fun ProfileGroup.hasLoggedIn(app: cmApp): Boolean {
    val doneStartup = app.doneStartup ?: return false

    return doneStartup.containsKey(groupId) ||
        profiles.map { it.profileId }.any { doneStartup.containsKey(it) }
}

fun ProfileGroup.isAnonType(): Boolean = anonTypes.contains(type)

fun ProfileGroup.isAuthedType(): Boolean = authTypes.contains(type)

fun ProfileGroup.isSocialLogin(): Boolean = socialLoginRedirect.isNullOrEmpty().not()

/**
 * A null matchingRoles list admits every user; an empty list admits no one, since no user role can
 * be in it.
 */
fun Profile.matchesRoles(app: cmApp): Boolean {
    matchingRoles?.let { roles ->
        val userAppRoles = app.userAppRoles
        return userAppRoles.any { it in roles }
    }
    return true
}
