/*
 * Holds a profile group's authentication settings: access type, credentials, prompt, endpoint,
 * proxy, LDAP access and failure message.
 */
package com.pelnobex.campusm.`object`

data class GroupAuthAccess(
        val accessType:String?,
        val authUsername:String?,
        val authPrompt:String?,
        val authEndpoint:String?,
        val ldapServiceAccess:String?,
        val authFailureMessage:String?,
        val authEndpointProxyUrl:String?,
        val authPassword:String?
)
