/*
 * Starts a Recents profile switch for one recent menu item using the app's current first name,
 * surname, email and password. autoLogin is always true since the only constructor sets it, and
 * the values are read when run executes, not when the runnable is built.
 */
package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.recent.RecentMenuItem;

final class RecentsLoginRunnable implements Runnable {
    final boolean autoLogin;
    final RecentMenuItem item;
    final Recents recents;

    RecentsLoginRunnable(Recents recents2, RecentMenuItem recentMenuItem) {
        this.recents = recents2;
        this.autoLogin = true;
        this.item = recentMenuItem;
    }

    @Override
    public final void run() {
        Recents recents2 = this.recents;
        String str = recents2.app.firstName;
        Recents recents3 = this.recents;
        String str2 = recents3.app.surname;
        String str3 = recents3.app.email;
        String str4 = recents3.app.password;
        Recents.setupAndStart(recents2, str, str2, str3, str4, this.autoLogin, this.item);
    }
}
