/*
 * View holder that keeps a list row's detail TextView.
 */
package com.pelnobex.campusm.fragment.map;

import com.pelnobex.campusm.control.TextView;

final class DetailItemHolder
{
  public TextView detailView;
}
