/*
 * Decides where to go after a CMAUTH sign-in returns, using the profile group and role names held
 * on SetupCredentialsCMAUTHViewController. It gathers the group's profiles, keeps those whose
 * matching roles share a name with the user's roles, and stores the user's roles on the
 * application. No match shows the failure message. Exactly one match starts setup in the
 * background through StartupBackgroundRunnable. Several matches open AvailableProfile with the
 * user's details so one can be picked. It shows dialogs and starts activities, so it must run on
 * the UI thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.recent.RecentProfile;
import com.pelnobex.campusm.util.DataHelper;

import helpers.BundleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class LoginReturnRunnable implements Runnable
{
    final SetupCredentialsCMAUTHViewController controller;
    
    LoginReturnRunnable(final SetupCredentialsCMAUTHViewController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void run() {
        try {
            final cmApp app = (cmApp)this.controller.getApplication();
            ArrayList<HashMap<String, Object>> list = null;
            final ArrayList<HashMap<String, Object>> c = new ArrayList<HashMap<String, Object>>();
            // The profiles entry may be a map keyed by id or a plain list; a map is flattened to
            // its values so the loop can index it, in the map's iteration order.
            if (this.controller.profileGroup.get("profiles") instanceof HashMap) {
                list = new ArrayList<HashMap<String, Object>>();
                list.addAll(((HashMap<String, HashMap<String, Object>>)this.controller.profileGroup.get("profiles")).values());
            }
            else {
                list = (ArrayList<HashMap<String, Object>>)this.controller.profileGroup.get("profiles");
            }
            ArrayList<HashMap<String, Object>> matchingProfiles = new ArrayList<HashMap<String, Object>>();
            // Role filtering applies only when role names are known and the group type is
            // AUTHGROUP or CMAUTH, compared ignoring case; every other case keeps all profiles and
            // leaves userAppRoles empty.
            if (this.controller.roleNames != null && (((String)this.controller.profileGroup.get("type")).equalsIgnoreCase("AUTHGROUP") || ((String)this.controller.profileGroup.get("type")).equalsIgnoreCase("CMAUTH"))) { 
                for (int i = 0; i < list.size(); ++i) {
                	final HashMap<String, Object> hashMap = list.get(i);
                    ArrayList<String> list2 = new ArrayList<String>();
                    // matchingRoles may be a list of names or a single map holding roleName; any
                    // other form, or a missing key, leaves the list empty.
                    if (hashMap.containsKey("matchingRoles")) {
                        if (hashMap.get("matchingRoles") instanceof ArrayList) {
                        	list2 = (ArrayList<String>)hashMap.get("matchingRoles");
                        }
                        else {
                        	list2 = new ArrayList<String>();
                            if (hashMap.get("matchingRoles") instanceof HashMap) {
                            	list2.add((String)((HashMap<String, String>)hashMap.get("matchingRoles")).get("roleName"));
                            }
                        }
                    }
                    // A profile with an empty matching-role list is open to everyone and is kept.
                    // Otherwise it is kept once, as soon as any user role equals any of its roles;
                    // the flag n ends the outer loop so it is not added twice. For example, user
                    // roles [staff, student] against [student, staff] add it on the first user
                    // role, staff.
                    if (list2.size() > 0) {
                        int n = 0;
                        final Iterator<String> iterator = this.controller.roleNames.iterator();
                        while (iterator.hasNext()) {
                            final String s = (String)iterator.next();
                            final Iterator<String> iterator2 = list2.iterator();
                            while (iterator2.hasNext()) {
                                if (s.equals(iterator2.next())) {
                                    matchingProfiles.add(hashMap);
                                    n = 1;
                                    break;
                                }
                            }
                            if (n != 0) {
                                break;
                            }
                        }
                    }
                    else {
                    	matchingProfiles.add(hashMap);
                    }
                }
                // The new ArrayList copies the names, so later changes to the controller's list
                // leave the app's roles unchanged.
                app.userAppRoles = new ArrayList<String>(this.controller.roleNames);
            }
            else {
            	matchingProfiles = new ArrayList<HashMap<String, Object>>(list);
                app.userAppRoles = new ArrayList<String>();
            }
            // With no profile left, the progress dialog is closed and the authFailureMessage from
            // authAccess is shown with a single OK button.
            if (matchingProfiles.size() < 1) {
                if (this.controller.progressDialog != null) {
                    try {
                    	this.controller.progressDialog.dismiss();
                    	this.controller.progressDialog = null;
                    }
                    catch (final Exception ex) {}
                }
                new AlertDialog.Builder(this.controller).setMessage((CharSequence)this.controller.authAccess.get("authFailureMessage")).setPositiveButton(DataHelper.getDatabaseString(this.controller.getString(R.string.lp_OK)), null).show();
            }
            else if (matchingProfiles.size() == 1) {
            	// A new loading dialog is put in the field, and the setup work continues on a
            	// thread named setupStartupBackground.
            	this.controller.progressDialog = ProgressDialog.show(this.controller, DataHelper.getDatabaseString(this.controller.getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(this.controller.getString(R.string.lp_loading)), true);
                final HashMap<String, Object> hashMap2 = matchingProfiles.get(0);
                // If isNotAuthorisingOnStartUp() is true, setup starts at once with mode 0.
                // Otherwise the app is first switched to the single profile: its id is recorded as
                // a recent profile, the language pack is switched, cached feeds are reset, and
                // startup data and the person id are loaded.
                if (FragmentHolder.isNotAuthorisingOnStartUp()) {
                    final StartupBackgroundRunnable runnable2 = new StartupBackgroundRunnable(this,0);
                    new Thread(null, runnable2, "setupStartupBackground").start();
                }
                else {
                    app.profileId = (String)hashMap2.get("profileId");
                    final RecentProfile recentProfile = new RecentProfile();
                    recentProfile.setProfileID(app.profileId);
                    recentProfile.setDate(System.currentTimeMillis());
                    recentProfile.setDesc(app.getProfileDescriptionByProfileID(app.profileId));
                    app.getRecentManager().insertRecentProfile(recentProfile);
                    app.hasUsedLDAPProfile = true;
                    app.switchLanguagePack();
                    app.availableFeeds = null;
                    app.availableFeedsLUD = 0L;
                    app.startupData = app.dh.getStartupData(app.profileId);
                    app.personId = (String)this.controller.userDetails.get("personId");
                    final StartupBackgroundRunnable runnable3 = new StartupBackgroundRunnable(this,1);
                    new Thread(null, runnable3, "setupStartupBackground").start();
                }
            }
            else {
                // With several profiles, the controller is kept in the app's tbd map under
                // UNIAUTHSETUP and AvailableProfile is opened with the user's details.
                app.tbd.put("UNIAUTHSETUP", this.controller);
                if (this.controller.progressDialog != null) {
                    try {
                    	this.controller.progressDialog.dismiss();
                    	this.controller.progressDialog = null;
                    }
                    catch (final Exception ex2) {}
                }
                final Intent intent = new Intent(this.controller, AvailableProfile.class);
                // indexOf gives -1 if the controller's group is not in app.profileGroups.
                intent.putExtra("profileGroupIndex", app.profileGroups.indexOf(this.controller.profileGroup));
                intent.putExtra("email", (String)this.controller.userDetails.get("mail"));
                intent.putExtra("firstname", (String)this.controller.userDetails.get("first_name"));
                intent.putExtra("lastname", (String)this.controller.userDetails.get("last_name"));
                intent.putExtra("password", (String)this.controller.userDetails.get("randompassword"));
                // Boolean.valueOf on a string is true only for "true" in any letter case; a
                // missing value gives false.
                intent.putExtra("rolesLoadFailed", Boolean.valueOf((String)this.controller.userDetails.get("rolesLoadFailed")));
                intent.putExtra("personId", (String)this.controller.userDetails.get("personId"));
                // The cmAuthToken extra is added only when the app holds a non-empty token for the
                // ldapServiceAccess entry of authAccess.
                if (app.getCMAUTHToken((String)this.controller.authAccess.get("ldapServiceAccess")) != null) {
                    String s2 = (String)app.getCMAUTHToken((String)this.controller.authAccess.get("ldapServiceAccess")).get("token");
                    if (s2 != null && !s2.equals("")) {
                        intent.putExtra("cmAuthToken",s2);
                    }
                }
                if (this.controller.roleNames == null) {
                    // nullMatchingRoles marks that role names were never loaded, which is also the
                    // case in which every profile was kept above.
                    intent.putExtra("nullMatchingRoles", true);
                }
                this.controller.startActivity(intent);
            }
        }
        catch (final Exception ex3) {
            BundleHelper.logException(ex3, new StringBuilder(""), "SetupCredentialsCMAUTHViewController : loginReturnRunStartup : ", ex3);
            // After logging, the exception is rethrown so the failure still ends this run.
            throw ex3;
        }
    }
}
