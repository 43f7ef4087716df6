/*
 * Reacts to page changes in ListMapFavFragment's pager. Each selection records a page hit named by
 * the tab title through addHitToInsight and marks the same tab index in the holding activity. When
 * the page is a map catalog list, it also refreshes that page.
 */
package com.pelnobex.campusm.fragment.map;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

final class ListMapFavPageChangeListener implements ViewPager.OnPageChangeListener {
  final ListMapFavFragment fragment;

  ListMapFavPageChangeListener(ListMapFavFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onPageScrollStateChanged(int state) {}

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

  @Override
  public final void onPageSelected(int position) {
    String fhit = cmApp.INSIGHT_HIT_PAGE;
    Dbg.d("ListMapFavFragment:onPageSelected",
            "Sending a hit to insight with this hit type:"+fhit+"and desc: "+fragment.tabTitles[position]);
    fragment.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, fragment.tabTitles[position]);
    ((FragmentHolder) fragment.getActivity()).setSelectedTabIndex(position);

    // Only positions below maps.size() hold CatalogListFragment pages. The fragments table has
    // entries only for pages the pager adapter has instantiated, so a page not yet built is
    // skipped.
    if ((position < fragment.maps.size())
            && (fragment.pagerAdapter != null) && ((Fragment) fragment.pagerAdapter.fragment.fragments.get(position) != null)) {
      ((CatalogListFragment) (Fragment) fragment.pagerAdapter.fragment.fragments.get(position)).onUpdateView();
    }
  }
}
