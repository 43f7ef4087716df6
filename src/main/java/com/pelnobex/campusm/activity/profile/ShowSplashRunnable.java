/*
 * Runnable that hides the SelectProfileGroup action bar and makes its splash container visible. It
 * changes views, so it must run on the UI thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelnobex.campusm.keele.R;

final class ShowSplashRunnable implements Runnable {

    final SelectProfileGroup group;

    ShowSplashRunnable (SelectProfileGroup group){ this.group = group; }

    @Override
    public final void run()
    {
        group.getSupportActionBar().hide();
        ( ( RelativeLayout )group.findViewById( R.id.rlSplashContainer ) ).setVisibility(View.VISIBLE);
    }
}
