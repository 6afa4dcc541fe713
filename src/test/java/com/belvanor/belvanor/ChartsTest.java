/*
 * Robolectric tests of the chart fragments on the main screen, driven through Screen with one MS6
 * module attached as CHART-1, which gives two sensors. They check that the line and bar charts
 * both stay in step with the readings table for the selected sensor, and that a detached and
 * reattached fragment keeps one data set. They also check that selecting another sensor redraws
 * from that sensor's readings and axis range, and that the view keeps the newest ten entries in
 * view. Each test removes the module again after closing the screen.
 */
package com.belvanor.belvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.belvanor.device.CalibratedSensor;
import com.ftdi.eeprom.D2xxManager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    private Screen screen;

    @Before
    public void start() {
        // Called before start, so Main opens without the registration form, as MainScreenTest
        // checks.
        Screen.registered();
        D2xxManager.attach("CHART-1", "MS6", new byte[]{0x0C, (byte) 0x80});
        screen = Screen.start();
        // Both of the module's sensors must be in the grid before a test touches the chart.
        Screen.waitFor(() -> screen.sensorCount() == 2);
    }

    @After
    public void stop() {
        screen.close();
        D2xxManager.detach("CHART-1");
    }

    /** The table counts a reading as soon as it is taken; the chart once the poll has posted it. */
    private void assertChartFollowsTheTable() {
        // Waits rather than asserting at once, because the chart lags the table; then the x labels
        // must match the row count too.
        Screen.waitFor(() -> screen.chartSet().getEntryCount() == screen.rows().size());
        int rows = screen.rows().size();
        assertEquals(rows, screen.chart().getData().getXValCount());
    }

    @Test
    public void lineAndBarChartsShowTheSelectedSensor() {
        // Start, two readings, stop: the counts stay still while they are compared.
        screen.tapStartStop();
        screen.waitForReadings(2);
        screen.tapStartStop();
        assertTrue(screen.chart() instanceof LineChart);
        assertChartFollowsTheTable();
        assertEquals(36.97f, screen.chartSet().getEntryForIndex(0).getVal(), 0.01f);
        assertEquals(-50f, screen.chart().getAxisLeft().getAxisMinimum(), 0f);
        assertEquals(165f, screen.chart().getAxisLeft().getAxisMaximum(), 0f);

        // The switch replaces the fragment; idle lets the transaction and the posted setChart run.
        screen.main.findViewById(R.id.idChartSwitch).performClick();
        Screen.idle();
        assertTrue(screen.chart() instanceof BarChart);
        assertChartFollowsTheTable();
        int before = screen.rows().size();

        // One more reading checks that the bar chart also follows new data.
        screen.tapStartStop();
        screen.waitForReadings(before + 1);
        screen.tapStartStop();
        assertChartFollowsTheTable();
    }

    @Test
    public void aRecreatedChartViewStartsAfreshAndKeepsOneSeries() {
        screen.tapStartStop();
        screen.waitForReadings(2);
        screen.tapStartStop();
        // Two passes, switching chart at the end of each, so both the line and the bar fragment
        // are detached and reattached.
        for (int chart = 0; chart < 2; chart++) {
            android.app.Fragment fragment = screen.main.getFragmentManager().findFragmentById(R.id.idChartContainer);
            // commitNow applies each step at once, so the fragment's view is destroyed and created
            // again before the next reading.
            screen.main.getFragmentManager().beginTransaction().detach(fragment).commitNow();
            screen.main.getFragmentManager().beginTransaction().attach(fragment).commitNow();
            int before = screen.rows().size();
            screen.tapStartStop();
            screen.waitForReadings(before + 1);
            screen.tapStartStop();

            // The recreated view holds exactly one series, with as many x labels as entries.
            assertEquals(1, screen.chart().getData().getDataSetCount());
            assertEquals(screen.chartSet().getEntryCount(), screen.chart().getData().getXValCount());
            screen.main.findViewById(R.id.idChartSwitch).performClick();
            Screen.idle();
        }
    }

    @Test
    public void aNewSelectionRedrawsFromItsOwnReadings() {
        // Nothing is charted before the first reading.
        assertEquals(0, screen.chartSet().getEntryCount());
        screen.tapStartStop();
        screen.waitForReadings(1);
        screen.tapStartStop();

        // Selecting the second sensor must redraw from its own readings: first entry 200 and an
        // axis maximum of 1300.
        screen.select(1);

        assertChartFollowsTheTable();
        assertEquals(200f, screen.chartSet().getEntryForIndex(0).getVal(), 0.01f);
        assertEquals(1300f, screen.chart().getAxisLeft().getAxisMaximum(), 0f);
    }

    @Test
    public void theNewestTenStayInViewAndANullLatestAddsNothing() {
        // The fragment in the container is used directly through its MeasurementListener side.
        MeasurementListener chart = (MeasurementListener) screen.main.getFragmentManager().findFragmentById(R.id.idChartContainer);
        CalibratedSensor sensor = screen.main.controller.getSensors().iterator().next();
        // An inner class, so it is created through the controller instance.
        SensorListController.SensorReadings readings = screen.main.controller.new SensorReadings();

        // The readings are still empty, so the latest is null and appendLatest must add no entry.
        chart.appendLatest(sensor, readings);
        assertEquals(0, screen.chartSet().getEntryCount());

        // Adds 25 readings, 0 to 24; showReadings then draws all 25.
        for (int i = 0; i < 25; i++) {
            readings.addReading(i);
        }
        chart.showReadings(sensor, readings);
        assertEquals(25, screen.chartSet().getEntryCount());
        // With x from 0 to 24, the left edge at 14 leaves 24 ten units later; after one more
        // reading the window moves to 15–25.
        assertAtLeftEdge(14f);

        readings.addReading(25);
        chart.appendLatest(sensor, readings);
        assertEquals(26, screen.chartSet().getEntryCount());
        assertAtLeftEdge(15f);
    }

    /** x is at the content's left edge and the newest entry, ten later, is still in view. */
    private void assertAtLeftEdge(float x) {
        BarLineChartBase<?> view = screen.chart();
        RectF content = view.getViewPortHandler().getContentRect();
        assertTrue(content.width() > 0);
        // Three x values at y 0: the edge, ten past it and one before it, turned into pixels in
        // place.
        float[] points = {x, 0f, x + 10f, 0f, x - 1f, 0f};
        view.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(points);
        // Within half a pixel of the content's left edge.
        assertEquals(content.left, points[0], 0.5f);
        assertTrue(points[2] <= content.right + 0.5f);
        // The point one before x lies off the left edge, so the window starts exactly at x.
        assertTrue(points[4] < content.left);
    }
}
