// Stand-in for MPAndroidChart 2.x (on no registry here): only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawEntry(Canvas canvas, float[] previous, float[] point) {
        float gap = (point[2] - point[0]) * 0.1f;
        canvas.drawRect(point[0] + gap, point[1], point[2] - gap, point[3], paint);
    }
}
