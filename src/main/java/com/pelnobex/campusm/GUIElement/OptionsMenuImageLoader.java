/*
 * Runnable that performs one of two steps for an OptionsMenuDrawable, chosen by the action code.
 * Code 0 calls OptionsMenuDrawable.downloadBitmap. Any other code takes the bitmap from the shared
 * soft-reference cache under the URL and redraws the drawable if one is still held.
 */
package com.pelnobex.campusm.GUIElement;

import android.graphics.Bitmap;

import com.pelnobex.campusm.util.CodeHelpers;

import java.lang.ref.SoftReference;

final class OptionsMenuImageLoader implements Runnable {
    public final int action;
    final OptionsMenuDrawable drawable;

    public OptionsMenuImageLoader(OptionsMenuDrawable parent, int runAction) {
        this.action = runAction;
        this.drawable = parent;
    }

    @Override
    public final void run() {
        int intAction = action;
        OptionsMenuDrawable drawable = this.drawable;
        switch (intAction) {
            case 0:
                OptionsMenuDrawable.downloadBitmap(drawable);
                return;
            default:
                try {
                    // The cache is read while holding its own lock, the same object used as the
                    // monitor for every access made through this class.
                    synchronized (OptionsMenuDrawable.bitmapCache) {
                        drawable.bitmap = (Bitmap) ((SoftReference) OptionsMenuDrawable.bitmapCache.get(drawable.url)).get();
                    }
                    // A soft reference may already be cleared, in which case the bitmap is null
                    // and no redraw happens.
                    if (drawable.bitmap != null) {
                        drawable.invalidateSelf();
                    }
                    return;
                } catch (Exception e) {
                    CodeHelpers.logError(e, new StringBuilder(""), logTag);
                    return;
                }
        }
    }

    private static final String logTag = "OptionsMenuDrawable : ReturnLoad : ";
}
