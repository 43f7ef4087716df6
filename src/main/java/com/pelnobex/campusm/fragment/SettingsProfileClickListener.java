/*
 * Click handler for SettingsProfile buttons: action 0 validates and saves the profile, and any
 * other action just goes back.
 */
package com.pelnobex.campusm.fragment;

import android.app.ActivityManager;
import android.view.View;

final class SettingsProfileClickListener implements View.OnClickListener {
  public final int action;
  final SettingsProfile profile;
  
  public SettingsProfileClickListener( SettingsProfile profile, int action ) {
    this.action = action;
    this.profile = profile;
  }

  @Override
  public final void onClick( View view ) {
    int action = this.action;
    SettingsProfile profile = this.profile;
    switch( action ) {
      default:
        profile.getActivity().onBackPressed();
        break;
      case 0:
        // Under automated monkey testing the save is skipped and the screen just closes, so random
        // input does not write profile data.
        if( !ActivityManager.isUserAMonkey() ) {
          profile.validateAndSave();
        } else {
          profile.getActivity().onBackPressed();
        }
    }

  }
}
