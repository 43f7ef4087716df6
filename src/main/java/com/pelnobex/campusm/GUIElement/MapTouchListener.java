/*
 * Turns touch events on CampusmMapViewer into drag-panning and taps, sharing the viewer's matrix,
 * touchMode, lastPoint and startPoint with MapScaleListener. Every event goes to the scale
 * detector first, then the current translation is read from the matrix. Down starts a drag, a move
 * in drag mode applies a delta clamped to the pan limits, and up ends the gesture and fires
 * performClick when the finger barely moved. Each event finishes by pushing the matrix to the view
 * and invalidating it.
 */
package com.pelnobex.campusm.GUIElement;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

final class MapTouchListener implements View.OnTouchListener {
    final CampusmMapViewer viewer;

    MapTouchListener(CampusmMapViewer parent) {
        this.viewer = parent;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent rawEvent) {
        CampusmMapViewer cmMap = viewer;
        // Running the scale detector first lets a pinch change the matrix and touchMode before
        // this event's translation is read.
        cmMap.scaleDetector.onTouchEvent(rawEvent);
        cmMap.matrix.getValues(cmMap.matrixValues);
        // Indices 2 and 5 of the 3x3 matrix values are the x and y translations.
        float translateX = cmMap.matrixValues[2];
        float translateY = cmMap.matrixValues[5];
        PointF touchPoint = new PointF(rawEvent.getX(), rawEvent.getY());
        // The cases match MotionEvent codes: 0 down, 1 up, 2 move, 6 pointer up.
        switch (rawEvent.getAction()) {
            case 0:
                cmMap.lastPoint.set(rawEvent.getX(), rawEvent.getY());
                cmMap.startPoint.set(cmMap.lastPoint);
                // Mode 1 means dragging and mode 0 idle; the scale listener sets 2 for a pinch.
                cmMap.touchMode = 1;
                break;
            case 1:
                cmMap.touchMode = 0;
                // A tap is a release within 3 px of the start on both axes, for example a down at
                // (100,100) and an up at (102,101) counts as a click.
                if (((int) Math.abs(touchPoint.x - cmMap.startPoint.x)) < 3 && ((int) Math.abs(touchPoint.y - cmMap.startPoint.y)) < 3) {
                    cmMap.performClick();
                }
                break;
            case 2:
                if (cmMap.touchMode == 1) {
                    // The offset is measured from the previous move event, not from the start
                    // point, because lastPoint is updated after each applied move.
                    float xOffset = touchPoint.x - cmMap.lastPoint.x;
                    float yOffset = touchPoint.y - cmMap.lastPoint.y;
                    float scaledWidth = Math.round(cmMap.imageOrigWidth * cmMap.saveScale);
                    float scaledHeight = Math.round(cmMap.imageOrigHeight * cmMap.saveScale);
                    // Keep the pan inside the scaled image on each axis that is larger than the view
                    if (scaledWidth < cmMap.viewWidth) {
                        if (!(scaledHeight < cmMap.viewHeight)) {
                            // The new y translation must stay between -maxPanY and 0: with
                            // translateY -10 and yOffset 25 the sum 15 is over 0, so yOffset
                            // becomes 10 and the translation ends at exactly 0.
                            if (!(translateY + yOffset > 0.0f)) {
                                if (translateY + yOffset < -cmMap.maxPanY) {
                                    yOffset = -(translateY + cmMap.maxPanY);
                                }
                            } else {
                                yOffset = -translateY;
                            }
                            // The image is narrower than the view here, so horizontal movement is
                            // dropped.
                            xOffset = 0.0f;
                        } else {
                            // An image smaller than the view on both axes cannot be panned.
                            xOffset = 0.0f;
                            yOffset = 0.0f;
                        }
                    } else if (!(scaledHeight < cmMap.viewHeight)) {
                        if (!(translateX + xOffset > 0.0f)) {
                            if (translateX + xOffset < -cmMap.maxPanX) {
                                xOffset = -(translateX + cmMap.maxPanX);
                            }
                        } else {
                            xOffset = -translateX;
                        }
                        if (!(translateY + yOffset > 0.0f)) {
                            if (translateY + yOffset < -cmMap.maxPanY) {
                                yOffset = -(translateY + cmMap.maxPanY);
                            }
                        } else {
                            yOffset = -translateY;
                        }
                    } else if (!(scaledWidth < cmMap.viewWidth)) {
                        // Here only the height fits inside the view, so only x is clamped and
                        // moved.
                        if (!(translateX + xOffset > 0.0f)) {
                            if (translateX + xOffset < -cmMap.maxPanX) {
                                xOffset = -(translateX + cmMap.maxPanX);
                            }
                        } else {
                            xOffset = -translateX;
                        }
                        yOffset = 0.0f;
                    } else {
                        xOffset = 0.0f;
                        yOffset = 0.0f;
                    }
                    // Apply the clamped delta, then record the touch so the next move event
                    // measures from here.
                    cmMap.matrix.postTranslate(xOffset, yOffset);
                    cmMap.lastPoint.set(touchPoint.x, touchPoint.y);
                    if (cmMap.mapClickInterface != null) {
                        cmMap.mapClickInterface.adjustPan(cmMap.matrix);
                    }
                }
                break;
            case 6:
                cmMap.touchMode = 0;
                break;
        }
        // This runs for every action, including pinches, so scale changes made by the detector
        // appear on screen too.
        cmMap.setImageMatrix(cmMap.matrix);
        cmMap.invalidate();
        return true;
    }
}
