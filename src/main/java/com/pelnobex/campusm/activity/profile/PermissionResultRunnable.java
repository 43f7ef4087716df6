/*
 * Delivers stored permission results to GetLocalInformation. The activity's permissionListener,
 * when set, gets the permission names and grant results first. Location updates are then
 * registered whether or not a listener existed and whatever was granted.
 */
package com.pelnobex.campusm.activity.profile;

final class PermissionResultRunnable implements Runnable
{
    final GetLocalInformation information;
    final String[] permissions;
    final int[] grantResults;
    
    PermissionResultRunnable(final GetLocalInformation information, final String[] permissions, final int[] grantResults) {
        this.information = information;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
    
    @Override
    public final void run() {
        if (this.information.permissionListener != null) {
            this.information.permissionListener.onRequestPermissionsResult(this.permissions, this.grantResults);
        }
        this.information.registerLocationUpdates();
    }
}
