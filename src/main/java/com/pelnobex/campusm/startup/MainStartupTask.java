/*
 * Holds the work steps of Main's startup, chosen by mode. Mode 0 covers the universal-app case:
 * when no organisation is selected yet, it fetches the organisation list, stores it and its labels
 * in UniversalAppMinionsManager, and posts MainWelcomeTask to the UI thread; in all other
 * situations it calls Main.loadProfileList. Mode 1 fetches the profile list, then posts
 * Main.startupUiTask to the UI thread. Any other mode fetches a Firebase messaging token and saves
 * it encrypted in the cmPrefs preferences.
 */
package com.pelnobex.campusm.startup;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.EncryptionHelper;
import com.pelnobex.campusm.universalApp.MinionOrgResponse;
import com.pelnobex.campusm.universalApp.UniversalAppConfigManagerKt;
import com.pelnobex.campusm.universalApp.UniversalAppMinionsManager;

import java.io.IOException;

final class MainStartupTask implements Runnable {
    public final int mode;
    final Main activity;
    final cmApp app;

    public MainStartupTask(Main main, cmApp cmapp, int i) {
        this.mode = i;
        this.activity = main;
        this.app = cmapp;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        Main main = this.activity;
        cmApp cmapp = this.app;
        switch (i) {
            case 0:
                if (UniversalAppConfigManagerKt.isUniversalApp(cmapp)) {
                    UniversalAppMinionsManager universalAppMinionsManager = UniversalAppMinionsManager.INSTANCE;
                    universalAppMinionsManager.init(main);
                    // The organisation fetch happens only for a universal app with no selected
                    // organisation. An already selected organisation, or a non-universal app, goes
                    // straight to loadProfileList(TRUE).
                    if (universalAppMinionsManager.getSelectedOrg() == null) {
                        main.getClass();
                        MinionOrgResponse minionOrgs = universalAppMinionsManager.getMinionOrgs(main.getApplicationContext());
                        String error = minionOrgs != null ? minionOrgs.getError() : null;
                        // z means an error should be shown. It stays true when the response is
                        // null, carries an error string, or has no org list. For example, a null
                        // response gives z=true with a null error, and only a complete response
                        // sets z to false.
                        boolean z = true;
                        if (!(minionOrgs == null || error != null || minionOrgs.getOrgsList() == null)) {
                            z = false;
                        }
                        if (!z) {
                            // The list and labels are copied only from a good response, so a
                            // failed fetch leaves the manager's earlier values in place.
                            universalAppMinionsManager.setMinionOrgs(minionOrgs.getOrgsList());
                            universalAppMinionsManager.setMainLabel(minionOrgs.getMainLabel());
                            universalAppMinionsManager.setSecondaryLabel(minionOrgs.getSecondaryLabel());
                            universalAppMinionsManager.setSearchLabel(minionOrgs.getSearchLabel());
                        }
                        // Returning here skips loadProfileList whenever the organisation fetch
                        // branch ran.
                        main.runOnUiThread(new MainWelcomeTask(main, z, error));
                        return;
                    }
                }
                main.loadProfileList(Boolean.TRUE);
                return;
            case 1:
                cmapp.doGetListProfiles(null);
                // startupUiTask is posted only after doGetListProfiles has returned on this
                // thread.
                main.runOnUiThread(main.startupUiTask);
                return;
            default:
                try {
                    // The token is requested for the sender ID in the default FirebaseApp's
                    // options with scope "FCM". If getToken throws IOException, the catch below
                    // logs it and nothing is saved.
                    cmapp.deviceToken = FirebaseInstanceId.getInstance().getToken(FirebaseApp.getInstance().getOptions().getGcmSenderId(), "FCM");
                    Dbg.i("Main : setupAndRegisterToFirebase : ", "Device token received");
                    SharedPreferences.Editor edit = main.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).edit();
                    // An encryption failure is only logged. apply() still runs, committing the
                    // editor without a deviceToken entry.
                    try {
                        edit.putString("deviceToken", EncryptionHelper.encryptText(cmapp.deviceToken));
                    } catch (Exception e) {
                        Dbg.e("Main : setupAndRegisterToFirebase : Error when saving token : ", e.getMessage(), e);
                    }
                    edit.apply();
                    return;
                } catch (IOException e2) {
                    Dbg.e("Main : setupAndRegisterToFirebase : Firebase getToken() : ", e2.getMessage(), e2);
                    return;
                }
        }
    }
}
