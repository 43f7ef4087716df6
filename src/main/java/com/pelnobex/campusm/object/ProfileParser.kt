/*
 * Turns loosely typed maps into GroupAuthAccess, Profile and ProfileGroup objects.
 * parseProfileGroup drives the rest: it calls parseAuthAccess for authAccess and sends the
 * profiles entry through toArray and parseProfile. Required fields use non-null casts, so a
 * missing key or a wrong type throws.
 */
package com.pelnobex.campusm.`object`

import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.util.timetable.util.convertDateString
import java.util.Date

object ProfileParser {
    const val TAG = "ProfileParser"

    /**
     * A null map gives null, and each missing key gives a null field.
     */
    fun parseAuthAccess(access: HashMap<String, *>?): GroupAuthAccess? {
        access ?: return null

        return GroupAuthAccess(
            access["accessType"] as String?,
            access["authUsername"] as String?,
            access["authPrompt"] as String?,
            access["authEndpoint"] as String?,
            access["ldapServiceAccess"] as String?,
            access["authFailureMessage"] as String?,
            access["authEndpointProxyUrl"] as String?,
            access["authPassword"] as String?
        )
    }

    /**
     * profileId and pocketGuideUpdated are required; a null date conversion makes the Date cast
     * throw.
     */
    fun parseProfile(profileMap: HashMap<String, *>): Profile {
        return Profile(
            profileMap["profileId"] as String,
            convertDateString(profileMap["pocketGuideUpdated"] as String?) as Date,
            profileMap["languagePackId"] as String?,
            profileMap["description"] as String?,
            profileMap["tutorialRootPGCode"] as String?,
            profileMap["splashImage"] as String?,
            toArray(profileMap["matchingRoles"], "roleName")
        )
    }

    /**
     * groupId, sortOrder, description and type are required; sortOrder is a numeric string, so "3"
     * gives 3 and a non-numeric value throws.
     */
    fun parseProfileGroup(profileGroupMap: HashMap<String, *>): ProfileGroup {
        return ProfileGroup(
            profileGroupMap["groupId"] as String,
            (profileGroupMap["sortOrder"] as String).toInt(),
            with(profileGroupMap["profiles"]) {
                // && binds before ||, so a map with a profile key or any collection goes through
                // toArray, while a map lacking that key falls to the else branch.
                if (this is HashMap<*, *> && containsKey("profile") || this is Collection<*>) {
                    toArray<HashMap<String, *>>(this, "profile").map { parseProfile(it) }
                } else {
                    var profiles: Collection<Profile>? = null

                    try {
                        if (this is HashMap<*, *>) {
                            // This fallback reads a single profile under the HashMap key; any
                            // failure is logged and leaves profiles null, which becomes an empty
                            // list.
                            val profileMap = (this as Map<String, *>)["HashMap"] as HashMap<String, *>
                            profiles = listOf(parseProfile(profileMap))
                        }
                    } catch (ex: Exception) {
                        Dbg.e(TAG, "error parsing ProfileGroup profiles", ex)
                    }

                    profiles ?: emptyList()
                }
            },
            profileGroupMap["description"] as String,
            parseAuthAccess(profileGroupMap["authAccess"] as HashMap<String, *>?),
            ProfileGroupType.getByValue(profileGroupMap["type"] as String),
            profileGroupMap["subtype"] as String?,
            profileGroupMap["serviceAccessId"] as String?,
            profileGroupMap["socialLoginRedirect"] as String?
        )
    }

    /**
     * Normalises a value to a collection without checking element types. A collection passes
     * through unchanged. A map yields its searchKey entry: empty when that entry is absent, and
     * wrapped as one item when it is a single value, so {roleName=staff} gives [staff]. Anything
     * else, null included, gives an empty list.
     */
    fun <T> toArray(value: Any?, searchKey: String): Collection<T> {
        return when (value) {
            is Collection<*> -> {
                @Suppress("UNCHECKED_CAST")
                value as Collection<T>
            }
            is HashMap<*, *> -> {
                val profileMap = (value as Map<String, *>)[searchKey]

                when (profileMap) {
                    null -> emptyList()
                    is Collection<*> -> @Suppress("UNCHECKED_CAST") (profileMap as Collection<T>)
                    else -> @Suppress("UNCHECKED_CAST") (listOf(profileMap) as Collection<T>)
                }
            }
            else -> emptyList()
        }
    }
}
