/*
 * Refreshes the owning fragment's calendar data once web reauthorisation finishes. The owner must
 * be a ReauthResponseHandler, or the cast fails.
 */
package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.fragment.AuthorizingFragmentListener;

final class ReauthFinishListener implements AuthorizingFragmentListener {
    public final int mode;
    final Object owner;

    public ReauthFinishListener(Object owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void finishedWebPageAuthorising() {
        int mode = this.mode;
        Object owner = this.owner;

        // Both modes run the same refresh. In the shown code the SSO path builds this listener
        // with 1 and the CMAUTH path with 0.
        switch (mode) {
            case 0:
                ((ReauthResponseHandler) owner).fragment.refreshCalendarData();
                break;
            default:
                ((ReauthResponseHandler) owner).fragment.refreshCalendarData();
        }
    }
}
