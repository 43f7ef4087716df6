/*
 * Hides the AvailableProfile action bar, then makes its rlSplashContainer layout visible; it
 * changes views, so it runs on the UI thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelnobex.campusm.keele.R;

final class ShowSplashRunnable2 implements Runnable
{
    final AvailableProfile activity;
    
    ShowSplashRunnable2(final AvailableProfile activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.getSupportActionBar().hide();
        ((RelativeLayout)this.activity.findViewById(R.id.rlSplashContainer)).setVisibility(View.VISIBLE);
    }
}
