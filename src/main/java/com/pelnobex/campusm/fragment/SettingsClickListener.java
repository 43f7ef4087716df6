package com.pelnobex.campusm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.login.HomeViewProfileGroups;
import com.pelnobex.campusm.activity.login.LoginFromAnonUser;
import com.pelnobex.campusm.util.MyProfileManager;

/**
 * Implementation of the general-purpose button click listener
 * for the settings page.
 * <p>
 * Handles a button click depending on which "action" is selected.
 */
final class SettingsClickListener implements View.OnClickListener {
	/**
	 * Values 0 to 8 and 10 have their own cases, and any other value opens My profile.
	 */
	public final int action;
	final Settings settings;

	/**
	 * Sole constructor.
	 * @param settingsIn The owning settings page.
	 * @param actionIn The selected action.
	 */
	public SettingsClickListener(Settings settingsIn, int actionIn) {
		action = actionIn;
		settings = settingsIn;
	}

	/**
	 * Handles a button click depending on the selected action.
	 */
	@Override
	public final void onClick(final View view) {
		switch (action) {
			case 0: {
				((FragmentHolder) settings.getActivity()).navigate(31, null);
				return;
			}
			case 1: {
				((FragmentHolder) settings.getActivity()).navigate(33, null);
				return;
			}
			case 2: {
				((FragmentHolder) settings.getActivity()).navigate(10, null);
				return;
			}
			case 3: {
				((FragmentHolder) settings.getActivity()).navigate(41, null);
				return;
			}
			case 4: {
				((FragmentHolder) settings.getActivity()).navigate(45, null);
				return;
			}
			case 5: {
				Settings.openTutorial(settings);
				return;
			}
			case 6: { /* Feedback options. */
				((FragmentHolder) settings.getActivity()).showFeedbackOptionDialog();
				return;
			}
			case 7: { /* Profile groups. */
				// The go-home listener is removed before the profile groups screen is started.
				settings.app.removeGoHomeListener();
				settings.app.tbd.put("Setting", settings.getActivity());
				Intent i = new Intent(settings.getActivity(), HomeViewProfileGroups.class);
				settings.getActivity().startActivity(i);
				return;
			}
			case 8: { /* Switch guest profile. */
				settings.app.tbd.put("Settings", settings.getActivity());
				String profileId = settings.app.profileId;
				Intent i = new Intent(settings.getActivity(), LoginFromAnonUser.class);
				// The current profile id is passed so the guest login screen knows which profile
				// is being switched from.
				i.putExtra("selectProfileID", profileId);
				i.putExtra("isForSwithchingGuestProfile", true);
				// This is started from the fragment, while case 7 starts its activity from the
				// hosting activity.
				settings.startActivity(i);
				return;
			}
			case 10: { /* Personal details and password, without the MyProfile product. */
				((FragmentHolder) settings.getActivity()).navigate(-1, new SettingsProfile(), null);
				return;
			}
			default: { /* My profile. */
				Bundle sendBundle = new Bundle();
				// The instance id is sent as a string, for example 12 becomes "12".
				sendBundle.putString("productInstanceId", Integer.toString(MyProfileManager.INSTANCE.getMyProfileInstanceId()));
				sendBundle.putString("productUrl", MyProfileManager.INSTANCE.myProfilePIUrl(view.getContext()));
				sendBundle.putString("productName", "MYPROFILE");
				((FragmentHolder) settings.getActivity()).navigate(57, sendBundle);
				return;
			}
		}
	}
}
