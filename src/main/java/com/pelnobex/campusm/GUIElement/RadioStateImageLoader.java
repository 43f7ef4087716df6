/*
 * Runnable for a RadioStateDrawableWV. Action 0 starts OptionsMenu-style downloading through
 * RadioStateDrawableWV.downloadBitmap; any other code fetches the bitmap by URL from the shared
 * soft-reference cache and, if it is still there, shades and redraws it.
 */
package com.pelnobex.campusm.GUIElement;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

final class RadioStateImageLoader implements Runnable {
    public final int action;
    final RadioStateDrawableWV drawable;

    public RadioStateImageLoader(RadioStateDrawableWV parent, int runAction) {
        this.action = runAction;
        this.drawable = parent;
    }

    @Override
    public final void run() {
        int intAction = action;
        RadioStateDrawableWV drawable = this.drawable;
        switch (intAction) {
            case 0:
                RadioStateDrawableWV.downloadBitmap(drawable);
                return;
            default:
                // The cache lookup runs under the cache's monitor; unlike the options menu loader,
                // an exception here is not caught.
                synchronized (RadioStateDrawableWV.bitmapCache) {
                    drawable.bitmap = (Bitmap) ((SoftReference) RadioStateDrawableWV.bitmapCache.get(drawable.url)).get();
                }
                if (drawable.bitmap != null) {
                    // Shading is applied before invalidateSelf so the redraw already shows the
                    // shaded state.
                    drawable.setShade();
                    drawable.invalidateSelf();
                    return;
                }
                return;
        }
    }
}
