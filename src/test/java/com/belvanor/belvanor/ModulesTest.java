/*
 * Robolectric tests of how Main turns plugged USB modules into sensors and readings, using
 * Screen.plug with a module type and a fixed reply, and Screen.unplugAll after each test. They
 * cover which modules reach the grid, Start/Stop polling and the table's newest-first order,
 * selection, the long-press baseline, detach and attach intents, a sensor walk while a module
 * arrives, polling after destroy, collectReadings rows with null gaps, and trimming of old
 * readings.
 */
package com.belvanor.belvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.belvanor.device.CalibratedSensor;
import com.ftdi.eeprom.D2xxManager;
import com.ftdi.eeprom.FT_Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    // The thermistor's 12-bit sample 1600 (36.97 °C) and the thermocouple's 3200 (200 °C).
    private static final byte[] MS6_REPLY = {0x0C, (byte) 0x80};
    // Half one 200 (18.94 V), half two 400 (68.86 V).
    private static final byte[] VOLTAGE_REPLY = {0x01, (byte) 0x90, 0x03, 0x20};

    private Screen screen;

    @Before
    public void register() {
        // Stored before each test so the registration form never covers the screen.
        Screen.registered();
    }

    @After
    public void unplug() {
        if (screen != null) {
            screen.close();
        }
        // Runs even when a test nulled screen, so no module carries over.
        Screen.unplugAll();
    }

    @Test
    public void pluggedModulesFillTheGrid() {
        Screen.plug("DET-1", "MS6", 0, MS6_REPLY);
        Screen.plug("DET-2", "NO_SUCH_MODULE", 0, MS6_REPLY);
        Screen.plug("DET-3", "VOLTAGE_HIGH", 1, VOLTAGE_REPLY);
        screen = Screen.start();
        Screen.waitFor(() -> screen.sensorCount() > 0);

        // Only the MS6 module's two sensors reach the grid; the other two plugged modules add
        // none.
        assertEquals(2, screen.sensorCount());
        assertEquals("Температура", screen.name(0));
        assertEquals("°C", screen.units(0));
        // No reading has been taken yet, so the value is empty.
        assertEquals("", screen.value(0));
        // The header is the first sensor's name and unit, as it is selected at start.
        assertEquals("Температура °C", screen.header());
    }

    @Test
    public void startReadsEverySecondAndStopStops() throws Exception {
        FT_Device module = Screen.plug("READ-1", "MS6", 0, MS6_REPLY);
        screen = Screen.startWith(2);
        screen.tapStartStop();
        assertEquals("Стоп", screen.startStop());
        screen.waitForReadings(1);
        screen.tapStartStop();
        assertEquals("Старт", screen.startStop());
        // Waits past any poll still due, so the row count taken next stays fixed.
        Thread.sleep(1500);
        Screen.idle();
        int before = screen.rows().size();
        assertEquals("36.97", screen.value(0));
        assertEquals("200.00", screen.value(1));

        // A new reply changes both channels; the next reading shows 25.00 and 256.00.
        module.setReply(new byte[]{0x10, 0x00});
        screen.tapStartStop();
        screen.waitForReadings(before + 1);

        List<String> rows = screen.rows();
        // Rows are newest first and numbered from 0 upward, so the new row has number before and
        // the oldest 0.
        assertEquals((before) + " 25.00", rows.get(0));
        assertEquals((before - 1) + " 36.97", rows.get(1));
        assertEquals("0 36.97", rows.get(rows.size() - 1));
        assertEquals("256.00", screen.value(1));
    }

    @Test
    public void tappingASensorSelectsIt() {
        Screen.plug("SEL-1", "VOLTAGE_HIGH", 0, VOLTAGE_REPLY);
        screen = Screen.startWith(2);
        screen.tapStartStop();
        screen.waitForReadings(1);
        assertEquals("Напряжение (1) В", screen.header());

        screen.select(1);

        assertEquals("Напряжение (2) В", screen.header());
        // The table now shows the second sensor's readings.
        assertEquals("68.86", screen.rows().get(0).split(" ")[1]);
        assertEquals("Напряжение (2)", screen.chartSet().getLabel());
        // The grid's checked item follows the selection.
        assertEquals(1, screen.grid().getCheckedItemPosition());
    }

    @Test
    public void longPressOnAValueMakesItTheBaseline() {
        // The current channel's sample 2000 now, 2100 after the long press: 100 × 0.00895 A.
        FT_Device module = Screen.plug("TARE-1", "CURRENT", 0, new byte[]{0x0F, (byte) 0xA0});
        screen = Screen.startWith(1);
        // The long press makes the current reading the baseline for later values.
        screen.cell(0).findViewById(R.id.idSensorReadingsValue).performLongClick();

        module.setReply(new byte[]{0x10, 0x68});
        screen.tapStartStop();
        screen.waitForReadings(1);

        // 100 × 0.00895 = 0.895, shown with two decimals as 0.90.
        assertEquals("0.90", screen.value(0));
    }

    @Test
    public void unpluggingRemovesTheSensorsAndPausesPolling() {
        Screen.plug("UNPLUG-1", "MS6", 0, MS6_REPLY);
        screen = Screen.startWith(2);
        screen.tapStartStop();
        screen.waitForReadings(1);

        D2xxManager.detach("UNPLUG-1");
        // The module is removed first, then the detach event is delivered.
        screen.sendDetached();

        Screen.waitFor(() -> screen.sensorCount() == 0);
        assertEquals("Старт", screen.startStop());
        // With no sensors the header is blank; trim allows leftover spaces.
        assertEquals("", screen.header().trim());
    }

    @Test
    public void anAttachIntentBringsInANewModule() {
        screen = Screen.start();
        Screen.idle();
        assertEquals(0, screen.sensorCount());

        Screen.plug("ATTACH-1", "VOLTAGE_HIGH", 0, VOLTAGE_REPLY);
        // The attach intent goes straight to the activity, as the system would deliver it.
        screen.controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));

        Screen.waitFor(() -> screen.sensorCount() == 2);
        assertEquals("Напряжение (1)", screen.name(0));
    }

    @Test
    public void aModulePluggedInWhileTheSensorsAreWalkedLeavesTheWalkWhole() {
        Screen.plug("WALK-1", "MS6", 0, MS6_REPLY);
        screen = Screen.startWith(2);
        // The iterator is taken before the second module arrives.
        Iterator<CalibratedSensor> walk = screen.main.controller.getSensors().iterator();
        walk.next();

        Screen.plug("WALK-2", "VOLTAGE_HIGH", 0, VOLTAGE_REPLY);
        screen.controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        Screen.waitFor(() -> screen.sensorCount() == 4);

        // After the list grew to four, the walk still yields the original next sensor.
        assertEquals("Температура", walk.next().getMode().getName());
    }

    @Test
    public void closingTheScreenStopsReading() throws Exception {
        Screen.plug("CLOSE-1", "MS6", 0, MS6_REPLY);
        screen = Screen.startWith(2);
        screen.tapStartStop();
        screen.waitForReadings(1);
        SensorListController readings = screen.main.controller;
        // Drives the activity through pause, stop and destroy, keeping the SensorListController
        // for the checks below.
        screen.controller.pause().stop().destroy();
        screen = null;
        // Lets any poll already under way finish before counting.
        Thread.sleep(1500);

        int before = readings.collectReadings(300).size();
        Thread.sleep(2500);
        // No rows are added in the 2.5 seconds after destroy.
        assertEquals(before, readings.collectReadings(300).size());
    }

    @Test
    public void collectedReadingsAreRowsWithGapsForLateSensors() {
        Screen.plug("COL-1", "MS6", 0, MS6_REPLY);
        screen = Screen.startWith(2);
        screen.tapStartStop();
        screen.waitForReadings(2);
        Screen.plug("COL-2", "VOLTAGE_LOW", 0, new byte[]{0x10, 0x00});
        screen.controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // Waits until the newest row holds a value for the third sensor.
        Screen.waitFor(() -> screen.sensorCount() == 3 && screen.main.controller.collectReadings(1).get(0).get(2) != null);
        screen.tapStartStop();

        List<List<Float>> rows = screen.main.controller.collectReadings(100);
        assertEquals(3, rows.get(0).size());
        assertEquals(36.97f, rows.get(0).get(0), 0.01f);
        assertEquals(200f, rows.get(0).get(1), 0.01f);
        // 2048 × 0.006 − 12.288 = 0 V
        assertEquals(0f, rows.get(0).get(2), 0.01f);
        // The oldest row predates the third sensor, so its column is null while the first sensor's
        // is set.
        assertNull(rows.get(rows.size() - 1).get(2));
        assertNotNull(rows.get(rows.size() - 1).get(0));
        // The argument limits how many rows are returned, newest first.
        assertEquals(1, screen.main.controller.collectReadings(1).size());
    }

    @Test
    public void theTableKeepsAtMost300AndNumbersOnAfterTrimming() {
        Screen.plug("TRIM-1", "MS6", 0, MS6_REPLY);
        screen = Screen.startWith(2);
        final SensorListController.SensorReadings[] selected = new SensorListController.SensorReadings[1];
        // setChart calls showReadings at once, which the null check below relies on.
        screen.main.controller.setChart(new MeasurementListener() {
            @Override
            public void showReadings(CalibratedSensor sensor, SensorListController.SensorReadings readings) {
                selected[0] = readings;
            }

            @Override
            public void appendLatest(CalibratedSensor sensor, SensorListController.SensorReadings readings) {
            }
        });
        assertNull(selected[0].getLatest());
        // Adds 301 readings, 0 to 300, to the selected sensor.
        for (int i = 0; i <= 300; i++) {
            selected[0].addReading(i);
        }
        // Pushes the new readings into the table.
        screen.main.controller.refreshViews();

        // 100 readings were dropped, leaving 201 rows.
        assertEquals(100, selected[0].getTrimmedCount());
        List<String> rows = screen.rows();
        assertEquals(201, rows.size());
        // Row numbers stay absolute after trimming: the newest is 300, and row 200 is reading 100.
        assertEquals("300 300.00", rows.get(0));
        assertEquals("100 100.00", rows.get(200));
        // getRecent returns the newest readings first.
        assertEquals(Arrays.asList(300f, 299f), selected[0].getRecent(2));
    }
}
