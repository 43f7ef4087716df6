/*
 * Runs one of eleven follow-up steps for a setup or login screen, picked by actionId. Most
 * branches call doPreSeed on a screen reached through the target object; the others complete a
 * setup or dismiss a progress dialog.
 */
package com.pelnobex.campusm.activity.login;

final class UiDispatchRunnable implements Runnable {
  public final int actionId;
  final Object target;

  public UiDispatchRunnable(Object target, int actionId) {			
      this.actionId=actionId;
      this.target = target; 
  }

  // Runs one of several actions on the target, chosen by actionId
  @Override
  public final void run() {
      // target must be of the class each case casts to, or run throws ClassCastException; any id
      // outside 0 to 9 reaches the default branch, which expects a RegisterProgressTask.
      switch(actionId) {
          case 0: {
                    // Case 0 reads the "authEndpoint" entry from the screen's authInfo map and
                    // passes it to loadUserCredentials.
                    HomeViewCMAUTHSetupUniversityCredentials credentials = (HomeViewCMAUTHSetupUniversityCredentials)((AuthWebViewClient)target).activity;
                    HomeViewCMAUTHSetupUniversityCredentials.loadUserCredentials(credentials, (String)credentials.authInfo.get("authEndpoint"));
                    return;
                  }
          case 1:   HomeViewCMAUTHSetupUniversityCredentials.completeSetup(((CmAuthProfileSelector)target).credentials);
                    return;
          case 2:   ((ShowConfiguringProgressRunnable)target).credentials.doPreSeed();return;
          case 3:   ((AvailableProfileSetupTask)target).profile.doPreSeed();return;
          case 4:   ((GroupsProfileChangeTask)target).groups.doPreSeed();
                    return;
          // Cases 5 and 8 swallow every exception, so if dismissing the dialog throws, the step
          // after it is skipped with no trace.
          case 5:   try{((HomeViewProfileGroups)((SetupTask2)target).first).progressDialog.dismiss();((HomeViewProfileGroups)((SetupTask2)target).first).actionPreSeed();}catch (Exception e){};return;
          case 6:   HomeViewSSOSetupUniversityCredentials.completeSsoSetup(((ProfileSelectionTask)target).credentials);return;
          case 7:   ((CredentialsProgressTask)target).credentials.doPreSeed();return;
          case 8:   try{((SetupProfileSelector)((SetupTask2)target).first).credentials.progressDialog.dismiss();((SetupProfileSelector)((SetupTask2)target).first).credentials.progressDialog = null ;}catch (Exception e){};return;
          case 9:   ((LoginConfigTask)target).activity.doPreSeed(); return;
	      default:  ((RegisterProgressTask)target).user.doPreSeed(); return;
                  
      }
  };
}
