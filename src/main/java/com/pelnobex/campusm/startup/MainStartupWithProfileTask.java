/*
 * Loads startup data for the current profile and readies Main to go on. It reads app.startupData
 * from the database helper for app.profileId and switches the language pack. It shows a loading
 * spinner when personId is set and no dialog is visible, and fills three missing last-updated
 * entries from the defaultLastUpdated property. Finally it posts Main.preSeedDoneTask to the UI
 * thread.
 */
package com.pelnobex.campusm.startup;

import android.app.ProgressDialog;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import helpers.BundleHelper;

final class MainStartupWithProfileTask implements Runnable {
    final Main activity;

    MainStartupWithProfileTask(Main main) {
        this.activity = main;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Main main = this.activity;
        try {
            cmApp app = (cmApp) main.getApplication();
            // This read must come first, because every check below reads and writes this map.
            app.startupData = app.dh.getStartupData(app.profileId);
            app.switchLanguagePack();
            String str = app.personId;
            // The spinner is shown only for a non-empty personId and when no dialog is currently
            // showing, so a second dialog is never stacked on one already visible.
            if (str != null && !str.equals("") && (main.progressDialog == null || !main.progressDialog.isShowing())) {
                main.progressDialog = ProgressDialog.show(main, DataHelper.getDatabaseString(main.getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(main.getString(R.string.lp_loading)), true);
            }
            // An empty string counts as missing. For example, a latestLocationsLastUpdated of ""
            // is replaced by the defaults' defaultLastUpdated value.
            if (app.startupData.get("latestLocationsLastUpdated") == null || app.startupData.get("latestLocationsLastUpdated").equals("")) {
                app.startupData.put("latestLocationsLastUpdated", app.defaults.getProperty("defaultLastUpdated"));
            }
            if (app.startupData.get("latestMapsLastUpdated") == null || app.startupData.get("latestMapsLastUpdated").equals("")) {
                app.startupData.put("latestMapsLastUpdated", app.defaults.getProperty("defaultLastUpdated"));
            }
            if (app.startupData.get("latestPocketGuideLastUpdated") == null || app.startupData.get("latestPocketGuideLastUpdated").equals("")) {
                app.startupData.put("latestPocketGuideLastUpdated", app.defaults.getProperty("defaultLastUpdated"));
            }
            // preSeedDoneTask is posted only when all the steps above succeed. Any exception skips
            // it.
            main.runOnUiThread(main.preSeedDoneTask);
        } catch (Exception e) {
            BundleHelper.logException(e, new StringBuilder(""), "Main : startupWithProfileActions : ", e);
            // The exception is logged and then rethrown, so whoever runs this task still sees the
            // failure.
            throw e;
        }
    }
}
