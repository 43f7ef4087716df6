/*
 * Searches every map and category for locations matching a query and feeds them into
 * AroundHereFragment's results. onPreExecute makes a fresh interrupt flag, clears the results and
 * shows the progress bar. doInBackground walks the maps, then each map's categories, then the
 * matching locations, and posts each built item through the fragment's handler so a
 * MapUiTaskRunnable adds it to the list. onPostExecute sorts and refreshes the adapter unless the
 * search was cancelled, and always hides the progress bar. cancel only sets the flag, which the
 * loops check at every level, so it must follow onPreExecute.
 */
package com.pelnobex.campusm.fragment.map;

import android.os.AsyncTask;
import android.view.View;

import com.pelnobex.campusm.localSearch.cmSearchManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

final class AroundHereSearchTask extends AsyncTask<String, Void, Void> {
  private cmSearchManager.InterruptHandler interruptHandler;
  final AroundHereFragment fragment;

  AroundHereSearchTask(AroundHereFragment fragment) {
    this.fragment = fragment;
  }

  public final void cancel() {
    interruptHandler.interrupted = true;
  }

  protected final Void doInBackground(String[] params) {
    AroundHereFragment fragment = this.fragment;
    Iterator maps = fragment.dataHelper.getMaps(fragment.app.profileId).iterator();

    searchLoop:
    while (maps.hasNext()) {
      HashMap map = (HashMap) maps.next();

      if (interruptHandler.interrupted) {
        break;
      }

      Iterator itr = fragment.app.dh.getCats((String) map.get("code"), fragment.app.profileId).iterator();

      while (itr.hasNext()) {
        HashMap cat = (HashMap) itr.next();
        if (interruptHandler.interrupted) {
          break searchLoop;
        }

        // params[0], the first argument given to execute, is the search text handed to getLocs.
        Iterator locs = fragment.dataHelper.getLocs((String) map.get("code"), (String) cat.get("code"), fragment.app.profileId, params[0], true).iterator();
        while (locs.hasNext()) {
          HashMap location = (HashMap) locs.next();
          if (interruptHandler.interrupted) {
            break searchLoop;
          }

          // Each item takes the category description as its subtitle, or "" when that is missing,
          // so the adapter hides that line; the distance is measured from the fragment's current
          // position.
          AroundHereItem itemData = new AroundHereItem();
          itemData.setTitle((String) location.get("desc"));
          if (cat.get("desc") != null) {
            itemData.setSubtitle((String) cat.get("desc"));
          } else {
            itemData.setSubtitle("");
          }

          itemData.setDistance(fragment.getDistanceFromHere(Float.parseFloat((String) location.get("latitude")), Float.parseFloat((String) location.get("longitude"))));
          itemData.setLink("campusm://uniloc?posCode=" + (String) location.get("posCode"));
          if (interruptHandler.interrupted) {
            break searchLoop;
          }

          // A location whose description equals the fragment's locationName is left out of the
          // results.
          if (!((String) location.get("desc")).equals(fragment.locationName)) {
            if (interruptHandler.interrupted) {
              break searchLoop;
            }

            fragment.handler.post(new MapUiTaskRunnable(0, this, itemData));
          }
        }
      }
    }

    return null;
  }

  protected final void onPostExecute(Void result) {
    super.onPostExecute(result);
    // A cancelled search leaves the list as posted so far, with no final sort or refresh.
    if (!interruptHandler.interrupted) {
      // The sort runs on the main thread, where the list is changed; the adapter also sorts again.
      if (fragment.results.size() > 0) {
        try {
          Collections.sort(fragment.results, new LocationComparator(this, 1));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      fragment.adapter.notifyDataSetInvalidated();
    }

    fragment.progressBar.setVisibility(View.GONE);
  }

  protected final void onPreExecute() {
    super.onPreExecute();
    interruptHandler = new cmSearchManager.InterruptHandler();
    fragment.results.clear();
    fragment.progressBar.setVisibility(View.VISIBLE);
  }
}
