/*
 * Loads the map drawable into a bitmap for a TouchMap without blocking the UI thread. onPreExecute
 * runs first on the UI thread: it reads the display size into width and height and sets the map's
 * viewBounds to the full screen. doInBackground then uses those fields to decode the bitmap.
 * onPostExecute calls TouchMap.initMap once the bitmap is set.
 */
package com.pelnobex.campusm.fragment;

import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;

import com.pelnobex.campusm.keele.R;

final class BitmapLoadTask extends AsyncTask
{
    /**
     * Stays zero until onPreExecute stores the display height.
     */
    int height;
    final TouchMap touchMap;
    int width;
    
    BitmapLoadTask(final TouchMap touchMap) {
        super();
        this.width = 0;
        this.height = 0;
        this.touchMap = touchMap;
    }
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        // Decode the map sampled down to the larger screen dimension
        this.touchMap.bitmap = TouchMap.decodeSampledBitmapFromResource(this.touchMap.getResources(), R.drawable.legit_map, Math.max(this.width, this.height), Math.max(this.width, this.height));
        // On a 1080x1920 display both requested dimensions are 1920. The null result is only
        // passed to onPostExecute.
        return null;
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        super.onPostExecute(result);
        TouchMap.initMap(this.touchMap);
    }
    
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        final Display defaultDisplay = this.touchMap.getActivity().getWindowManager().getDefaultDisplay();
        final Point point = new Point();
        defaultDisplay.getSize(point);
        this.width = point.x;
        this.height = point.y;
        this.touchMap.viewBounds.set(0.0f, 0.0f, (float)this.width, (float)this.height);
    }
}
