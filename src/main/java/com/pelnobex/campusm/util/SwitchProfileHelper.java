/*
 * Switches the app's active profile and keeps the shared cmApp state (profile id, startup data,
 * recent profiles, feeds, flags) in step with the switch. switchProfile may first show a
 * confirmation. selectProfile then either switches at once to a group the user has logged into, or
 * passes the group to sortProfileFromProfileGroup. That method, by group type, switches through
 * switchToProfile, opens a login, chooser or local-information screen, or starts OAuth. Progress
 * dialogs are shown on the UI thread, setup work runs on named background threads, and results
 * come back as runnables posted with runOnUiThread. previousProfileId is recorded before a switch
 * so setupAndStartup can roll back to it.
 */
package com.pelnobex.campusm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.login.HomeViewCMAUTHSetupUniversityCredentials;
import com.pelnobex.campusm.activity.login.HomeViewProfileAvailableProfile;
import com.pelnobex.campusm.activity.login.HomeViewSSOSetupUniversityCredentials;
import com.pelnobex.campusm.activity.login.HomeViewSetupUniversityCredentials;
import com.pelnobex.campusm.activity.login.LoginFromAnonUser;
import com.pelnobex.campusm.activity.profile.GetLocalInformation;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.Profile;
import com.pelnobex.campusm.object.ProfileGroup;
import com.pelnobex.campusm.object.ProfileGroupKt;
import com.pelnobex.campusm.object.ProfileGroupType;
import com.pelnobex.campusm.object.ProfileParser;
import com.pelnobex.campusm.recent.RecentProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Acts as its own OAuth login listener: the OAuth branch of sortProfileFromProfileGroup registers
 * this instance, so authComplete receives the code for that group.
 */
public class SwitchProfileHelper implements OAuthHelper.OAuthLoginListener {

	Activity		baseActivity;

	/**
	 * Both activity fields start as the constructor's activity; currentActivity is the one used
	 * for UI-thread posting, dialogs and finish(), baseActivity for string lookups and starting
	 * screens.
	 */
	Activity				currentActivity;
	cmApp					app;

	/**
	 * Set just before app.profileId changes in switchToProfile and selectProfile; setupAndStartup
	 * copies it back into app.profileId when setup fails.
	 */
	private String previousProfileId;

	/**
	 * Reset on every switchProfile call from its "Y" flag; it decides whether selectProfile shows
	 * an error dialog and is forwarded to the generic credentials screen.
	 */
	private boolean		showError = false;
	private String		errorMessage = "Cannot switch profile";

  /**
   * The four action runnables are built once with codes 0 to 3, bound to this helper, and reused
   * each time they are posted to the UI thread.
   */
  private Runnable failureRunnable = new ProfileSwitchActionRunnable(this, 0);

  private Runnable successRunnable = new ProfileSwitchActionRunnable(this, 1);

  private Runnable refreshRunnable = new ProfileSwitchActionRunnable(this, 2);

  private Runnable hideProgressRunnable = new ProfileSwitchActionRunnable(this, 3);

	public SwitchProfileHelper(Activity act) {
		this.baseActivity = act;
		this.currentActivity = act;
		this.app = (cmApp)act.getApplication();
	}

	public static final String	CMAUTH_GROUP_TYPE = "CMAUTH";
	public static final String	AUTH_GROUP_TYPE = "AUTHGROUP";
	public static final String	SSO_AUTH_GROUP_TYPE = "SSOGROUP";
	public static final String	GUEST_GROUP_TYPE = "GROUP";
	public static final String	OAUTH_AUTHGROUP_TYPE = "OAUTH";

	/**
	 * Static, so the dismissal check in switchProfile also sees dialogs opened by any other helper
	 * instance.
	 */
	private static AlertDialog 	confirmDialog;
	private static AlertDialog	errorDialog;

	// Runs the setup and startup for a new profile; on failure the previous profile is restored
	static void setupAndStartup(SwitchProfileHelper helper, String email, String password, String groupId,
			String serviceAccessId, boolean isAuthGroup) {
		// Because of the short-circuit, doSetup is only attempted while the network is connected.
		if (NetworkHelper.isNetworkConnected(helper.baseActivity)
				&& helper.app.doSetup(helper.currentActivity, email, password, groupId, serviceAccessId,
						Boolean.valueOf(isAuthGroup), Boolean.FALSE)) {
			// Progress is hidden before doStartup runs; a startup failure posts failureRunnable
			// but, unlike the setup-failure branch, leaves the new profile in place.
			helper.currentActivity.runOnUiThread(helper.hideProgressRunnable);
			if (helper.app.doStartup(helper.currentActivity, true, true)) {
				helper.currentActivity.runOnUiThread(helper.successRunnable);
			} else {
				helper.currentActivity.runOnUiThread(helper.failureRunnable);
			}
		} else {
			// Both offline and a failed doSetup end here; only the offline case adds the
			// not-connected message before the rollback.
			if (!NetworkHelper.isNetworkConnected(helper.baseActivity)) {
				helper.currentActivity.runOnUiThread(new NotConnectedRunnable(helper));
			}
			// Removes the recent entry for the profile that was being switched to, then restores
			// previousProfileId and reloads its startup data and language pack.
			helper.app.recentManager.deleteRecentProfileAndMenuItem(helper.app.profileId);
			helper.app.profileId = helper.previousProfileId;
			helper.app.startupData = helper.app.dh.getStartupData(helper.app.profileId);
			helper.app.switchLanguagePack();
			helper.currentActivity.runOnUiThread(helper.failureRunnable);
		}
	}

	static void clearProgressDialog(SwitchProfileHelper helper) {
		helper.progressDialog = null;
	}

	static void logChangeProfileHit(SwitchProfileHelper helper) {
		((cmApp) helper.currentActivity.getApplication()).addHitToInsight(cmApp.INSIGHT_HIT_PAGE,
				DataHelper.getDatabaseString(helper.baseActivity.getString(R.string.lp_change_profile)));
	}

	// Stores the OAuth login and starts configuring the app in the background
	static void startOAuthSetup(SwitchProfileHelper helper, cmApp app) {
		// oAuthHelper is only non-null after the OAuth branch of sortProfileFromProfileGroup
		// created it.
		if (helper.oAuthHelper != null) {
			helper.oAuthHelper.commitLoginData(helper.currentActivity);
		}
		if (helper.progressDialog != null) {
			// A dismiss that throws is ignored; the field is overwritten a few lines below either
			// way.
			try {
				helper.progressDialog.dismiss();
				helper.progressDialog = null;
			} catch (Exception ignored) {
			}
		}
		helper.currentActivity.runOnUiThread(helper.hideProgressRunnable);
		// Non-cancelable horizontal dialog starting at 0, shown before the background
		// ServiceTaskRunnable thread starts.
		helper.progressDialog = new ProgressDialog(helper.currentActivity);
		helper.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		helper.progressDialog.setTitle(DataHelper.getDatabaseString(helper.baseActivity.getString(R.string.lp_pleaseWait)));
		helper.progressDialog.setMessage(DataHelper.getDatabaseString(helper.baseActivity.getString(R.string.lp_configuring_app)));
		helper.progressDialog.setCancelable(false);
		helper.progressDialog.setProgress(0);
		helper.progressDialog.show();
		new Thread(new ServiceTaskRunnable(helper, app)).start();
	}

	/**
	 * Rolls the app back to the given profile and credentials: the recent entry of the current
	 * profile is deleted first, then id, person, password, startup data and language pack are
	 * reset.
	 */
	static void restoreProfile(SwitchProfileHelper helper, cmApp app, String profileId, String personId, String password) {
		app.recentManager.deleteRecentProfileAndMenuItem(app.profileId);
		app.profileId = profileId;
		app.personId = personId;
		app.password = password;
		app.startupData = app.dh.getStartupData(profileId);
		app.switchLanguagePack();
		if (!NetworkHelper.isNetworkConnected(helper.currentActivity)) {
			helper.currentActivity.runOnUiThread(new NotConnectedDialogRunnable(helper));
		}
		if (helper.progressDialog != null) {
			try {
				helper.progressDialog.dismiss();
				helper.progressDialog = null;
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Makes selectedProfileID current: records the previous id, logs it as a recent profile, loads
	 * its startup data and language, clears cached feeds, and then either refreshes at once or
	 * loads profile details on a background thread.
	 */
	private void switchToProfile(String selectedProfileID, boolean refreshFeeds) {
		// Record the previous profile
		previousProfileId = app.profileId;

		app.profileId = selectedProfileID;

		// update recent profile
		RecentProfile recentProfile = new RecentProfile();
		recentProfile.setProfileID(app.profileId);
		// Recent entries are stamped in epoch milliseconds.
		recentProfile.setDate(System.currentTimeMillis());
		recentProfile.setDesc(app
				.getProfileDescriptionByProfileID(app.profileId));
		app.getRecentManager().insertRecentProfile(recentProfile);

		app.startupData = app.dh.getStartupData(app.profileId);
		app.switchLanguagePack();

		// Clearing the feed list and its last-update stamp keeps the old profile's feeds from
		// being reused.
		app.availableFeeds = null;
		app.availableFeedsLUD = 0L;

		// progressDialog may still be null here, so doPreSeed may build one first;
		// Activity.runOnUiThread runs inline when already on the UI thread, so its wait then
		// returns at once.
		doPreSeed();
		app.addHitToInsight(cmApp.INSIGHT_HIT_SESSION, cmApp.INSIGHT_HIT_SESSION);

		// Start Loading
		progressDialog = ProgressDialog.show(baseActivity,
				DataHelper.getDatabaseString(baseActivity.getString(R.string.lp_pleaseWait)),
				DataHelper.getDatabaseString(baseActivity.getString(R.string.lp_loading)), true);
		
		// A profile that finished startup earlier has its state refreshed and saved, whichever
		// path follows.
		if (app.profileDoneStartup != null 
				&& app.profileDoneStartup.containsKey(app.profileId)){
			app.refreshState();
			app.saveState();
		}
		
		// The refresh is posted directly only for an already-started profile with refreshFeeds
		// false; refreshFeeds true or a new profile always goes through ProfileDetailsRunnable.
		if (app.profileDoneStartup != null
				&& app.profileDoneStartup.containsKey(app.profileId) && !refreshFeeds) {
			currentActivity.runOnUiThread(refreshRunnable);
		} else {
			// Fire a thread to get the menu details
			Runnable runnable = new ProfileDetailsRunnable(this, refreshFeeds);
			Thread thread = new Thread(null, runnable, "setupStartupBackground");
			thread.start();
		}
	}
  
  /**
   * Central decision step after confirmation: same profile brings the home screen forward, a
   * logged-in group switches directly, any other group is routed by sortProfileFromProfileGroup,
   * and an unknown id may show an error.
   */
  final void selectProfile(final String selectedProfileID) {
    boolean switched = false;
    // Compared case-insensitively; a null current id never matches, so the switch goes ahead.
    if (app.profileId != null && app.profileId.equalsIgnoreCase(selectedProfileID)) {
      // ignore
      if (currentActivity instanceof FragmentHolder) {
        ((FragmentHolder) currentActivity).forceHomeScreenOnTop();
      }
      return;
    }

    ProfileGroup profileGroup = getProfileGroup(selectedProfileID);

    // The direct switch skips switchToProfile, so no recent-profile entry, feed reset or progress
    // dialog happens on this path.
    if (profileGroup != null && ProfileGroupKt.hasLoggedIn(profileGroup, app)) {
      // change to the selected profile
      previousProfileId = app.profileId;
      app.profileId = selectedProfileID;
      app.startupData = app.dh.getStartupData(selectedProfileID);
      app.hasUsedLDAPProfile = profileGroup.getType() == ProfileGroupType.LDAP;
      app.refreshState();
      app.saveState();
      // remove fragment activity
      Intent i = new Intent(currentActivity, FragmentHolder.class);
      i.putExtra("_switchedProfiles", true);
      // CLEAR_TOP with the "_switchedProfiles" extra restarts FragmentHolder for the new profile;
      // the current activity is then finished and history cleared.
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      currentActivity.startActivity(i);
      currentActivity.finish();
      app.clearHistoryList();
      switched = true;
    }

    // Reached with a non-null group only when it was not switched; the error dialog is therefore
    // only possible when no group contains the id.
    if (profileGroup != null && !switched) {
      sortProfileFromProfileGroup(selectedProfileID, profileGroup);
    } else if (showError && !switched) {
      CharSequence message = errorMessage;
      // Falls back to the default text if the message is null.
      if (message == null) message = "Cannot switch profile";

      errorDialog = new AlertDialog.Builder(currentActivity)
        .setTitle(DataHelper.getDatabaseString(baseActivity.getString(R.string.lp_Error)))
        .setPositiveButton(DataHelper.getDatabaseString(baseActivity.getString(R.string.lp_OK)), null)
        .setMessage(message)
        .create();
      errorDialog.show();
    }
  }
  
  @Override
  public void authComplete(String code, String serviceAccessId) {
		Dbg.v("OAUTH", "Service Access : " + serviceAccessId);

		cmApp application = (cmApp) currentActivity.getApplication();

		// Offline there is no dialog or thread; the user is told to go online, as this path needs
		// the server.
		if(NetworkHelper.isNetworkConnected(baseActivity)) {
			progressDialog = ProgressDialog.show(baseActivity,
					DataHelper.getDatabaseString(baseActivity.getString(R.string.lp_pleaseWait)),
					DataHelper.getDatabaseString(baseActivity.getString(R.string.lp_loading)), true);

			// Fire a thread to get the menu details
			Runnable runnable = new AuthTaskRunnable(this, application, code, serviceAccessId);
			// AuthTaskRunnable gets the OAuth code and service access id and runs on its own named
			// thread, leaving the loading dialog shown.
			Thread thread = new Thread(null, runnable, "MagentoBackground");
			thread.start();
		} else {
			new AlertDialog.Builder(currentActivity)
			.setMessage(DataHelper.getDatabaseString(baseActivity.getString(R.string.lp_must_be_online_to_switch_profile_not_used_before)))
			.setPositiveButton(DataHelper.getDatabaseString(baseActivity.getString(R.string.lp_OK)), null)
			.show();
		}
	}



	/**
	 * May run off the UI thread; a missing dialog is created on the main thread and awaited before
	 * doPreSeedImages receives it.
	 */
	public void doPreSeed() {
		if (progressDialog == null) {
			// a dialog is made on the main thread (this also runs on the preSeedImages thread),
			// waited for so that it exists when it is handed on
			FutureTask<Void> dialogTask = new FutureTask<Void>(new SetupProgressRunnable(this), null);
			baseActivity.runOnUiThread(dialogTask);
			try {
				// Failures while waiting are only printed, so doPreSeedImages may then get a null
				// dialog.
				dialogTask.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		app.doPreSeedImages(baseActivity, progressDialog);

		// Refresh is posted after image pre-seeding, including on paths where switchToProfile
		// posts it again.
		currentActivity.runOnUiThread(refreshRunnable);
	}


	/**
	 * Linear scan that parses each raw HashMap in app.profileGroups on every call and returns the
	 * first group containing profileId, or null when none does.
	 */
	public ProfileGroup getProfileGroup(String profileId){
	    for (Object profileGroupObj : app.profileGroups) {
	      ProfileGroup profileGroup = ProfileParser.INSTANCE.parseProfileGroup((HashMap) profileGroupObj);
	      if (ProfileGroupKt.containsProfile(profileGroup, profileId)) return profileGroup;
      }

      return null;
	}

	/**
	 * Returns the index in app.profileGroups of the first group that contains the current profile
	 * and whose type text matches authType, ignoring case; e.g. with the current id in groups 0
	 * and 2 and only group 2 of that type, it returns 2, otherwise -1.
	 */
	public int isCurrentProfile(String authType) {
		int groupIndex = -1;
		// determine if we are currently on the selected profile
		try {
			boolean breakLoop = false;
			for (int i = 0; i < app.profileGroups.size(); i++) {
				ProfileGroup group = ProfileParser.INSTANCE.parseProfileGroup((HashMap)app.profileGroups.get(i));

				Collection<Profile> profiles =  group.getProfiles();
				for (Profile profile : profiles) {
					if (app.profileId.equalsIgnoreCase(profile.getProfileId())) {
						if (group.getType().getType().equalsIgnoreCase(authType)) {
							breakLoop = true;
							groupIndex = i;
							break;
						}
					}
				}
				// The inner break only leaves the profile loop; this flag stops the group loop
				// too.
				if (breakLoop) break;
			}
		} catch (Exception e) {
			// Any exception, such as a null current profile id, is logged and yields the index
			// found so far, normally -1.
			CodeHelpers.logError(e, new StringBuilder(""), "SwitchProfileHelper : isCurrentProfile : ");
		}
		return groupIndex;
	}
	
  @Override
  public void oAuthTokenComplete(String token) {
  }
  
  @Override
  public void oAuthTokenFailed(String string) {
  }
  
  public void sortProfileFromProfileGroup(String selectedProfileID, ProfileGroup group){
    if (group.getType() == ProfileGroupType.ADDRESS) {
      // Address groups whose setup has not been done go to GetLocalInformation; otherwise only
      // their profiles that have finished startup are candidates.
      if (app.doneStartup.containsKey(group.getGroupId())) {
        ArrayList<Profile> validProfiles = new ArrayList<Profile>();
        for (Profile p : group.getProfiles()) {
          if (app.profileDoneStartup.containsKey(p.getProfileId())) {
            validProfiles.add(p);
          }
        }

        if (validProfiles.size() == 1) {
          Profile profile = validProfiles.get(0);
          if (profile.equals(selectedProfileID)) {
            app.hasUsedLDAPProfile = true;
          } else {
            // Roles are copied into a new list, empty when the profile has none, before switching
            // without forcing a feed refresh.
            app.userAppRoles = profile.getMatchingRoles() == null ? new ArrayList<String>() : new ArrayList<String>(profile.getMatchingRoles());
            switchToProfile(profile.getProfileId(), false);
          }
        } else if (validProfiles.size() > 1) {
          Intent intent = new Intent(baseActivity, HomeViewProfileAvailableProfile.class);
          intent.putExtra("profileGroupIndex", ProfileGroupKt.findIndexInApp(group, app));
          intent.putExtra("email", app.email);
          intent.putExtra("firstname", app.firstName);
          intent.putExtra("lastname", app.surname);
          intent.putExtra("password", app.password);
          baseActivity.startActivity(intent);
        }
      } else {
        Intent intent = new Intent(baseActivity, GetLocalInformation.class);
        // The subtype extra is only added when the group has one.
        if (group.getSubType() != null) intent.putExtra("subtype", group.getSubType());
        intent.putExtra("profileGroupIndex", ProfileGroupKt.findIndexInApp(group, app));
        baseActivity.startActivity(intent);
      }
    } else {
      boolean ssoAuth = group.getType() == ProfileGroupType.SSO;
      boolean authViaOAuth = group.getType() == ProfileGroupType.OAUTH;
      boolean authViaCMAUTH = group.getType() == ProfileGroupType.CMAUTH;
      boolean emailAnon = DataHelper.isAnonEmail(app.email);
      boolean isAnon = ProfileGroupKt.isAnonType(group);


      // handle none address profiles
      if (ProfileGroupKt.isAuthedType(group)) {
        if (app.doneStartup.containsKey(group.getGroupId())) {
          List<Profile> validProfiles = ProfileGroupKt.getAllowedProfiles(group, app);

          // A CMAUTH group with no stored token for its service access id goes to the CMAUTH
          // credentials screen whatever the number of allowed profiles.
          if (authViaCMAUTH && app.getCMAUTHToken(group.getServiceAccessId()) == null) {
            Intent intent2 = new Intent(baseActivity, HomeViewCMAUTHSetupUniversityCredentials.class);
            intent2.putExtra("profileGroupIndex", ProfileGroupKt.findIndexInApp(group, app));
            baseActivity.startActivity(intent2);
          } else if (validProfiles.size() == 1) {
            Profile profile = validProfiles.get(0);
            if (profile.getProfileId().equals(app.profileId)) {
              if (authViaOAuth) {
                app.hasUsedOAuthProfile = true;
              } else {
                app.hasUsedLDAPProfile = group.getType() != ProfileGroupType.ADDRESS;
              }
            } else {
              // Unlike the address branch, an authenticated switch always forces a feed reload.
              switchToProfile(profile.getProfileId(), true);
            }
          } else if (validProfiles.size() > 1) {
            Intent intent2 = new Intent(baseActivity, HomeViewProfileAvailableProfile.class);
            intent2.putExtra("profileGroupIndex", ProfileGroupKt.findIndexInApp(group, app));
            intent2.putExtra("email", app.email);
            intent2.putExtra("firstname", app.firstName);
            intent2.putExtra("lastname", app.surname);
            intent2.putExtra("password", app.password);
            baseActivity.startActivity(intent2);
          }
        } else {
          // Before setup is done, each auth kind gets its own login screen, and OAuth runs in
          // place.
          if (ssoAuth) {
            Intent i = new Intent(baseActivity, HomeViewSSOSetupUniversityCredentials.class);
            i.putExtra("profileGroupIndex", ProfileGroupKt.findIndexInApp(group, app));
            baseActivity.startActivity(i);
          } else if (authViaCMAUTH) {
            Intent i = new Intent(baseActivity, HomeViewCMAUTHSetupUniversityCredentials.class);
            i.putExtra("profileGroupIndex", ProfileGroupKt.findIndexInApp(group, app));
            baseActivity.startActivity(i);
          } else if (authViaOAuth) {
            // The index is kept on the helper because the OAuth flow reports back later through
            // authComplete.
            profileGroupIndex = ProfileGroupKt.findIndexInApp(group, app);

            oAuthHelper = new OAuthHelper();
            oAuthHelper.setLoginListener(this);
            oAuthHelper.doAuthorisationWithProfileGroupId(profileGroupIndex, currentActivity, app);
          } else {
            Intent intent = new Intent(baseActivity, HomeViewSetupUniversityCredentials.class);
            intent.putExtra("profileGroupIndex", ProfileGroupKt.findIndexInApp(group, app));
            // showError is passed as "Y" or an empty string, together with the current
            // errorMessage.
            intent.putExtra("showError", (showError ? "Y" : ""));
            intent.putExtra("errorMsg", errorMessage);
            baseActivity.startActivity(intent);
          }
        }
      } else { // anon profiles
        // A single-profile anonymous group: an anon email on an anon group switches to the
        // requested id, an anon email on a non-anon group must log in first, and any other email
        // switches to the group's profile.
        if (group.getProfiles().size() == 1) {
          Profile profile = group.getProfiles().iterator().next();
          if (profile.getProfileId().equals(app.profileId)) {
            // do nothing
          } else {
            if (emailAnon && isAnon) {
              switchToProfile(selectedProfileID, false);
            } else if (emailAnon) {
              Intent intent = new Intent(baseActivity, LoginFromAnonUser.class);
              intent.putExtra("selectProfileID", selectedProfileID);
              intent.putExtra("isForSwithchingGuestProfile", true);
              baseActivity.startActivity(intent);
            } else {
              switchToProfile(profile.getProfileId(), false);
            }
          }
        } else {
          // For larger groups only an exact single match is switched directly; anon email on an
          // anon group skips the feed refresh, a real email on an anon group forces it.
          Collection<Profile> profiles = ProfileGroupKt.findProfile(group.getProfiles(), selectedProfileID);

          if (profiles.size() == 1) {
            Profile profile = profiles.iterator().next();
            if (profile.getProfileId().equals(app.profileId)) {
              // do nothing
              return;
            } else {
              if (emailAnon && isAnon) {
                switchToProfile(profile.getProfileId(), false);
                return;
              } else if (!emailAnon && isAnon) {
                switchToProfile(profile.getProfileId(), true);
                return;
              }
            }
          }

          // Any other combination, such as several or no matches, or an anon email on a non-anon
          // group, falls through to the chooser.
          Intent intent2 = new Intent(baseActivity, HomeViewProfileAvailableProfile.class);
          intent2.putExtra("profileGroupIndex", ProfileGroupKt.findIndexInApp(group, app));
          intent2.putExtra("email", app.email);
          intent2.putExtra("firstname", app.firstName);
          intent2.putExtra("lastname", app.surname);
          intent2.putExtra("password", app.password);
          baseActivity.startActivity(intent2);
        } //end group size
      }
    }
  }


  /**
   * Entry point; a "Y" confirmFlag (any case) shows a confirmation whose YES button carries on the
   * switch, otherwise selectProfile runs at once.
   */
  public void switchProfile(final String selectedProfileID, final String confirmFlag, final String confirmMessage, final String errorFlag, final String errorMsg) {
		// If a confirm or error dialog is already showing, this call only dismisses it and returns
		// without switching.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			return;
		}

		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
			return;
		}

		showError = (errorFlag != null && errorFlag.equalsIgnoreCase("Y"));
		boolean showConfirm = (confirmFlag != null && confirmFlag.equalsIgnoreCase("Y"));
		// Error settings are reset on every call, so earlier flags don't leak into later switches.
		errorMessage = (errorMsg == null ? "Cannot switch profile" : errorMsg);

		if (showConfirm) {
			confirmDialog = new AlertDialog.Builder(currentActivity)
			.setTitle(DataHelper.getDatabaseString(baseActivity.getString(R.string.lp_confirm)))
			.setMessage((confirmMessage == null ? "Are you sure you want to switch profile?" : confirmMessage))
			.setPositiveButton(DataHelper.getDatabaseString(baseActivity.getString(R.string.lp_YES)), new ProfileClickListener(this, selectedProfileID))
			.setNegativeButton(DataHelper.getDatabaseString(baseActivity.getString(R.string.lp_NO)), null)
			.create();

			confirmDialog.show();
		} else {
			selectProfile(selectedProfileID);
		}
	}

	/**
	 * Shared by the UI and background paths: assigned by switchToProfile, authComplete and
	 * startOAuthSetup, and set to null by clearProgressDialog and restoreProfile.
	 */
	ProgressDialog progressDialog;

	/* OAuth */
	int									profileGroupIndex;
	/**
	 * Created only on the OAuth path; startOAuthSetup uses it, when present, to commit the login
	 * data.
	 */
	OAuthHelper oAuthHelper;

}
