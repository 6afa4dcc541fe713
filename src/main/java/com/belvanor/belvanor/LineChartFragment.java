/*
 * Plots one sensor's calibrated readings as a line with circle markers on an MPAndroidChart line
 * chart, and scrolls so the newest ten points stay in view. onCreateView styles the chart and
 * attaches the single data set. showReadings rebuilds the series from the readings buffer and sets
 * the y range from the sensor mode's unit, while appendLatest adds one point. Both data methods do
 * nothing before onCreateView has set lineChart. Each point's x index and its x label come from
 * the current counts, so they stay aligned only while both are cleared together.
 */
package com.belvanor.belvanor;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.CircularArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.belvanor.device.CalibratedSensor;
import com.belvanor.device.Mode;
import com.belvanor.device.Unit;

public class LineChartFragment extends Fragment implements MeasurementListener {

    /**
     * Holds one data set, at index 0, which every addEntry call targets.
     */
    private final LineData lineData = new LineData();
    private final LineDataSet lineDataSet = new LineDataSet(null,"");

    /**
     * Pins the left y axis to min..max and hides the right axis; before the view exists it does
     * nothing.
     */
    private void setAxisRange(float min, float max) {

        if(lineChart != null) {
            YAxis axis = lineChart.getAxisLeft();

            axis.setAxisMinValue(min);
            axis.setAxisMaxValue(max);
            axis.setSpaceTop(3f);
            axis.setSpaceBottom(3f);

            lineChart.getAxisRight().setEnabled(false);
        }
    }

    private LineChart lineChart = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        lineChart = (LineChart)inflater.inflate(R.layout.line_chart,container,false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);
        lineChart.setBorderColor(Color.TRANSPARENT);
        lineChart.setDescription("");
        lineChart.setNoDataText("");
        lineChart.setNoDataTextDescription("");
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getXAxis().setDrawAxisLine(false);

        // The data objects are fields and outlive the view, so entries and x labels left from an
        // earlier view are dropped here, and the data set is added only once.
        lineDataSet.clear();
        lineData.getXVals().clear();
        lineDataSet.setColor(Color.rgb(0,209,255));
        lineDataSet.setCircleColor(lineDataSet.getColor());
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setLineWidth(2f);
        // Ties the marker size to the line: a 2 px line gives circles of radius 3, in the data
        // set's own colour.
        lineDataSet.setCircleRadius(lineDataSet.getLineWidth()+1);
        lineDataSet.setLabel("Показания датчика");

        // This range holds until showReadings applies the sensor unit's range.
        setAxisRange(0f,100f);

        if (lineData.getDataSetCount() == 0) {
            lineData.addDataSet(lineDataSet);
        }
        lineChart.setData(lineData);
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();

        return lineChart;
    }

    @Override
    public void showReadings(CalibratedSensor sensor, SensorListController.SensorReadings readings) {

        if(lineChart != null) {

            // Clearing entries and labels together restarts x indices at 0; a null sensor or
            // readings leaves the chart empty.
            lineDataSet.clear();
            lineData.getXVals().clear();

            if(sensor != null && readings != null) {

                Mode mode = sensor.getMode();
                Unit unit = mode.getUnit();

                lineDataSet.setLabel(mode.getName());

                setAxisRange(unit.getMin(),unit.getMax());

                CircularArray<Float> buffer = readings.getBuffer();

                for(int i = 0; i < buffer.size(); i++) {

                    Float value = buffer.get(i);

                    // The x index is the entry count before the add, giving 0, 1, 2 in order to
                    // match the label added next.
                    Entry entry = new Entry(value, lineDataSet.getEntryCount());

                    lineData.addXValue(Integer.toString(lineData.getXValCount()));
                    lineData.addEntry(entry,0);

                    // Refresh and move happen on every pass, and only the final move stays: 25
                    // readings end at x = 14, and fewer than 11 give a negative x.
                    lineChart.notifyDataSetChanged();
                    lineChart.setVisibleXRangeMaximum(10);
                    lineChart.moveViewToX(lineData.getXValCount()-10 - 1);
                }
            }
        }
    }

    @Override
    public void appendLatest(CalibratedSensor sensor, SensorListController.SensorReadings readings) {

        if(lineChart != null && sensor != null && readings != null) {

            // Nothing is added while the readings hold no latest value.
            Float value = readings.getLatest();

            if(value != null) {
                Entry entry = new Entry(value, lineDataSet.getEntryCount());

                lineData.addXValue(Integer.toString(lineData.getXValCount()));
                lineData.addEntry(entry,0);

                lineChart.notifyDataSetChanged();
                lineChart.setVisibleXRangeMaximum(10);

                // Uses the same whole-step offset as showReadings: 25 points give x = 14.
                ViewportCenterJob.moveToX(lineChart,lineData.getXValCount()-10 - 1);
            }
        }
    }
}
