package com.pelnobex.campusm.fragment.map;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * One-off layout callback that positions the campus map once the view has its size, then
 * unregisters itself.
 */
final class CampusMapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final CampusMapFragment fragment;

  CampusMapLayoutListener(CampusMapFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onGlobalLayout() {
    // With a popup open only the pan is adjusted so the popup stays in view;
    // otherwise the map is first fitted to the markers.
    if (fragment.popupView.getVisibility() == View.VISIBLE) {
      fragment.adjustPan(fragment.campusMapViewer.getImageMatrix());
      fragment.campusMapViewer.getViewTreeObserver().removeOnGlobalLayoutListener(fragment.layoutListener);
    } else {
      fragment.fitMapToMarkers();
      fragment.adjustPan(fragment.campusMapViewer.getImageMatrix());
      fragment.campusMapViewer.postInvalidate();
      fragment.campusMapViewer.getViewTreeObserver().removeOnGlobalLayoutListener(fragment.layoutListener);
    }
  }
}
