package com.pelnobex.campusm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

//Simple listener to dismiss the AlertDialog, then
//either request the appropriate permission(s), or
//jump to the app settings page, as appropriate.
final class SettingsPermissionClickListener implements DialogInterface.OnClickListener {
    private final FragmentHolder holder;
    private final boolean showRationale;
    private final String[] permissions;

    SettingsPermissionClickListener(FragmentHolder activity, boolean rationale, String[] permissions) {
        this.holder = activity;
        this.showRationale = rationale;
        this.permissions = permissions;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent;
        FragmentHolder activity;

        // When the rationale can still be shown the system prompt is asked again; otherwise only
        // the settings page can grant it.
        if (this.showRationale) {
            //Request the permissions again.
            ActivityCompat.requestPermissions(this.holder, this.permissions, 125);
        } else {
            //Send the user to the app settings page to grant the permissions there.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            activity = this.holder;
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            // Settings is opened only if some activity resolves the intent, which avoids
            // ActivityNotFoundException.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }
}
