package com.pelnobex.campusm.startup;

import com.pelnobex.campusm.keele.R;

final class ShowSplashTask implements Runnable {
    final LoginUserInput activity;

    ShowSplashTask(LoginUserInput loginUserInput) {
        this.activity = loginUserInput;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 is View.VISIBLE; the action bar is hidden so the splash covers the full screen.
        this.activity.findViewById(R.id.rlSplashContainer).setVisibility(0);
        this.activity.getSupportActionBar().hide();
    }
}
