package com.pelnobex.campusm.startup;

import android.view.View;

import com.pelnobex.campusm.keele.R;

final class ShowSplashTask implements Runnable {
    final LoginUserInput activity;

    ShowSplashTask(LoginUserInput loginUserInput) {
        this.activity = loginUserInput;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The action bar is hidden so the splash covers the full screen.
        this.activity.findViewById(R.id.rlSplashContainer).setVisibility(View.VISIBLE);
        this.activity.getSupportActionBar().hide();
    }
}
