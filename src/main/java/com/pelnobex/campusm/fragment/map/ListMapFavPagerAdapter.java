/*
 * Supplies the pages of ListMapFavFragment: one CatalogListFragment per map catalog, then a
 * favourites page, then an around-here page, so there are two more pages than maps.
 * instantiateItem records each page the pager builds in the fragment's fragments table, and
 * destroyItem drops it, which lets the page-change listener reach the live page at a position.
 * With 3 maps, pages 0 to 2 are catalogs, page 3 is favourites and page 4 is around here.
 */
package com.pelnobex.campusm.fragment.map;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ListMapFavPagerAdapter extends FragmentPagerAdapter {
  final ListMapFavFragment fragment;

  public ListMapFavPagerAdapter(ListMapFavFragment fragment, FragmentManager fm) {
    super(fm);
    this.fragment = fragment;
  }

  public final void destroyItem(ViewGroup container, int position, Object object) {
    fragment.fragments.remove(position);
    super.destroyItem(container, position, object);
  }

  public final int getCount() {
    return fragment.maps.size() + 2;
  }

  public final Fragment getItem(int index) {
    Fragment f;
    if (index < fragment.maps.size()) {
      Bundle data = new Bundle();
      data.putString("code", ((MapCatalogRef)fragment.maps.get(index)).getCode());
      data.putBoolean("showOnMapAvailable", true);
      f = new CatalogListFragment();
      f.setArguments(data);
    } else if (index == fragment.maps.size()) {
      f = new FavListFragment();
    } else {
      Bundle data = new Bundle();
      // Coordinates are passed only when a current location is known; otherwise the around-here
      // page gets no latitude or longitude arguments.
      if (cmApp.currentLocation != null) {
        data.putFloat("latitude", (float) cmApp.currentLocation.getLatitude());
        data.putFloat("longitude", (float)cmApp.currentLocation.getLongitude());
      }

      data.putBoolean("instance", false);
      data.putBoolean("_setTitle", false);
      f = new AroundHereFragment();
      f.setArguments(data);
    }

    return f;
  }

  public final CharSequence getPageTitle(int position) {
    // Every map page gets the same generic map label, not the catalog's own description.
    String remapLabel = DataHelper.getDatabaseString(fragment.getString(R.string.lp_map));
    // The favourites and around-me pages get their own labels; the map pages are titled as maps.
    if (position == fragment.maps.size()) {
      remapLabel = DataHelper.getDatabaseString(fragment.getString(R.string.lp_favorites));
    } else if (position == fragment.maps.size() + 1) {
      remapLabel = DataHelper.getDatabaseString(fragment.getString(R.string.lp_around_me));
    }

    return remapLabel;
  }

  public final Object instantiateItem(ViewGroup container, int position) {
    Fragment fragment = (Fragment)super.instantiateItem(container, position);
    this.fragment.fragments.put(position, fragment);
    return fragment;
  }
}
