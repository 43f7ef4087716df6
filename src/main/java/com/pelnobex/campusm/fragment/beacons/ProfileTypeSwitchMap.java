/*
 * Maps each timetable profile type's ordinal to a case number: CMAUTH_PROFILE to 1 and SSO_PROFILE
 * to 2. Every other type keeps 0.
 */
package com.pelnobex.campusm.fragment.beacons;

import com.pelnobex.campusm.util.timetable.services.TTService;

abstract class ProfileTypeSwitchMap {
    static final int[] CASE_BY_PROFILE_TYPE = new int[TTService.ProfileType.values().length];

    static {
        // Each entry is set separately, so an enum constant absent at run time skips only its own
        // entry.
        try {
            CASE_BY_PROFILE_TYPE[TTService.ProfileType.CMAUTH_PROFILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_PROFILE_TYPE[TTService.ProfileType.SSO_PROFILE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
