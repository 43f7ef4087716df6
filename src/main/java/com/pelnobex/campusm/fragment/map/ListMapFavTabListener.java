/*
 * Keeps ListMapFavFragment's pager in step with its tabs. Selecting a tab scrolls the pager to the
 * same index with animation and stores that index as selectedTab; other tab events are ignored.
 */
package com.pelnobex.campusm.fragment.map;

import com.google.android.material.tabs.TabLayout;

final class ListMapFavTabListener implements TabLayout.OnTabSelectedListener {
  final ListMapFavFragment fragment;

  ListMapFavTabListener(ListMapFavFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onTabReselected(TabLayout.Tab tab) {}

  @Override
  public final void onTabSelected(TabLayout.Tab tab) {
    fragment.viewPager.setCurrentItem(tab.getPosition(), true);
    fragment.selectedTab = tab.getPosition();
  }

  @Override
  public final void onTabUnselected(TabLayout.Tab tab) {}
}
