/*
 * Scrolls a bar or line chart sideways so that a given x value sits at the centre of its view
 * port. moveToX builds a job from the chart's view port handler and left-axis transformer and
 * hands it to the chart. run turns the value into pixels and centres the view port on that pixel.
 */
package com.belvanor.belvanor;

import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

class ViewportCenterJob implements Runnable {

    private float xValue = 0f;
    private float yValue = 0f;

    private final Transformer transformer;
    private final View view;
    private final ViewPortHandler viewPortHandler;

    /**
     * Private, so instances come only from moveToX.
     */
    private ViewportCenterJob(ViewPortHandler viewPortHandler,
                              float xValue,
                              float yValue,
                              Transformer transformer,
                              View view) {

        this.viewPortHandler = viewPortHandler;
        this.xValue = xValue;
        this.yValue = yValue;
        this.transformer = transformer;
        this.view = view;
    }

    public static void moveToX(BarLineChartBase chart, float xValue) {

        ViewPortHandler viewPortHandler = chart.getViewPortHandler();

        ViewportCenterJob job = new ViewportCenterJob(viewPortHandler,
                xValue,
                0f,
                chart.getTransformer(YAxis.AxisDependency.LEFT),
                chart);

        // The chart decides when the job runs, so run converts with the pixel mapping in effect at
        // that time, not at this call.
        chart.addViewportJob(job);
    }

    @Override
    public void run() {

        float[] point = new float[2];

        point[0] = xValue;
        point[1] = yValue;

        // pointValuesToPixel overwrites the array in place; the y value 0 is converted as well but
        // then discarded.
        transformer.pointValuesToPixel(point);

        // only the horizontal position is moved, the top of the content stays
        point[1] = viewPortHandler.getContentRect().top;

        viewPortHandler.centerViewPort(point,view);
    }
}
