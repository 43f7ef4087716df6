/*
 * Runs on Main and picks an exit path by mode. Mode 0 breaks to the shared homepage path after the
 * switch: it dismisses the progress dialog, removes ALERT and FLOC menu items, and launches
 * FragmentHolder carrying the alert, launch and NFC extras, then finishes Main. Mode 1 only
 * dismisses the dialog. Mode 2 normalises each profile group's "profiles" entry into an ArrayList
 * and opens SelectProfileGroup. Mode 3 calls Main.upgrade.
 */
package com.pelnobex.campusm.startup;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.activity.profile.SelectProfileGroup;
import com.pelnobex.campusm.cmApp;
import helpers.BundleHelper;

import java.util.ArrayList;
import java.util.HashMap;

final class MainReturnTask implements Runnable {
    public final int mode;
    final Main activity;

    public MainReturnTask(Main main, int i) {
        this.mode = i;
        this.activity = main;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Intent intent;
        // z records whether Main was started with an openAlerts extra. It stays false if reading
        // the extras or clearing menu items throws first.
        boolean z = false;
        int i2 = this.mode;
        Main main = this.activity;
        switch (i2) {
            case 0:
                // Mode 0 is the only case that breaks out of the switch. Every other case returns,
                // so the homepage launch below runs for mode 0 alone.
                break;
            case 1:
                main.dismissProgressDialog();
                return;
            case 2:
                main.dismissProgressDialog();
                cmApp app = (cmApp) main.getApplication();
                for (int i3 = 0; app.profileGroups != null && i3 < app.profileGroups.size(); i3++) {
                    HashMap hashMap = (HashMap) app.profileGroups.get(i3);
                    // A HashMap value is treated as wrapping one profile under "profile". For
                    // example, {profiles={profile=P}} becomes {profiles=[P]}. Any other non-list
                    // value, null included, becomes an empty list.
                    if (!(hashMap.get("profiles") instanceof ArrayList)) {
                        ArrayList arrayList = new ArrayList();
                        if (hashMap.get("profiles") instanceof HashMap) {
                            arrayList.add(((HashMap) hashMap.get("profiles")).get("profile"));
                        }
                        hashMap.put("profiles", arrayList);
                    }
                }
                // The loop above skips a null profileGroups, so a null list is handled by this
                // check.
                if (app.profileGroups != null) {
                    Intent intent2 = new Intent(main, SelectProfileGroup.class);
                    // SelectProfileGroup receives frommain=1. Main then finishes, which takes it
                    // off the back stack.
                    intent2.putExtra("frommain", 1);
                    main.startActivity(intent2);
                    main.finish();
                    return;
                }
                return;
            case 3:
                Main.upgrade(main);
                return;
            default:
                cmApp app2 = (cmApp) main.getApplication();
                String splashURLByProfileID = app2.getSplashURLByProfileID(app2.profileId);
                if (splashURLByProfileID != null && !splashURLByProfileID.equals("")) {
                    return;
                }
                return;
        }
        main.dismissProgressDialog();
        try {
            cmApp app3 = (cmApp) main.getApplication();
            // A failure while clearing these menu items is logged, and the home screen is still
            // launched below.
            app3.dh.removeMenuItems("ALERT", null);
            app3.dh.removeMenuItems("FLOC", null);
            if (main.getIntent().getExtras() != null && main.getIntent().getExtras().containsKey("openAlerts")) {
                z = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            BundleHelper.logException(e, new StringBuilder(""), "Main: ReturnRunHomepage : ", e);
        }
        if (z) {
            // Both branches open FragmentHolder. The alerts case only adds showAlerts as the
            // string "true", not as a boolean.
            intent = new Intent(main, FragmentHolder.class);
            intent.putExtra("showAlerts", "true");
        } else {
            intent = new Intent(main, FragmentHolder.class);
        }
        // a launch goes home before syncing with the server; the home screen runs the startup
        intent.putExtra("_launched", true);
        // The pending NFC state held on Main is passed on, so FragmentHolder gets the NFC URL
        // along with the flag.
        if (main.hasNfcNotification) {
            intent.putExtra("nfcnotification", true);
            intent.putExtra("nfcurl", main.nfcUrl);
        }
        main.startActivity(intent);
        main.finish();
    }
}
