// Stand-in for MPAndroidChart 2.x (on no registry here): only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

/**
 * MPAndroidChart sizes line dots by the data set's circle radius; here they are 1.5 line widths.
 */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawEntry(Canvas canvas, float[] previous, float[] point) {
        float width = getData().getDataSetByIndex(0).getLineWidth() * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.FILL);
        if (previous != null) {
            canvas.drawLine(previous[0], previous[1], point[0], point[1], paint);
        }
        canvas.drawCircle(point[0], point[1], width * 1.5f, paint);
    }
}
