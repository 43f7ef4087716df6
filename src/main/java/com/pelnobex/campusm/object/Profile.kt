/*
 * Describes one profile: its id, guide update time, language pack, tutorial root, splash image and
 * matching roles.
 */
package com.pelnobex.campusm.`object`

import java.util.Date

data class Profile(
        val profileId:String,
        val pocketGuideUpdated:Date,
        val languagePackId:String?,
        val description:String?,
        val tutorialRootPGCode:String?,
        val splashImage:String?,
        val matchingRoles:Collection<String>?
)
