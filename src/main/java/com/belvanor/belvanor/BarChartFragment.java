/*
 * Plots one sensor's calibrated readings as bars on an MPAndroidChart bar chart, one bar per
 * reading, and scrolls so the newest ten stay in view. onCreateView builds the chart and attaches
 * the single data set. showReadings rebuilds the whole series from the readings buffer and takes
 * the y range from the sensor mode's unit, while appendLatest adds only the most recent reading.
 * Both data methods do nothing until onCreateView has set the chart field. An entry's x index and
 * its x label both come from the current counts, so they stay in step only while entries and
 * labels are cleared together.
 */
package com.belvanor.belvanor;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.CircularArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.belvanor.device.CalibratedSensor;
import com.belvanor.device.Mode;
import com.belvanor.device.Unit;

import java.util.ArrayList;

public class BarChartFragment extends Fragment implements MeasurementListener {

    /**
     * Holds exactly one data set, at index 0, which every addEntry call below targets.
     */
    private final BarData barData = new BarData();
    private final BarDataSet barDataSet = new BarDataSet(new ArrayList<>(), "");

    /**
     * Pins the left y axis to min..max and turns off the right axis, so only one scale is drawn;
     * before the view exists it does nothing.
     */
    private void setAxisRange(float min, float max) {

        if(chart != null) {
            YAxis axis = chart.getAxisLeft();

            axis.setAxisMinValue(min);
            axis.setAxisMaxValue(max);
            axis.setSpaceTop(3f);
            axis.setSpaceBottom(3f);

            chart.getAxisRight().setEnabled(false);
        }
    }

    private BarChart chart = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        chart = (BarChart)inflater.inflate(R.layout.bar_chart,container,false);

        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setBorderColor(Color.TRANSPARENT);
        chart.setDescription("");
        chart.setNoDataText("");
        chart.setNoDataTextDescription("");
        chart.getLegend().setEnabled(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getXAxis().setDrawAxisLine(false);

        // The data objects are fields and outlive the view, so entries and x labels left from an
        // earlier view are dropped here, and the data set is added only once.
        barDataSet.clear();
        barData.getXVals().clear();
        barDataSet.setColor(Color.rgb(0,209,255));
        barDataSet.setLabel("Показания датчика");

        // This range holds until showReadings applies the sensor unit's range.
        setAxisRange(0f,100f);

        if (barData.getDataSetCount() == 0) {
            barData.addDataSet(barDataSet);
        }

        chart.setData(barData);
        chart.notifyDataSetChanged();
        chart.invalidate();

        return chart;
    }

    @Override
    public void showReadings(CalibratedSensor sensor, SensorListController.SensorReadings readings) {

        if(chart != null) {

            // Clearing entries and labels together restarts the x indices at 0; a null sensor or
            // readings leaves the chart empty.
            barDataSet.clear();
            barData.getXVals().clear();

            if(sensor != null && readings != null) {

                Mode mode = sensor.getMode();
                Unit unit = mode.getUnit();

                barDataSet.setLabel(mode.getName());

                setAxisRange(unit.getMin(),unit.getMax());

                CircularArray<Float> buffer = readings.getBuffer();

                for(int i = 0; i < buffer.size(); i++) {

                    Float value = buffer.get(i);

                    // The x index is the entry count before the add, so entries get 0, 1, 2 in
                    // order, matching the label string added next.
                    BarEntry entry = new BarEntry(value, barDataSet.getEntryCount());

                    barData.addXValue(Integer.toString(barData.getXValCount()));
                    barData.addEntry(entry,0);

                    // The chart is refreshed and moved on every pass, but only the last move
                    // stays: its left edge goes to count minus 11, so 25 readings give x = 14, and
                    // fewer than 11 give a negative x.
                    chart.notifyDataSetChanged();
                    chart.setVisibleXRangeMaximum(10);
                    chart.moveViewToX(barData.getXValCount()-10 - 1);
                }
            }
        }
    }

    @Override
    public void appendLatest(CalibratedSensor sensor, SensorListController.SensorReadings readings) {

        if(chart != null && sensor != null && readings != null) {

            // Nothing is added while the readings hold no latest value.
            Float value = readings.getLatest();

            if(value != null) {
                BarEntry entry = new BarEntry(value, barDataSet.getEntryCount());

                barData.addXValue(Integer.toString(barData.getXValCount()));
                barData.addEntry(entry,0);

                chart.notifyDataSetChanged();
                chart.setVisibleXRangeMaximum(10);

                // The move goes through a queued view port job rather than moveViewToX, and the
                // half-step offset centres 25 points at x = 14.5.
                ViewportCenterJob.moveToX(chart,barData.getXValCount()-10 - 0.5f);
            }
        }
    }
}
