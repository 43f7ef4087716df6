/*
 * Delivers a permission request result to the holder's registered listener, if there is one,
 * passing the permission and grant arrays through unchanged. It then calls finishPermissionRequest
 * on the holder whether or not a listener was registered, so that step runs after every delivered
 * result.
 */
package com.pelnobex.campusm.activity;

//Runnable to pass a permission request result on to the
//registered listener of the FragmentHolder.
final class PermissionResultRunnable implements Runnable {
    private final String[] permissions;
    private final int[] grantResults;
    private final FragmentHolder holder;

    PermissionResultRunnable(FragmentHolder activity, String[] permissions, int[] grantResults) {
        this.holder = activity;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public final void run() {
        FragmentHolder activity = this.holder;

        if (activity.permissionResultListener != null) {
            activity.permissionResultListener.onRequestPermissionsResult(permissions, grantResults);
        }

        activity.finishPermissionRequest();
    }
}
