/*
 * Image view that lets the user drag with one finger and pinch with two, applying its own Matrix
 * in MATRIX scale type. Each gesture rebuilds the matrix from a copy saved when the gesture began.
 * After every touch event, cropRect is mapped back into source image pixels through the inverse
 * matrix. The image is then shifted so that rect lies within 0..srcImageWidth and
 * 0..srcImageHeight, and imageRect is refreshed as the image's on-screen bounds. Callers set the
 * crop rect and source size, and can also pan, zoom, reset or fit the image to a rect directly.
 */
package com.pelnobex.campusm.GUIElement;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelnobex.campusm.Dbg;

public class PinchZoomImageView extends ImageView implements View.OnTouchListener {

    /**
     * Results of getHorizontalAdjust and getVerticalAdjust, naming which edge of the crop rect
     * lies outside the image; NONE_FIX means that axis is in range.
     */
    public static final int NONE_FIX = 0;
    public static final int ADJUST_LEFT = 1;
    public static final int ADJUST_TOP = 2;
    public static final int ADJUST_RIGHT = 3;
    public static final int ADJUST_BOTTOM = 4;

    /**
     * imageMatrix is the live transform from image pixels to view pixels; savedMatrix holds it as
     * it was when the current drag or pinch began.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Source image size in pixels, used as the clamping bounds. Both start at 0 and must be set by
     * the caller for the clamp to match the image.
     */
    public float srcImageWidth = 0;
    public float srcImageHeight = 0;

    // the image touching-state
    int touchMode = 0;
    /**
     * touchMode is 0 with no gesture, 1 while dragging from startPoint and 2 while pinching about
     * midPoint; oldSpacing is the finger distance when the pinch began.
     */
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float oldSpacing = 1f;

    private Rect imageRect = new Rect();
    /**
     * cropRect starts empty at 0,0,0,0. setCropRect stores the caller's Rect object itself, so
     * later changes to that object change the clamp.
     */
    private Rect cropRect = new Rect();
    /**
     * Lower zoom limit for pinching; the upper limit is fixed at 3 in onTouch.
     */
    private float minScale = 0.5f;

    public PinchZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
    }

    /**
     * Corrects the vertical axis, then rechecks and corrects the horizontal one, and repeats in
     * the other order if horizontal needed fixing. Each adjust method recomputes the inverse
     * mapping itself, so running it again on an axis already in range shifts by about zero.
     */
    private void constrainMatrix(){

        int verticalAdjust = getVerticalAdjust();
        int horizontalAdjust = getHorizontalAdjust();

        if(verticalAdjust != NONE_FIX){
            adjustVertical(verticalAdjust);
            horizontalAdjust = getHorizontalAdjust();
            adjustHorizontal(horizontalAdjust);
        }

        if(horizontalAdjust != NONE_FIX){
            adjustHorizontal(horizontalAdjust);
            verticalAdjust = getVerticalAdjust();
            adjustVertical(verticalAdjust);
        }

    }

    /**
     * Maps the source image bounds through the whole current matrix, so each call starts from
     * the source size rather than the previous rect.
     */
    private void updateImageRect(){
        RectF wholeImageRect = new RectF(0, 0, srcImageWidth, srcImageHeight);
        imageMatrix.mapRect(wholeImageRect);
        // The int casts truncate toward zero, so 10.7 becomes 10 and -3.4 becomes -3.
        imageRect = new Rect((int)wholeImageRect.left, (int)wholeImageRect.top, (int)wholeImageRect.right, (int)wholeImageRect.bottom);
    }
    
    private int getHorizontalAdjust(){

    	// The inverse matrix maps the crop rect from view pixels into source image pixels, where
    	// the image always spans 0..srcImageWidth whatever the zoom.
    	Matrix imageInviertMatrix = new Matrix();
        imageMatrix.invert(imageInviertMatrix);
        RectF invers = new RectF(cropRect);
        imageInviertMatrix.mapRect(invers);

        boolean tooMuchLeft = invers.left < 0;
        // srcImageWidth - cropRect.right + cropRect.right reduces to srcImageWidth, so this is
        // true when the crop's right edge lies past the image. Left is tested first, so a crop
        // sticking out on both sides reports ADJUST_LEFT.
        boolean tooMuchRight = invers.right > srcImageWidth-cropRect.right+cropRect.right;

        if(tooMuchLeft){
            return ADJUST_LEFT;

        } else if(tooMuchRight){
            return ADJUST_RIGHT;

        } else {
            return NONE_FIX;
        }
    }

    private int getVerticalAdjust(){
        Matrix imageInviertMatrix = new Matrix();
        imageMatrix.invert(imageInviertMatrix);
        RectF invers = new RectF(cropRect);
        imageInviertMatrix.mapRect(invers);

        boolean tooMuchTop = invers.top < 0;
        // The bottom bound likewise reduces to srcImageHeight, and the top is tested first.
        boolean tooMuchBottom = invers.bottom > srcImageHeight-cropRect.bottom+cropRect.bottom;

        if(tooMuchTop){
            return ADJUST_TOP;

        } else if(tooMuchBottom){
            return ADJUST_BOTTOM;

        } else {
            return NONE_FIX;
        }
    }

    private void adjustHorizontal(int correction){
    	
    	Matrix invertImageMatrix = new Matrix();
        imageMatrix.invert(invertImageMatrix);
        RectF invers = new RectF(cropRect);
        invertImageMatrix.mapRect(invers);
        
        if(correction == ADJUST_LEFT){
            // invers.left is negative here and in image pixels; multiplying by the scale turns it
            // into view pixels. Example: at scale 2 with invers.left = -10, the image moves 20 px
            // left and the crop's left edge lands on image x = 0.
            int correctionValue = Math.round(invers.left * getScale());
            imageMatrix.postTranslate(correctionValue, 0);

        } else if(correction == ADJUST_RIGHT){
            // Example: srcImageWidth 100, invers.right 110 and scale 2 give (100 - 110) * 2 = -20,
            // and translating by -(-20) moves the image 20 px right. This case truncates where the
            // left case rounds.
            int correctionValue = (int)( (srcImageWidth-cropRect.right + cropRect.right - invers.right) * getScale());
            imageMatrix.postTranslate(-correctionValue, 0);
        }
    }

    private void adjustVertical(int correction){
    	
    	Matrix invertImageMatrix = new Matrix();
        imageMatrix.invert(invertImageMatrix);
        RectF invers = new RectF(cropRect);
        invertImageMatrix.mapRect(invers);
        
        if(correction == ADJUST_TOP){
            // As on the left, a negative invers.top times the scale moves the image up by that
            // many view pixels.
            int correctionValue = Math.round(invers.top * getScale());
            imageMatrix.postTranslate(0, correctionValue);

        } else if(correction == ADJUST_BOTTOM){
            // This reduces to (srcImageHeight - invers.bottom) * scale, a negative value, so
            // negating it moves the image down.
            int correctionValue = (int) (((srcImageHeight-cropRect.bottom) + cropRect.bottom - invers.bottom ) * getScale());
            imageMatrix.postTranslate(0, -correctionValue);

        }
    }
    
    /**
     * Determine the space between the first two fingers
     */
    private static float getFingerSpacing(MotionEvent event) {
        // Reads pointer indices 0 and 1, so the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * This event occurs when the user touches the screen.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ImageView imageView = (ImageView) view;
        imageView.setScaleType(ScaleType.MATRIX);

        Dbg.d("ImageCropper", "Scale" + getScale());

        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // compare correctly when several fingers are down.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            // ACTION_UP falls through to ACTION_POINTER_UP, so lifting any finger ends the
            // gesture, and a pinch does not turn into a drag when one finger stays down.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;

            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                startPoint.set(motionEvent.getX(), motionEvent.getY());
                touchMode = 1;
                break;


            case MotionEvent.ACTION_POINTER_DOWN:
                // When the fingers start 5 px apart or less, touchMode is left unchanged and no
                // pinch begins, which also keeps the later division by oldSpacing away from tiny
                // values.
                oldSpacing = getFingerSpacing(motionEvent);

                // start zoom when distance is over 5 px
                if (oldSpacing > 5f) {

                    savedMatrix.set(imageMatrix);
                    // set the center point
                    midPoint.set(
                            (motionEvent.getX(0) + motionEvent.getX(1)) / 2,
                            (motionEvent.getY(0) + motionEvent.getY(1)) / 2
                    );
                    touchMode = 2;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (touchMode == 1) {
                    // The offset from startPoint is applied to the saved matrix, not added to the
                    // previous move, so offsets do not pile up across ACTION_MOVE events.
                    imageMatrix.set(savedMatrix);
                    constrainMatrix();
                    imageMatrix.postTranslate(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y);
                } else if (touchMode == 2) {
                    float newDistance = getFingerSpacing(motionEvent);
                    if (newDistance > 5f) {
                        imageMatrix.set(savedMatrix);
                        // The ratio is taken against the starting spacing; fingers going from 100
                        // to 150 px apart give 1.5.
                        float scale = newDistance / oldSpacing;
                        constrainMatrix();
                        // getScale() here is the saved scale, since constrainMatrix only
                        // translates. Example: saved scale 1 and ratio 4 give 4 > 3, so the third
                        // branch posts 3 / 1 and the zoom stops at 3. A product exactly equal to
                        // minScale or 3 matches no branch and keeps the saved scale.
                        if (getScale() * scale > minScale && getScale() * scale < 3) {
                            imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        } else if (getScale() * scale < minScale) {
                            imageMatrix.postScale(minScale / getScale(), minScale / getScale(), midPoint.x, midPoint.y);
                        } else if (getScale() * scale > 3) {
                            imageMatrix.postScale(3f / getScale(), 3f / getScale(), midPoint.x, midPoint.y);
                        }
                    }
                }
                break;
        }


        // The clamp is run once more so the crop is pulled back inside the image after the scale
        // or translation just posted. Returning true consumes the event, which keeps later MOVE
        // and UP events coming to this listener.
        constrainMatrix();
        imageView.setImageMatrix(imageMatrix);
        updateImageRect();
        return true;

    }

    /**
     * Adds x and y to the current translation without clamping against the crop rect.
     */
    public void panTo(float x, float y){
        imageMatrix.postTranslate(x, y);
        setImageMatrix(imageMatrix);
        updateImageRect();
    }

    public void resetMatrix(){
        imageMatrix.reset();
        setImageMatrix(imageMatrix);
    }

    public void zoomTo(float scale, float centerX, float centerY) {

        // Scales about the view origin, then shifts so the point that was at (centerX, centerY)
        // ends at the view centre. Example: width 400, scale 2, centerX 300: 300 goes to 600, the
        // first shift brings it to 400, and 400 - (300 - 200) * 2 = 200, the middle of the view.
        imageMatrix.postScale(scale, scale);

        imageMatrix.postTranslate(-( (getWidth()*scale)-getWidth() )/2, -( (getHeight()*scale)-getHeight() )/2);
        imageMatrix.postTranslate(-((centerX-getWidth()/2)*scale), 0);
        imageMatrix.postTranslate(0, -((centerY-getHeight()/2)*scale));
        setImageMatrix(imageMatrix);
        updateImageRect();

    }

    public PinchZoomImageView(Context context) {
        super(context);
        this.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
    }

    public void adjustToView(RectF fromRect, RectF toRect){

        Matrix tempMatrix = new Matrix();
        // CENTER fit scales uniformly so fromRect fits inside toRect and is centred there;
        // postConcat applies this after the existing transform.
        tempMatrix.setRectToRect(fromRect, toRect, Matrix.ScaleToFit.CENTER);
        imageMatrix.postConcat(tempMatrix);
        setImageMatrix(imageMatrix);
    }

    public void adjustToViewCenter(RectF toRect){

        // fromRect is the drawable's intrinsic size times the current scale, placed at the origin.
        // The resulting matrix then replaces imageMatrix outright rather than being concatenated.
        float scaledListItemWidthFloat = getDrawable().getIntrinsicWidth() * getScale();
        float scaledListItemHeightFloat = getDrawable().getIntrinsicHeight() * getScale();

        RectF fromRect = new RectF(0, 0, scaledListItemWidthFloat, scaledListItemHeightFloat);

        Matrix tempMatrix = new Matrix();
        tempMatrix.setRectToRect(fromRect, toRect, Matrix.ScaleToFit.CENTER);

        setImageMatrix(tempMatrix);
        imageMatrix.set(tempMatrix);
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public Rect getImageRect() {
        return imageRect;
    }

    /**
     * Maps cropRect through the forward matrix, not the inverse, and returns a new RectF on each
     * call.
     */
    public RectF getInversCropRect(){
    	 
    	RectF invers = new RectF(cropRect);
        imageMatrix.mapRect(invers);
        return invers;
    }
    
    public float getMinScale() {
        return minScale;
    }

    public float getScale() {
        // Reads only MSCALE_X, which is the zoom factor while the matrix holds just uniform scale
        // and translation, as the methods here produce.
        float[] v = new float[9];
        imageMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    public float getTranslateX() {
        float[] v = new float[9];
        imageMatrix.getValues(v);
        return v[Matrix.MTRANS_X];
    }

    public float getTranslateY() {
        float[] v = new float[9];
        imageMatrix.getValues(v);
        return v[Matrix.MTRANS_Y];
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public void setImageRect(Rect imageRect) {
        this.imageRect = imageRect;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
