/*
 * Recomputes the holder's current fragment after every back stack change. It turns off the options
 * menu on each fragment, picks a visible fragment that is neither HomeWeb nor UnderMenu,
 * re-enables that fragment's menu and rebuilds the menu. If the holder marks the back press as
 * handled, it then re-resumes that fragment, and it always notifies the holder of the change.
 */
package com.pelnobex.campusm.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnobex.campusm.fragment.HomeWeb;
import com.pelnobex.campusm.fragment.UnderMenu;

//Listener for updates to the Fragment backstack.
//Used to refresh the options menu according
//to the currently visible Fragment.
final class BackStackChangeListener implements FragmentManager.OnBackStackChangedListener {
    private final FragmentHolder holder;

    BackStackChangeListener(FragmentHolder holder) {
        this.holder = holder;
    }

    public void onBackStackChanged() {
        FragmentHolder activity = this.holder;

        // Cleared first so it stays null when no fragment qualifies, which skips the menu and
        // resume steps below.
        activity.currentFragment = null;

        FragmentManager manager = activity.fragmentManager;

        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null) {
                fragment.setHasOptionsMenu(false);

                // When several fragments qualify, the last one in the list wins, because each
                // match overwrites the previous one.
                if (!(fragment instanceof HomeWeb) && !(fragment instanceof UnderMenu) && fragment.isVisible()) {
                    activity.currentFragment = fragment;
                }
            }
        }

        if (activity.currentFragment != null) {
            activity.currentFragment.setHasOptionsMenu(true);
        }

        activity.supportInvalidateOptionsMenu();

        boolean handledOnBack = activity.handledOnBack;
        if (handledOnBack && activity.currentFragment != null) {
            activity.currentFragment.onResume();
        }

        activity.onCurrentFragmentChanged();
    }
}
