/*
 * Makes the CMAUTH setup screen's rlSplashContainer layout visible and hides its action bar; as
 * view work, it must be posted to the UI thread.
 */
package com.pelnobex.campusm.activity.profile;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelnobex.campusm.keele.R;

final class ShowSplashContainerRunnable implements Runnable
{
    final SetupCredentialsCMAUTHViewController controller;
    
    ShowSplashContainerRunnable(final SetupCredentialsCMAUTHViewController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void run() {
        ((RelativeLayout)this.controller.findViewById(R.id.rlSplashContainer)).setVisibility(View.VISIBLE);
        this.controller.getSupportActionBar().hide();
    }
}
