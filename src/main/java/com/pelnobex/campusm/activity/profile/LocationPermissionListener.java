/*
 * Reacts to the location permission answer for GetLocalInformation by saving the
 * _shouldCheckLocation preference as false and opening the postcode dialog. The permission names
 * and grant results are not examined, so a grant and a refusal lead to the same steps.
 */
package com.pelnobex.campusm.activity.profile;

import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.listener.OnPermissionRequestListener;

final class LocationPermissionListener extends
OnPermissionRequestListener
{
    final GetLocalInformation information;
    
    LocationPermissionListener(final GetLocalInformation information) {
        this.information = information;
    }
    
    @Override
    public final void onRequestPermissionsResult(final String[] array, final int[] array2) {
        SharedPreferencesHelper.saveBoolean(this.information, "_shouldCheckLocation", false);
        this.information.launchPostcodeDialog();
    }
}
