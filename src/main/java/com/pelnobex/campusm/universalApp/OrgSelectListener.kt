/*
 * Adapts the activity's onOrgSelected into a (MinionOrg) -> Unit callback.
 */
package com.pelnobex.campusm.universalApp

internal class OrgSelectListener(
    private val activity: OrgSelectActivity
) : Function1<MinionOrg, Unit> {
    override fun invoke(org: MinionOrg) {
        activity.onOrgSelected(org)
    }
}
