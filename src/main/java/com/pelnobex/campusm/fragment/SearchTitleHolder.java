/*
 * Caches the title TextView of a search suggestion row, stored as that row's tag.
 */
package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.control.TextView;

final class SearchTitleHolder {
  public TextView textView;

  SearchTitleHolder() {
  }
}
