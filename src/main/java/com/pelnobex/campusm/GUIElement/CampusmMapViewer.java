/*
 * An image view that draws a map bitmap through its own Matrix, which onMeasure lays out and
 * panToCurrentLocation moves. Touch and pinch input go to MapTouchListener and MapScaleListener,
 * which both get this view and can use its getters and setters for matrix, scale and size.
 * onMeasure scales to saveScale, centres the unscaled bitmap size in the view, derives the pan
 * limits and, when a start centre point is set, moves to it within those limits. Each matrix
 * change is pushed to the view with setImageMatrix.
 */
package com.pelnobex.campusm.GUIElement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.fragment.map.ICampusMapClickListener;

public class CampusmMapViewer extends AppCompatImageView
{

    float[] matrixValues;
    ScaleGestureDetector scaleDetector;
    Matrix matrix = new Matrix();
    int touchMode = 0;
    PointF lastPoint = new PointF();
    PointF startPoint = new PointF();
    float minScale = 1.f;
    float maxZoom = 3.f;
    /**
     * init sets saveScale to maxZoom, so the map starts at 3x.
     */
    float saveScale = 1.f;

    /**
     * Half the space left around the unscaled bitmap on each axis; the value is negative when the
     * bitmap is larger than the view.
     */
    float offsetY;
    float offsetX;
    /**
     * The farthest the map may move left or up from its origin, recomputed in each onMeasure.
     */
    float maxPanX, maxPanY;
    private Point startCenterPoint = null;

    float bitmapWidth, bitmapHeight;
    float imageOrigWidth, imageOrigHeight;
    float viewWidth, viewHeight;

    ICampusMapClickListener mapClickInterface = null;

    public static final float MAX_ZOOM_LEVEL = 3.f;
    public static final float MIN_ZOOM_LEVEL = 1.f;

    public CampusmMapViewer(Context context)
    {
        super(context);
        init(context);
    }

    public CampusmMapViewer(Context context, AttributeSet attr)
    {
        super(context, attr);
        init(context);
    }

    private void init(Context context)
    {
        super.setClickable(true);
        // Starts zoomed in at maxZoom rather than at minScale.
        saveScale = maxZoom;
        scaleDetector = new ScaleGestureDetector(context, new MapScaleListener(this));
        // setScale in onMeasure replaces this translation.
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // With MATRIX the view draws the bitmap through setImageMatrix instead of fitting it
        // itself.
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(new MapTouchListener(this));
    }

    public float getImageOrigHeight()
    {
        return imageOrigHeight;
    }

    public float getImageOrigWidth()
    {
        return imageOrigWidth;
    }

    public ICampusMapClickListener getMapClickInterface()
    {
        return mapClickInterface;
    }

    /**
     * Maps a rectangle in bitmap coordinates to view coordinates through the current matrix,
     * rounding each edge.
     */
    public Rect getMappingRect(Rect r)
    {
        RectF f = new RectF(r);
        matrix.mapRect(f);
        return new Rect(Math.round(f.left), Math.round(f.top), Math.round(f.right), Math.round(f.bottom));
    }

    /**
     * Returns the map matrix in place of the view's own transform.
     */
    @Override
    public Matrix getMatrix()
    {
        return matrix;
    }

    public float getMinScale()
    {
        return minScale;
    }

    public float getSaveScale()
    {
        return saveScale;
    }

    public Point getStartCenterPoint()
    {
        return startCenterPoint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // setScale resets the matrix, so each measure drops any earlier pan.
        matrix.setScale(saveScale, saveScale);
        setImageMatrix(matrix);

        // Example: a 1000x800 view and a 600x400 bitmap give offsets of 200 and 200 and an
        // original image size of 600x400. At saveScale 3, maxPanX = 3000 - 1000 - 1200 = 800 and
        // maxPanY = 2400 - 800 - 1200 = 400.
        float scale = 1.f;
        float scaledBitmapWidth = scale * bitmapWidth;
        float scaledBitmapHeight = scale * bitmapHeight;
        float redundantYSpace = ((viewHeight - scaledBitmapHeight));
        float redundantXSpace = ((viewWidth - scaledBitmapWidth));

        offsetY = redundantYSpace / (float) 2;
        offsetX = redundantXSpace / (float) 2;
        // Posted after the scale, so the offset is in view pixels and is not scaled.
        matrix.postTranslate(offsetX, offsetY);

        imageOrigWidth = (viewWidth - (2 * offsetX));
        imageOrigHeight = (viewHeight - (2 * offsetY));
        maxPanX = (viewWidth * saveScale) - (viewWidth) - (2 * offsetX * saveScale);
        maxPanY = (viewHeight * saveScale) - (viewHeight) - (2 * offsetY * saveScale);

        setImageMatrix(matrix);

        if (startCenterPoint != null)
        {
            // reposition map on point
            float newX = -((startCenterPoint.x * saveScale) - ((bitmapWidth * saveScale) / 2));
            // Example: a start x of 500 on a 600-wide bitmap at scale 3 gives newX = -(1500 - 900)
            // = -600.
            float newY = -((startCenterPoint.y * saveScale) - ((bitmapHeight * saveScale) / 2));

            // keep the translation inside the allowed pan range
            matrixValues = new float[9];
            // tx and ty are the offsets just applied.
            matrix.getValues(matrixValues);
            float tx = matrixValues[Matrix.MTRANS_X];
            float ty = matrixValues[Matrix.MTRANS_Y];

            float fixTransX = Math.round(imageOrigWidth * saveScale);
            float fixTransY = Math.round(imageOrigHeight * saveScale);

            // On an axis where the scaled image is narrower than the view, no move is applied.
            // Otherwise tx + newX is kept within -maxPanX..0; for example, 200 + -600 = -400 lies
            // inside -800..0, so newX stays unchanged.
            if (fixTransX < viewWidth)
            {
                newX = 0;
                if (fixTransY < viewHeight)
                {
                    newY = 0;
                }
                else if (ty + newY > 0)
                {
                    newY = -ty;
                }
                else if (ty + newY < -maxPanY)
                {
                    newY = -(ty + maxPanY);
                }

            }
            else if (fixTransY < viewHeight)
            {
                newY = 0;
                if (tx + newX > 0)
                {
                    newX = -tx;
                }
                else if (tx + newX < -maxPanX)
                {
                    newX = -(tx + maxPanX);
                }
            }
            else
            {
                if (tx + newX > 0)
                {
                    newX = -tx;
                }
                else if (tx + newX < -maxPanX)
                {
                    newX = -(tx + maxPanX);
                }

                if (ty + newY > 0)
                {
                    newY = -ty;
                }
                else if (ty + newY < -maxPanY)
                {
                    newY = -(ty + maxPanY);
                }
            }
            matrix.postTranslate(newX, newY);

            setImageMatrix(matrix);
        }
    }

    /**
     * Moves the map so the point (_horz, _vert) of the bitmap at the saved scale is centered in
     * the view. Near an edge, the map's edge is held flush with the view instead.
     */
    public void panToCurrentLocation(int _horz, int _vert, int screenOffsetX, int screenOffsetY)
    {

        // The screen offsets only shift the left/top tests below, not the final position.
        int anchorX = screenOffsetX;
        int anchorY = screenOffsetY;
        float size[] = new float[9];
        matrix.getValues(size);

        Dbg.d("MAP", "saveScale: " + saveScale);

        float currentScaleX = size[Matrix.MSCALE_X];
        float currentScaleY = size[Matrix.MSCALE_Y];
        Dbg.d("MAP", "currentScaleX: " + currentScaleX + ", currentScaleY: " + currentScaleY);

        // Current translation of the map
        float currentTranslateX = size[Matrix.MTRANS_X];
        float currentTranslateY = size[Matrix.MTRANS_Y];
        Dbg.d("MAP", "currentTranslateX: " + currentTranslateX + ", currentTranslateY: " + currentTranslateY);

        // Scaled size of the map
        float heightOfMap = (getImageOrigHeight() * currentScaleY);
        float widthOfMap = (getImageOrigWidth() * currentScaleX);

        // Takes the point as a fraction of the bitmap size at the saved scale, as the caller
        // measures it, and converts it to a position on the scaled map.
        float theirX = (_horz * 1.0f) / (bitmapWidth * saveScale);
        float theirY = (_vert * 1.0f) / (bitmapHeight * saveScale);

        // Example: _horz 900 on a 600-wide bitmap at saveScale 3 gives a fraction of 0.5. With an
        // original width of 600 at matrix scale 3, theirHorzPos is then 900.
        float theirHorzPos = (theirX * 1.0f) * widthOfMap * 1.0f;
        float theirVertPos = (theirY * 1.0f) * heightOfMap * 1.0f;

        float xOfWindow = 0.5f;
        float yOfWindow = 0.5f;

        float newX;
        float newY;

        // getWidth() / 2 is integer division. With width 1000 and anchor 0, a point at 900 is past
        // 500 and takes the else branch.
        if (anchorX + theirHorzPos <= getWidth() / 2)
        {
            // Point lies within the left half: move the map back to the left edge
            newX = 1.0f - currentTranslateX;
        }
        else
        {
            // Continuing the example, 500 + 900 = 1400 does not exceed 1800, so the point is
            // centred and ends at x = 900 - 900 + 500 = 500.
            if (getWidth() / 2 + theirHorzPos > widthOfMap)
            {
                // Point is too close to the right edge: align the map's right edge with the view
                theirHorzPos = widthOfMap - getWidth();
                newX = -theirHorzPos - currentTranslateX;
            }
            else
            {
                // Center the view on the point
                newX = (-theirHorzPos + (getWidth() * xOfWindow)) + -currentTranslateX;
            }
        }

        if (anchorY + theirVertPos <= getHeight() / 2)
        {
            // Point lies within the top half: move the map back to the top edge
            newY = 1.f - currentTranslateY;
        }
        else
        {
            if (getHeight() / 2 + theirVertPos > heightOfMap)
            {
                // Point is too close to the bottom edge: align the map's bottom edge with the view
                theirVertPos = heightOfMap - getHeight();
                newY = -theirVertPos - currentTranslateY;
            }
            else
            {
                // Center the view on the point
                newY = (-theirVertPos + (getHeight() * yOfWindow)) + -currentTranslateY;
            }
        }

        // postTranslate adds to the existing translation, so each newX subtracts currentTranslateX
        // to make the resulting translation equal the target.
        matrix.postTranslate(newX, newY);

        // set matrix positioning to map view.
        this.setMatrix(matrix);

        if (mapClickInterface != null)
        {
            // The listener gets the same Matrix instance that this view draws with.
            mapClickInterface.adjustPan(matrix);
        }
        this.postInvalidate();
    }

    public void repositionMapOnPoint(Point newPoint, float scale)
    {
        // Scales about newPoint only; it does not change saveScale or call setImageMatrix.
        matrix.postScale(scale, scale, newPoint.x, newPoint.y);
    }


    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        // A null bitmap keeps the previous bitmap size.
        if (bitmap != null)
        {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
    }

    public void setMapClickInterface(ICampusMapClickListener mapClickInterface)
    {
        this.mapClickInterface = mapClickInterface;
    }


    public void setMatrix(Matrix matrix)
    {
        // The caller's instance becomes the map matrix, so later changes act on that object.
        this.matrix = matrix;
        setImageMatrix(matrix);
    }

    public void setMaxZoom(float maxZoom)
    {
        this.maxZoom = maxZoom;
    }

    public void setMinScale(float minScale)
    {
        this.minScale = minScale;
    }

    public void setSaveScale(float saveScale)
    {
        // Used by the next onMeasure and by panToCurrentLocation; setting it does not change the
        // matrix.
        this.saveScale = saveScale;
    }

    public void setStartCenterPoint(Point startCenterPoint)
    {
        // Read in onMeasure, where null skips the re-centring.
        this.startCenterPoint = startCenterPoint;
    }
}
