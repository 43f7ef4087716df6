package com.pelnobex.campusm.fragment;

import com.google.android.material.tabs.TabLayout;

/**
 * A web app's toolbar tab chosen in the action bar loads the tab's page.
 */
final class WebAppTabListener implements TabLayout.OnTabSelectedListener {
    final WebApp webApp;

    WebAppTabListener(WebApp webApp) {
        this.webApp = webApp;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Stored before onTabChange runs, so tabPosition already matches during the change.
        webApp.tabPosition = tab.getPosition();
        webApp.onTabChange(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Reselecting the current tab does not reload it.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
