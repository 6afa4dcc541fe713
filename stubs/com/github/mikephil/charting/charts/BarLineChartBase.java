// Stand-in for MPAndroidChart 2.x (on no registry here): only what the app calls.
// A plain view: it keeps the axes, the visible x range and the viewport, runs viewport jobs once
// it has a size, and draws the first data set's entries inside the left axis's range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final List<Runnable> viewportJobs = new ArrayList<>();
    private final Transformer transformer;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private T data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        transformer = new Transformer(viewPortHandler, axisLeft, new Transformer.Range() {
            @Override
            public float getVisibleXRange() {
                int count = data != null ? Math.max(1, data.getXValCount()) : 1;
                return Math.min(count, visibleXRangeMaximum);
            }
        });
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return transformer;
    }

    // Grid, borders, description and no-data texts are not drawn by this plain chart.
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setBorderColor(int color) {
    }

    public void setDescription(String description) {
    }

    public void setNoDataText(String text) {
    }

    public void setNoDataTextDescription(String text) {
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    public void moveViewToX(final float xIndex) {
        addViewportJob(new Runnable() {
            @Override
            public void run() {
                float[] point = {xIndex, 0f};
                transformer.pointValuesToPixel(point);
                viewPortHandler.centerViewPort(point, BarLineChartBase.this);
            }
        });
    }

    /** Runs the job now when the chart has a size, else once it gets one. */
    public void addViewportJob(Runnable job) {
        if (viewPortHandler.getContentRect().isEmpty()) {
            viewportJobs.add(job);
        } else {
            job.run();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setChartDimens(w, h);
        List<Runnable> jobs = new ArrayList<>(viewportJobs);
        viewportJobs.clear();
        for (Runnable job : jobs) {
            job.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DataSet<? extends Entry> set = data != null ? data.getDataSetByIndex(0) : null;
        if (set == null || set.getEntryCount() == 0) {
            return;
        }
        canvas.save();
        canvas.clipRect(viewPortHandler.getContentRect());
        paint.setColor(set.getColor());
        float[] previous = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            float value = Math.max(axisLeft.getAxisMinimum(), Math.min(axisLeft.getAxisMaximum(), entry.getVal()));
            float[] point = {entry.getXIndex(), value, entry.getXIndex() + 1, axisLeft.getAxisMinimum()};
            transformer.pointValuesToPixel(point);
            drawEntry(canvas, previous, point);
            previous = point;
        }
        canvas.restore();
    }

    /**
     * point holds the pixels of the entry's start (x, value) and of the next index at the axis
     * minimum; previous is the last entry's, or null for the first.
     */
    protected abstract void drawEntry(Canvas canvas, float[] previous, float[] point);
}
