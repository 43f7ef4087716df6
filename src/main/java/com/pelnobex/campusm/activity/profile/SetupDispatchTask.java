/*
 * Runnable that uses an action code to choose the next setup step on the object it was given. The
 * target is cast to the type each code expects, so a code paired with the wrong kind of target
 * fails with ClassCastException. Most codes call doPreSeed on the screen held by a progress
 * runnable. Codes 2 and 4 continue login on a ProfileLoadTask's activity, and code 5 sets up the
 * profile with the stored login data.
 */
package com.pelnobex.campusm.activity.profile;

final class SetupDispatchTask implements Runnable {

    public final int actionCode;
    final Object target;

    public SetupDispatchTask(Object target, int actionCode)
    {
        this.actionCode = actionCode;
        this.target = target;
    }
    @Override
    public final void run()
    {

        switch(actionCode)
        {
            case 1: {((LocalInfoProgressRunnable)target).information.doPreSeed();break;}
            case 3: {((ProfilesProgressRunnable)target).profiles.doPreSeed();break;}
            case 6: {((ShowProfileProgressRunnable)target).profile.doPreSeed();break;}
            case 2: {((GetLocalInformation)((ProfileLoadTask)target).activity).continueLogin();break;}
            case 4: {((ListAnonymouseProfiles)((ProfileLoadTask)target).activity).continueLogin();break;}
            case 8: {((CmAuthProgressRunnable)target).controller.doPreSeed();break;}
            case 9: {((SsoSetupProgressRunnable)target).controller.doPreSeed();break;}
            case 7: {((ShowSelectProgressRunnable)target).group.doPreSeed();break;}
            case 5: {
                        OAuthLoginResultRunnable owner = (OAuthLoginResultRunnable)target;
                        LoginTermsOfUseForProfile.setupProfile(owner.owner.profile,owner.loginData);
                        break;
            }
            case 0: {((ConfigProgressRunnable)target).profile.doPreSeed();break;}
            default: {((ShowUniversityProgressRunnable)target).credentials.doPreSeed();break;}
        }
    }
}
