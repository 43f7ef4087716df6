/*
 * Hides the action bar of GetLocalInformation and makes its rlSplashContainer layout visible; it
 * changes views, so it must be posted to the UI thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelnobex.campusm.keele.R;

final class HideSplashActionBarRunnable implements Runnable
{
    final GetLocalInformation information;
    
    HideSplashActionBarRunnable(final GetLocalInformation information) {
        this.information = information;
    }
    
    @Override
    public final void run() {
        this.information.getSupportActionBar().hide();
        ((RelativeLayout)this.information.findViewById(R.id.rlSplashContainer)).setVisibility(View.VISIBLE);
    }
}
