/*
 * Dialog button that closes the explanation dialog and then asks the system for the given
 * permissions on behalf of GetLocalInformation.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class RequestPermissionsClickListener implements DialogInterface.OnClickListener
{
    final GetLocalInformation information;
    final String[] permissions;
    
    RequestPermissionsClickListener(final GetLocalInformation information, final String[] permissions) {
        this.information = information;
        this.permissions = permissions;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
        final String[] permissions = this.permissions;
        // The system answers through the activity's onRequestPermissionsResult with request code
        // 125, which lets that callback tell this request apart from others.
        ActivityCompat.requestPermissions(this.information, permissions, 125);
    }
}
