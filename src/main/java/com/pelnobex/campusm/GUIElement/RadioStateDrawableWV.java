package com.pelnobex.campusm.GUIElement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * The checked or unchecked image of a WebApp tab-bar button (TabBarButtonWV): an alpha mask drawn
 * in a light colour when checked and a grey one when not. It starts with a local drawable and,
 * when url is a web address, switches to the image found there, as OptionsMenuDrawable does.
 */
public class RadioStateDrawableWV extends Drawable {
    public static int screen_width;
    /**
     * Process-wide cache from URL to SoftReference of the decoded mask.
     */
    static HashMap bitmapCache = new HashMap();

    public int width;
    Bitmap bitmap;
    String url;
    private final boolean checked;
    private final Paint painter = new Paint();

    public RadioStateDrawableWV(Context context, int resId, String url, boolean checked, int index) {
        this.url = url;
        this.checked = checked;
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId == 0 ? R.drawable.ic_launcher : resId);
        bitmap = b == null ? null : b.extractAlpha();
        setShade();
        if (url != null && url.startsWith("http")) {
            Bitmap cached = null;
            synchronized (bitmapCache) {
                if (bitmapCache.containsKey(url)) cached = (Bitmap) ((SoftReference) bitmapCache.get(url)).get();
            }
            if (cached != null) {
                bitmap = cached;
            } else {
                new Thread(new RadioStateImageLoader(this, 0)).start();
            }
        }
    }

    public RadioStateDrawableWV(Context context, String fallbackImage, String url, boolean checked, int index) {
        this(context, context.getResources().getIdentifier(fallbackImage, "drawable", context.getPackageName()), url, checked, index);
    }

    void setShade() {
        painter.setColor(checked ? 0xFFFFFFFF : 0xFF999999);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, 2, painter);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Runs off the UI thread; when the image is fetched it is cached and the drawable updated on
     * the main thread.
     */
    static void downloadBitmap(RadioStateDrawableWV drawable) {
        Bitmap bmp = null;
        try {
            InputStream is = HttpClientGenerator.openConnectionCheckRedirects(HttpClientGenerator.getHttpURLConnection(drawable.url, "GET"));
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            Dbg.e("RadioStateDrawableWV: downloadBitmap", e.toString());
        }
        if (bmp != null) {
            synchronized (bitmapCache) {
                bitmapCache.put(drawable.url, new SoftReference<Bitmap>(bmp.extractAlpha()));
            }
            new Handler(Looper.getMainLooper()).post(new RadioStateImageLoader(drawable, 1));
        }
    }
}
