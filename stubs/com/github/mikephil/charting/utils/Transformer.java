// Stand-in for MPAndroidChart 2.x (on no registry here): only what the app calls.
// Maps x indices and left-axis values to pixels of the content rectangle.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.components.YAxis;

public class Transformer {
    public interface Range {
        float getVisibleXRange();
    }

    private final ViewPortHandler handler;
    private final YAxis axis;
    private final Range range;

    public Transformer(ViewPortHandler handler, YAxis axis, Range range) {
        this.handler = handler;
        this.axis = axis;
        this.range = range;
    }

    /** Turns each (x, y) pair of values into pixels in place. */
    public void pointValuesToPixel(float[] points) {
        android.graphics.RectF content = handler.getContentRect();
        float xScale = content.width() / range.getVisibleXRange();
        float ySpan = axis.getAxisMaximum() - axis.getAxisMinimum();
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] = content.left + points[i] * xScale - handler.getScrollX();
            points[i + 1] = content.bottom - (points[i + 1] - axis.getAxisMinimum()) / ySpan * content.height();
        }
    }
}
