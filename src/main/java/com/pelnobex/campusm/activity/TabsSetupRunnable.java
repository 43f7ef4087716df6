/*
 * Fills the holder's tab layout with one tab per title, using each title as the tab's text and its
 * accessibility description. Tabs are inserted in array order, and the tab whose position equals
 * selectedIndex is selected. A null array adds nothing, and an index outside the array leaves
 * every tab unselected by this loop.
 */
package com.pelnobex.campusm.activity;

import com.google.android.material.tabs.TabLayout;

//Adds a tab for each title and selects the tab at the given index.
final class TabsSetupRunnable implements Runnable {
    private final String[] titles;
    private final int selectedIndex;
    private final FragmentHolder holder;

    TabsSetupRunnable(FragmentHolder activity, String[] titles, int selectedIndex) {
        this.holder = activity;
        this.titles = titles;
        this.selectedIndex = selectedIndex;
    }

    public final void run() {
        if (this.titles != null) {
            for (int i = 0; i < this.titles.length; i++) {
                TabLayout.Tab tab = this.holder.tabLayout.newTab();
                tab.setText(this.titles[i]);
                tab.setContentDescription(this.titles[i]);
                this.holder.tabLayout.addTab(tab, i, this.selectedIndex == i);
            }
        }
    }
}
