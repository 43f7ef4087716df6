package com.pelnobex.campusm.universalApp

/**
 * The outcome of the organisation list call: the server's error, or the labels and the orgs.
 */
class MinionOrgResponse(
    val error: String? = null,
    val mainLabel: String? = null,
    val secondaryLabel: String? = null,
    val searchLabel: String? = null,
    orgs: Collection<MinionOrg>? = null
) {
    /**
     * Kept as given: null stays null and is not turned into an empty list.
     */
    val orgsList: Collection<MinionOrg>? = orgs
}
