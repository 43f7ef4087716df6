/*
 * Groups profiles under an id and sort order, with optional auth access, type, subtype, service
 * access and redirect.
 */
package com.pelnobex.campusm.`object`

data class ProfileGroup(
        val groupId:String,
        val sortOrder:Int,
        val profiles:Collection<Profile>,
        val description:String,
        val authAccess:GroupAuthAccess?,
        val type:ProfileGroupType,
        val subType:String?,
        val serviceAccessId:String?,
        val socialLoginRedirect:String?
)
