/*
 * Clamps pinch-zoom gestures on CampusmMapViewer and applies them to the viewer's shared matrix,
 * keeping saveScale between minScale and maxZoom. Each onScale call limits the step, updates
 * saveScale, recomputes the pan limits maxPanX/maxPanY, scales the matrix and pulls the
 * translation back inside those limits when zooming out. The view is not redrawn here:
 * MapTouchListener feeds each event to the scale detector first and then calls setImageMatrix and
 * invalidate.
 */
package com.pelnobex.campusm.GUIElement;

import android.view.ScaleGestureDetector;

final class MapScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final CampusmMapViewer viewer;

    MapScaleListener(CampusmMapViewer parent) {
        this.viewer = parent;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Mode 2 marks a pinch in progress, so MapTouchListener's drag branch, which only runs in
        // mode 1, stops panning until the next down event.
        viewer.touchMode = 2;
        return true;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // A single event can change the zoom by at most 5%, so a reported factor of 1.2 becomes
        // 1.05 and 0.5 becomes 0.95.
        float scaleFactor = (float) Math.min(Math.max(0.95f, detector.getScaleFactor()), 1.05);
        CampusmMapViewer cmMap = viewer;
        float origScale = cmMap.saveScale;
        cmMap.saveScale *= scaleFactor;
        // On hitting a limit the factor is recomputed so the matrix lands exactly on it: origScale
        // 2.9, maxZoom 3, factor 1.05 gives 3.045, clamped to 3, and the factor becomes 3/2.9,
        // about 1.0345.
        if (cmMap.saveScale > cmMap.maxZoom) {
            cmMap.saveScale = cmMap.maxZoom;
            scaleFactor = cmMap.maxZoom / origScale;
        } else if (cmMap.saveScale < cmMap.minScale) {
            cmMap.saveScale = cmMap.minScale;
            scaleFactor = cmMap.minScale / origScale;
        }
        // maxPanX is how far the content may be translated left, for example viewWidth 1000,
        // saveScale 2 and offsetX 50 give 2000 - 1000 - 200 = 800, so valid x translations run
        // from -800 to 0.
        cmMap.maxPanX = (cmMap.viewWidth * cmMap.saveScale) - cmMap.viewWidth;
        cmMap.maxPanX -= (2.0f * cmMap.offsetX) * cmMap.saveScale;
        cmMap.maxPanY = (cmMap.viewHeight * cmMap.saveScale) - cmMap.viewHeight;
        cmMap.maxPanY -= (2.0f * cmMap.offsetY) * cmMap.saveScale;
        if (cmMap.imageOrigWidth * cmMap.saveScale <= cmMap.viewWidth || cmMap.imageOrigHeight * cmMap.saveScale <= cmMap.viewHeight) {
            // While the scaled image does not exceed the view, zoom about the view centre rather
            // than the fingers.
            cmMap.matrix.postScale(scaleFactor, scaleFactor, cmMap.viewWidth / 2.0f, cmMap.viewHeight / 2.0f);
            if (scaleFactor < 1.0f) {
                cmMap.matrix.getValues(cmMap.matrixValues);
                float x = cmMap.matrixValues[2];
                float y = cmMap.matrixValues[5];
                if (scaleFactor < 1.0f) {
                    int width = Math.round(cmMap.imageOrigWidth * cmMap.saveScale);
                    int height = Math.round(cmMap.imageOrigHeight * cmMap.saveScale);
                    if (!(width < cmMap.viewWidth) && height < cmMap.viewHeight) {
                        if (x < (-cmMap.maxPanX)) {
                            cmMap.matrix.postTranslate(-(x + cmMap.maxPanX), 0.0f);
                        } else if (x > 0.0f) {
                            cmMap.matrix.postTranslate(-x, 0.0f);
                        }
                    }
                }
            }
        } else {
            // Otherwise zoom about the pinch focus point, then read back the resulting
            // translation.
            cmMap.matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            cmMap.matrix.getValues(cmMap.matrixValues);
            float x = cmMap.matrixValues[2];
            float y = cmMap.matrixValues[5];
            // Only zooming out can push content past an edge, so the translation is pulled back
            // into the range -maxPan to 0 on each axis.
            if (scaleFactor < 1.0f) {
                if (x < (-cmMap.maxPanX)) {
                    cmMap.matrix.postTranslate(-(x + cmMap.maxPanX), 0.0f);
                } else if (x > 0.0f) {
                    cmMap.matrix.postTranslate(-x, 0.0f);
                }
                if (y < (-cmMap.maxPanY)) {
                    cmMap.matrix.postTranslate(0.0f, -(y + cmMap.maxPanY));
                } else if (y > 0.0f) {
                    cmMap.matrix.postTranslate(0.0f, -y);
                }
            }
        }
        // The listener receives the updated matrix after every scale step.
        if (cmMap.mapClickInterface != null) {
            cmMap.mapClickInterface.adjustPan(cmMap.matrix);
        }
        return true;
    }
}
