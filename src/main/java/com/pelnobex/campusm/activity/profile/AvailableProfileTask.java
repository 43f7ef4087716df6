/*
 * Runnable that holds an AvailableProfile screen and an action code and, when run, carries out one
 * follow-up step on that screen. Codes 0 and 1 complete setup with false and code 2 with true.
 * Code 3 clears the app's personId and profileId and closes the progress dialog. Any other code
 * closes the dialog and hands the profile to FragmentHolder.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.Intent;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class AvailableProfileTask implements Runnable {

    public final int actionCode;
    final AvailableProfile profile;

    public AvailableProfileTask(AvailableProfile profile, int actionCode)
    {
        this.actionCode = actionCode;
        this.profile = profile;

    }
    @Override
    public final void run()
    {
        switch(actionCode)
        {
            case 3: {
                cmApp app = (cmApp) profile.getApplication();
                app.personId = null;
                app.profileId = null;
                // Any exception from dismissing is ignored, and progressDialog is set to null only
                // when dismiss returns normally.
                if(profile.progressDialog != null)
                {
                    try
                    {
                        profile.progressDialog.dismiss();
                        profile.progressDialog = null;
                    }
                    catch(Exception ex){}
                }

                break;
            }
            case 2: {AvailableProfile.completeSetup(profile,true);break;}
            case 1: {AvailableProfile.completeSetup(profile,false);break;}
            case 0: {AvailableProfile.completeSetup(profile,false);break;}
            default: {
                cmApp app = (cmApp) profile.getApplication();
                if(profile.progressDialog != null)
                {
                    try
                    {
                        profile.progressDialog.dismiss();
                        profile.progressDialog = null;
                    }
                    catch(Exception ex){}
                }
                // The profile is stored under AVAILABLEPROFILE in the app's tbd map before
                // FragmentHolder is started, and the history list is cleared after the launch.
                app.tbd.put("AVAILABLEPROFILE", profile);
                profile.startActivity( new Intent( profile, FragmentHolder.class ) );
                app.clearHistoryList();
            }
        }
    }
}
