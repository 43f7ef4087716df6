/*
 * Carries one piece of map work to run later, such as through the Handler AroundHereSearchTask
 * posts to. kind chooses the case, target is the object acted on and payload is the data. Each
 * case casts both to the types it expects, so a mismatched kind throws ClassCastException.
 */
package com.pelnobex.campusm.fragment.map;

import android.location.Location;
import android.view.View;

import com.pelnobex.campusm.Dbg;

import java.util.HashMap;

final class MapUiTaskRunnable implements Runnable {
  public final int kind;
  final Object target;
  final Object payload;

  public MapUiTaskRunnable(int kind, Object target, Object payload) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  @Override
  public final void run() {
    int kind = this.kind;
    Object payload = this.payload;
    Object target = this.target;
    switch (kind) {
      // AroundHereSearchTask posts kind 0 once per found item, so results is changed on the
      // handler's thread rather than in doInBackground.
      case 0: {
        ((AroundHereSearchTask) target).fragment.results.add((AroundHereItem) payload);
        return;
      }
      case 1: {
        CampusMapFragment fragment = (CampusMapFragment) target;
        fragment.realignPopView((View) payload);
        // The popup is positioned before it is made visible so it never shows
        // in its old place.
        fragment.popupView.setVisibility(View.VISIBLE);
        return;
      }
      case 2: {
        CampusMapFragment fragment = (CampusMapFragment) target;
        // Without a loaded map bitmap there is no width or height to place against, so the user
        // marker is skipped.
        if (fragment.mapBitmap != null) {
          // getValues fills all nine entries of the 3×3 image matrix.
          float[] matrixValues = new float[9];
          fragment.campusMapViewer.getImageMatrix().getValues(matrixValues);
          fragment.placeUserMarker(matrixValues, fragment.mapBitmap.getWidth(), fragment.mapBitmap.getHeight(), (Location) payload);
        }
        return;
      }
      case 3: {
        Dbg.v("ADL", "Download Pin");
        CampusMapFragment fragment = (CampusMapFragment) target;
        fragment.imageLoader.downloadPinImageFromCampusmMapFragment((String) payload, fragment);
        return;
      }
      case 5: {
        ((PcAvailableService) target).listener.onSuccessfullUpdate((HashMap) payload);
        return;
      }
      case 7: {
        CampusMapFragment fragment = (CampusMapFragment) target;
        boolean cached = CampusMapFragment.cacheMapImage(fragment.app, (String) payload);
        // The downloading flag is cleared even when caching fails. The map is rebuilt only if the
        // image was cached and the fragment is still attached to an activity.
        fragment.downloadingMap = false;
        if (cached && fragment.getActivity() != null) {
          fragment.resetupMapOnMainThread();
        }
        return;
      }
      case 8: {
        PositionDetailFragment fragment = (PositionDetailFragment) target;
        boolean cached = CampusMapFragment.cacheMapImage(fragment.app, (String) payload);
        fragment.downloadingMap = false;
        if (cached && fragment.getActivity() != null) {
          fragment.setupMapSection();
        }
        return;
      }
      // Any kind not listed, including 4 and 6, is treated as a PositionDetailFragment pin download.
      default: {
        PositionDetailFragment fragment = (PositionDetailFragment) target;
        fragment.imageLoader.downloadPinImage((String) payload, fragment);
        return;
      }
    }
  }
}
