// Stand-in for MPAndroidChart 2.x (on no registry here): only what the app calls.
// Holds the content rectangle and how far the content is scrolled to the left, in pixels.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();
    private float scrollX;

    public RectF getContentRect() {
        return contentRect;
    }

    public void setChartDimens(float width, float height) {
        contentRect.set(0, 0, width, height);
    }

    public float getScrollX() {
        return scrollX;
    }

    /** Scrolls so that the given pixel comes to the content's left edge; never before the start. */
    public void centerViewPort(float[] pixels, View view) {
        scrollX = Math.max(0f, scrollX + pixels[0] - contentRect.left);
        view.invalidate();
    }
}
