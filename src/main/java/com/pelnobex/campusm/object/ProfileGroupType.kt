/*
 * Maps each profile group type to its string form in parsed data; getByValue returns the first
 * matching constant and falls back to LDAP for unknown strings.
 */
package com.pelnobex.campusm.`object`

enum class ProfileGroupType(val type: String) {
    ANON("ANON"),
    GUEST("GROUP"),
    ANON_REG("ANONREG"),
    ADDRESS("ADDRESS"),
    COUNCIL("COUNCIL"),
    LDAP("AUTHGROUP"),
    SSO("SSOGROUP"),
    CMAUTH("CMAUTH"),
    OAUTH("OAUTH");

    companion object {
        fun getByValue(typeName: String): ProfileGroupType {
            return values().firstOrNull { it.type == typeName } ?: LDAP
        }
    }
}
