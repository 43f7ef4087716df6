/*
 * Restarts the app flow from SelectProfileGroup: it clears the UniversalAppMinionsManager state
 * held for this activity, finishes the activity and launches the Main screen.
 */
package com.pelnobex.campusm.activity.profile;

import android.content.Intent;
import android.view.View;

import com.pelnobex.campusm.startup.Main;
import com.pelnobex.campusm.universalApp.UniversalAppMinionsManager;

final class RestartMainOnClickListener implements View.OnClickListener
{
    final SelectProfileGroup group;
    
    RestartMainOnClickListener(final SelectProfileGroup group) {
        this.group = group;
    }
    
    @Override
    public final void onClick(final View view) {
        //Go back to main and start again
        UniversalAppMinionsManager.INSTANCE.clear(this.group);
        final Intent intent = new Intent(this.group, Main.class);
        // finish() only schedules the activity's end, so calling startActivity on it right after
        // still launches Main.
        this.group.finish();
        this.group.startActivity(intent);
    }
}
