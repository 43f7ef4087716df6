package com.pelnobex.campusm.fragment;

/**
 * Implementation of the general-purpose GUI runnable
 * for the profile settings page.
 * <p>
 * It can either save the profile or hide the progress
 * dialog depending on the selected mode.
 */
final class ProfileDismissRunnable implements Runnable {
	/** 0 = save profile, otherwise hide progress dialog */
	public final int mode;
	final SettingsProfile profile;

	/**
	 * Sole constructor.
	 *
	 * @param profileIn The owning settings fragment.
	 * @param modeIn The selected runnable mode.
	 */
	public ProfileDismissRunnable(SettingsProfile profileIn, int modeIn) {
		mode = modeIn;
		profile = profileIn;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				SettingsProfile.saveProfile(profile);
				break;
			}
			default: {
				// The null check lets this mode run even when no progress dialog was shown.
				if (profile.progressDialog != null) {
					// Exceptions from dismiss are swallowed. If dismiss throws, the dialog is
					// kept.
					try {
						profile.progressDialog.dismiss();
						SettingsProfile.clearProgressDialog(profile);
					} catch (Exception ignored) {}
				}
				break;
			}
		}
	}
}
