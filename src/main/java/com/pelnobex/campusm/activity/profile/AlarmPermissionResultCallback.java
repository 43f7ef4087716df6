/*
 * Reacts to a finished activity result: only a RESULT_CANCELED outcome makes the
 * SelectProfileGroup schedule its alarm permission check again, and any other result code is
 * ignored.
 */
package com.pelnobex.campusm.activity.profile;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

final class AlarmPermissionResultCallback implements ActivityResultCallback {
    final SelectProfileGroup group;
    AlarmPermissionResultCallback(SelectProfileGroup group){ this.group = group; }
    @Override
    public final void onActivityResult(Object result)
    {
        if(((ActivityResult)result).getResultCode() == Activity.RESULT_CANCELED){
            group.scheduleAlarmPermissionCheck();
        }
    }
}
