package com.pelnobex.campusm.universalApp

/**
 * An organisation of the universal app, as listAvailableOrganisationsService lists it.
 */
data class MinionOrg(
    val orgCode: String,
    val password: String,
    val name: String,
    val dcUrl: String,
    val appIcon: String?,
    val appAliases: String?
)
