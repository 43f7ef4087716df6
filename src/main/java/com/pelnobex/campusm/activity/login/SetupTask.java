/*
 * Runs the app setup for the chosen profile off the UI thread, then continues on it.
 * doInBackground passes the user's names, mail, random password, true and the roles-load flag to
 * app.doSetup, and keeps the result in success. onPostExecute either reverts to the saved profile,
 * or shows a fresh non-cancelable horizontal configuring dialog and starts SetupTask2 in mode 3 on
 * a new thread.
 */
package com.pelnobex.campusm.activity.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class SetupTask extends AsyncTask {
    final SetupProfileSelector owner;
    final cmApp app;
    /**
     * This is the profile id active before the switch, handed to switchToProfile when setup fails.
     */
    final String profileId;
    /**
     * doInBackground writes this field and onPostExecute reads it. AsyncTask runs onPostExecute
     * only after doInBackground returns, so the value is set before it is read.
     */
    boolean success = false;
    SetupTask(SetupProfileSelector owner, cmApp app, String profileId){
        super();
        this.owner = owner;
        this.app = app;
        this.profileId = profileId;
    }
    @Override
    protected final Object doInBackground(Object[] params) {
        params = (Void[])params;
        cmApp app = this.app;
        SetupProfileSelector owner = this.owner;
        // Boolean.valueOf on the string flag gives true only for "true" ignoring case, so a
        // missing flag becomes false.
        boolean result = app.doSetup(owner.credentials, (String) owner.credentials.userAttributes.get("first_name"), (String) owner.credentials.userAttributes.get("last_name"), (String) owner.credentials.userAttributes.get("mail"), (String) owner.credentials.userAttributes.get("randompassword"), Boolean.valueOf(true), Boolean.valueOf((String) owner.credentials.userAttributes.get("rolesLoadFailed")));
        this.success = result;
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        result = (Void)result;
        boolean success = this.success;
        cmApp app = this.app;
        SetupProfileSelector owner = this.owner;
        if(!success) {
            // Setup failed: fall back to the previous profile
            owner.switchToProfile(app, profileId);
        }else {
            HomeViewSetupUniversityCredentials activity = owner.credentials;
            if (activity.progressDialog != null) {
                try {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                } catch (Exception e) {
                }
            }
            // The splash is shown (showAuthErrorRunnable) before the progress dialog is rebuilt.
            activity.runOnUiThread(activity.showAuthErrorRunnable);
            activity.progressDialog = new ProgressDialog(activity);
            ProgressDialog dialog = activity.progressDialog;
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle(DataHelper.getDatabaseString(activity.getString(R.string.lp_pleaseWait)));
            dialog.setMessage(DataHelper.getDatabaseString(activity.getString(R.string.lp_configuring_app)));
            dialog.setCancelable(false);
            dialog.setProgress(0);
            activity.progressDialog.show();
            SetupTask2 sTask = new SetupTask2(3, owner, app);
            new Thread(sTask).start();

        }


    }

}
