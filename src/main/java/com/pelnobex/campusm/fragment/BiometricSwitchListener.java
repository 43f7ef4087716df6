/*
 * Follows the biometric switch and stores each change. Turning it off saves setting 100 and logs a
 * BIOMETRIC_DISABLED insight hit. Turning it on saves 101 and logs BIOMETRIC_ENABLED.
 */
package com.pelnobex.campusm.fragment;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.security.BiometricActivity;

final class BiometricSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    final Settings settings;
    final Switch toggle;
    
    BiometricSwitchListener(final Settings settings, final Switch toggle) {
        super();
        this.settings = settings;
        this.toggle = toggle;
    }
    
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        // Copies the new state onto the stored toggle, which need not be the view that fired the
        // event.
        this.toggle.setChecked(checked);
        if (!checked) {
            BiometricActivity.saveUserBiometricSetting(this.settings.app, 100);
            this.settings.app.addHitToInsight(cmApp.INSIGHT_HIT_BIOMETRICS, "BIOMETRIC_DISABLED");
        }
        else {
            BiometricActivity.saveUserBiometricSetting(this.settings.app, 101);
            this.settings.app.addHitToInsight(cmApp.INSIGHT_HIT_BIOMETRICS, "BIOMETRIC_ENABLED");
        }
    }
}
