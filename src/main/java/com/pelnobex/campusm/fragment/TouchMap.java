package com.pelnobex.campusm.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * The campus map image, dragged and pinch-zoomed with the finger (TouchMapTouchListener) and kept
 * inside the screen. The image is decoded off the UI thread by BitmapLoadTask.
 */
public class TouchMap extends Fragment {

    final Matrix matrix = new Matrix();
    final Matrix savedMatrix = new Matrix();
    final PointF startPoint = new PointF();
    final PointF pivot = new PointF();
    final RectF viewBounds = new RectF();
    /** 0 none, 1 drag, 2 zoom. */
    int touchMode = 0;
    /** Finger spacing when the zoom started. */
    float scale = 1f;
    float scaledWidth;
    float scaledHeight;
    Bitmap bitmap;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getActivity());
        // MATRIX scale type makes the image follow the matrix the touch listener changes, not a
        // fixed fit.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(new TouchMapTouchListener(this));
        // The bitmap arrives later, so initMap returns early until both the bitmap and the view
        // exist.
        new BitmapLoadTask(this).execute();
        return imageView;
    }

    /**
     * Decodes the drawable sampled down by powers of two to no less than the requested size.
     */
    static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image size first, so the full image is not decoded just to pick the
        // sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // Doubles while the next halving still meets both sizes. For example, 4000x3000 asked for
        // 1000x700: 2 fits (2000x1500), 4 fits (1000x750), 8 fails (500 < 1000), so the sample
        // size is 4.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Shows the decoded map fitted to the view and centred.
     */
    static void initMap(TouchMap map) {
        if (map.bitmap == null || map.imageView == null) {
            return;
        }
        map.imageView.setImageBitmap(map.bitmap);
        // Scale that shows the whole map. For example, 2000x1000 in a 1000x800 view gives min(0.5,
        // 0.8) = 0.5, filling the width. Empty view bounds give a scale of 0.
        float fit = Math.min(map.viewBounds.width() / map.bitmap.getWidth(), map.viewBounds.height() / map.bitmap.getHeight());
        map.matrix.setScale(fit, fit);
        constrainBounds(map);
        map.imageView.setImageMatrix(map.matrix);
    }

    /**
     * Distance between the first two pointers; the event must hold at least two.
     */
    static float spacing(TouchMap map, MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    static void midPoint(TouchMap map, PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Records the scaled size of the map and keeps it inside the view.
     */
    static void constrainBounds(TouchMap map) {
        float[] values = new float[9];
        map.matrix.getValues(values);
        map.scaledWidth = map.bitmap.getWidth() * values[Matrix.MSCALE_X];
        map.scaledHeight = map.bitmap.getHeight() * values[Matrix.MSCALE_Y];
        // The int casts drop the fractions of the scaled size.
        constrainTranslation(map, values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], (int) map.scaledWidth, (int) map.scaledHeight);
    }

    /**
     * Moves the map at (x, y) with the given scaled size back inside the view: a map smaller than
     * the view is centred, a larger one may not leave a gap at an edge.
     */
    static void constrainTranslation(TouchMap map, float x, float y, int width, int height) {
        // A wider map keeps its edges at or beyond the view's. For example, in a 1000 view a 1500
        // map at x = 100 moves by -100, and at x = -700 by 200. A 600 map at x = 50 moves by 150,
        // to x = 200.
        float dx = width <= map.viewBounds.width() ? (map.viewBounds.width() - width) / 2 - x
                : Math.min(0, Math.max(map.viewBounds.width() - width, x)) - x;
        float dy = height <= map.viewBounds.height() ? (map.viewBounds.height() - height) / 2 - y
                : Math.min(0, Math.max(map.viewBounds.height() - height, y)) - y;
        map.matrix.postTranslate(dx, dy);
    }
}
