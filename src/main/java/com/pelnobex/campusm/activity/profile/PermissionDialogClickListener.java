/*
 * Dialog button listener whose action code, fixed at construction, picks the response to a click
 * on a SelectProfileGroup dialog. Codes 0 and 2 dismiss the dialog and reschedule the alarm
 * permission check. Code 1 requests write-external-storage permission, code 3 opens the app
 * settings, and code 4 only dismisses. Any other code opens the exact-alarm settings screen for
 * this package. The which argument is never read, so an instance behaves the same whichever button
 * it is attached to.
 */
package com.pelnobex.campusm.activity.profile;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

final class PermissionDialogClickListener implements DialogInterface.OnClickListener {

    public final int actionCode;
    final SelectProfileGroup group;

    public PermissionDialogClickListener(SelectProfileGroup group, int actionCode)
    {
        this.actionCode = actionCode;
        this.group = group;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (actionCode)
        {
            case 3: {
                group.launchAppSettingsIntent();

                dialog.dismiss();
                break;
            }
            case 4: {
                dialog.dismiss();
                break;
            }
            case 2:
            {
                dialog.dismiss();
                group.scheduleAlarmPermissionCheck();
                break;

            }
            case 1: {
                dialog.dismiss();
                // Request code 125 is the value the activity's permission result callback receives
                // for this request.
                ActivityCompat.requestPermissions(group, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},125);
                break;
            }
            case 0: {

                dialog.dismiss();
                group.scheduleAlarmPermissionCheck();
                break;
            }
            default: {

                dialog.dismiss();

                // Open the exact alarm settings for this app
                Intent intent = new Intent ();
                intent.setAction ( Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM );
                intent.setData ( Uri.fromParts ( "package", group.getApplication().getPackageName(), null ) );

                group.startActivity ( intent );
                break;
            }
        }

    }
}
