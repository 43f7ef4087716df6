/*
 * Handles a timetable response by sending the user to web reauthorisation when the response
 * carries a redirect and the fragment is still added. The app's profile type chooses between the
 * SSO and CMAUTH reauth pages. Both get the redirect, and the CMAUTH page also gets the access id.
 * Each gets a ReauthFinishListener that refreshes the fragment's calendar when it finishes, and
 * invoke always returns null.
 */
package com.pelnobex.campusm.fragment.beacons;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.CMAUTHAuthoriseWebFragment;
import com.pelnobex.campusm.fragment.SSOAuthoriseWebFragment;
import com.pelnobex.campusm.util.timetable.data.TTResponse;
import com.pelnobex.campusm.util.timetable.services.TTService;
import com.pelnobex.campusm.util.timetable.services.TTServiceCreator;

import kotlin.jvm.functions.Function1;

final class ReauthResponseHandler implements Function1 {
    final BeaconRegisterFragment fragment;

    ReauthResponseHandler(BeaconRegisterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object o) {
        TTResponse response = (TTResponse) o;

        response.getReauthRequired();

        // Nothing happens without a redirect, even when the response reports that reauthorisation
        // is required, nor once the fragment is detached.
        if (response.getRedirect() != null && this.fragment.isAdded()) {
            Context context = this.fragment.getContext();

            TTService.ProfileType profileType = TTServiceCreator.getProfileType((cmApp)
                    context.getApplicationContext());
            // Profile types other than these two do nothing.
            switch (profileType) {
                case SSO_PROFILE:
                    FragmentActivity activity2 = this.fragment.getActivity();
                    String redirect = response.getRedirect();
                    // Passes null where the CMAUTH path passes the access id.
                    SSOAuthoriseWebFragment.NavigateToSSOReauth((FragmentHolder) activity2, redirect, null,
                            new ReauthFinishListener(this, 1));
                    break;
                case CMAUTH_PROFILE:
                    CMAUTHAuthoriseWebFragment.NavigateToCMAUTHReauth((FragmentHolder) this.fragment.getActivity(),
                            response.getRedirect(),
                            TTServiceCreator.getAccessId((cmApp) context.getApplicationContext()), new ReauthFinishListener(this, 0));
                    break;
            }
        }

        return null;
    }
}
