/*
 * Pans and pinch-zooms the TouchMap image by editing the map's shared matrix, savedMatrix,
 * startPoint, pivot, scale and touchMode. A first finger enters drag mode 1; a second finger more
 * than 100 apart enters zoom mode 2; lifting a finger returns to mode 0. Each move starts from
 * savedMatrix, so changes are measured from the gesture's start. Every event applies the matrix to
 * the image view and consumes the touch.
 */
package com.pelnobex.campusm.fragment;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

final class TouchMapTouchListener implements View.OnTouchListener {
    final TouchMap map;

    TouchMapTouchListener(TouchMap touchMap) {
        this.map = touchMap;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        float[] fArr = new float[9];
        // Masking with 255 drops the pointer index: 0 down, 1 up, 2 move, 5 second pointer down, 6
        // pointer up.
        switch (motionEvent.getAction() & 255) {
            case 0:
                this.map.savedMatrix.set(this.map.matrix);
                this.map.startPoint.set(motionEvent.getX(), motionEvent.getY());
                this.map.touchMode = 1;
                break;
            case 1:
                this.map.touchMode = 0;
                break;
            case 2:
                if (this.map.touchMode == 1) {
                    this.map.matrix.set(this.map.savedMatrix);
                    this.map.matrix.postTranslate(motionEvent.getX() - this.map.startPoint.x, motionEvent.getY() - this.map.startPoint.y);
                    // Matrix values 2 and 5 are the x and y translation, checked against the
                    // scaled image size.
                    this.map.matrix.getValues(fArr);
                    TouchMap.constrainTranslation(this.map, fArr[2], fArr[5], (int) this.map.scaledWidth, (int) this.map.scaledHeight);
                } else if (this.map.touchMode == 2) {
                    float spacing = TouchMap.spacing(this.map, motionEvent);
                    if (spacing > 100.0f) {
                        this.map.matrix.set(this.map.savedMatrix);
                        // The factor is current spacing over starting spacing: 300 now against 200
                        // at the start gives 1.5.
                        float f = spacing / this.map.scale;
                        TouchMap.midPoint(this.map, this.map.pivot, motionEvent);
                        this.map.matrix.getValues(fArr);
                        float f2 = fArr[0];
                        // min is the fit-to-view scale and 1000 times it the ceiling; if min is
                        // 0.5 and the saved scale is 0.6, a factor of 0.5 would give 0.3, so it
                        // becomes 0.5/0.6 and the result is exactly 0.5.
                        float min = Math.min(this.map.viewBounds.width() / this.map.bitmap.getWidth(), this.map.viewBounds.height() / this.map.bitmap.getHeight());
                        float f3 = min * 1000.0f;
                        if (f * f2 > f3) {
                            f = f3 / f2;
                        } else if (f * f2 < min) {
                            f = min / f2;
                        }
                        Matrix matrix = this.map.matrix;
                        float f4 = f;
                        TouchMap touchMap = this.map;
                        matrix.postScale(f4, f4, touchMap.pivot.x, touchMap.pivot.y);
                        TouchMap.constrainBounds(touchMap);
                    }
                }
                break;
            case 5:
                this.map.scale = TouchMap.spacing(this.map, motionEvent);
                if (this.map.scale > 100.0f) {
                    this.map.savedMatrix.set(this.map.matrix);
                    TouchMap.midPoint(this.map, this.map.pivot, motionEvent);
                    this.map.touchMode = 2;
                    break;
                }
                break;
            case 6:
                this.map.touchMode = 0;
                break;
        }
        this.map.matrix.getValues(fArr);
        this.map.imageView.setImageMatrix(this.map.matrix);
        return true;
    }
}
