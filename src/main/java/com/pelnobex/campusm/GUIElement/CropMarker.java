/*
 * A view that darkens everything outside a highlight rectangle and draws a black outline around
 * that rectangle. Each constructor starts the rectangle at (10,10)-(100,100). setHightLightRect
 * replaces it, either from a top-left point and a size or with a given Rect. onDraw fills four
 * translucent black bands around the rectangle and strokes its border 4 pixels wide.
 */
package com.pelnobex.campusm.GUIElement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CropMarker extends View
{
    public static final int LINE_WIDTH = 4;
    private Rect highlightRect;

    public CropMarker(Context context)
    {
        super(context);
        highlightRect = new Rect();
        highlightRect.set(10,10,100,100);
    }

    public CropMarker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        highlightRect = new Rect();
        highlightRect.set(10,10,100,100);
    }

    public CropMarker(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        highlightRect = new Rect();
        highlightRect.set(10,10,100,100);
    }


    public Rect getHightLightRect()
    {
        // Returns the live Rect, so changes the caller makes show at the next draw.
        return highlightRect;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Point topleft = new Point(highlightRect.left, highlightRect.top);
        Point bottomright = new Point(highlightRect.right, highlightRect.bottom);

        // draw grayed out rects
        Rect topRightRect = new Rect(0, 0, canvas.getWidth(), topleft.y);
        Rect topLeftRect = new Rect(0, topleft.y, topleft.x, bottomright.y);
        Rect bottomRightRect = new Rect(bottomright.x, topleft.y, canvas.getWidth(), bottomright.y);

        Rect bottomLeftRect = new Rect(0, bottomright.y, canvas.getWidth(), canvas.getHeight());

        Paint paint = new Paint();
        // Alpha 100 of 255 darkens the content behind by about 40 percent.
        paint.setARGB(100, 0, 0, 0 );
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(topRightRect, paint);
        canvas.drawRect(topLeftRect, paint);
        canvas.drawRect(bottomRightRect, paint);
        canvas.drawRect(bottomLeftRect, paint);

        Paint paint2 = new Paint();
        paint2.setARGB(255, 0, 0, 0 );
        paint2.setAlpha(255);
        paint2.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the edges, so half of it falls inside the highlight.
        paint2.setStrokeWidth(LINE_WIDTH);

        canvas.drawRect(highlightRect,paint2);
    }

    public void setHightLightRect(Point _tl, int _width, int _height)
    {
        highlightRect = new Rect();
        highlightRect.left = _tl.x;
        highlightRect.top = _tl.y;
        // Example: a top-left of (20,30) with size 200x100 gives right 220 and bottom 130.
        highlightRect.right = _tl.x+_width;
        highlightRect.bottom = _tl.y+_height;

        this.postInvalidate();
    }

    public void setHightLightRect(Rect _highlightRect)
    {
        // Keeps the caller's Rect and does not call postInvalidate, so the new rectangle shows
        // only at the next redraw.
        highlightRect = _highlightRect;
    }

}
