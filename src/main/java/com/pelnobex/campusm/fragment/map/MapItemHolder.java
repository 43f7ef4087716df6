/*
 * Holds a map row's detail TextView; MapListAdapter stores it as the row's tag.
 */
package com.pelnobex.campusm.fragment.map;

import com.pelnobex.campusm.control.TextView;

final class MapItemHolder
{
  public TextView detailView;
}
