/*
 * Runs against LoginUserInput in one of two modes. Mode 0 only dismisses the stored progress
 * dialog, if there is one. Any other mode dismisses the dialog, registers the activity in the
 * application's tbd map under "LOGIN", opens FragmentHolder and then clears the app's history
 * list.
 */
package com.pelnobex.campusm.startup;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class LoginFinishTask implements Runnable {
    public final int mode;
    final LoginUserInput activity;

    public LoginFinishTask(LoginUserInput loginUserInput, int i) {
        this.mode = i;
        this.activity = loginUserInput;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        LoginUserInput loginUserInput = this.activity;
        switch (i) {
            case 0:
                // Mode 0 does nothing when no dialog was stored. If dismiss throws, the exception
                // is swallowed and the field keeps its old value.
                if (loginUserInput.progressDialog != null) {
                    try {
                        loginUserInput.progressDialog.dismiss();
                        loginUserInput.progressDialog = null;
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                } else {
                    return;
                }
            default:
                cmApp fromApplication = (cmApp) loginUserInput.getApplication();
                try {
                    // There is no null check here. A missing dialog throws inside the try, the
                    // catch absorbs it, and navigation still goes ahead.
                    loginUserInput.progressDialog.dismiss();
                    loginUserInput.progressDialog = null;
                } catch (Exception unused2) {
                }
                // The activity is put in the app-wide tbd map before the next screen starts, and
                // the history list is cleared only after startActivity has been called.
                fromApplication.tbd.put("LOGIN", loginUserInput);
                loginUserInput.startActivity(new Intent(loginUserInput, FragmentHolder.class));
                fromApplication.clearHistoryList();
                return;
        }
    }
}
