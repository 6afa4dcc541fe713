package com.belvanor.belvanor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.ftdi.eeprom.D2xxManager;
import com.ftdi.eeprom.FT_Device;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.DataSet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives Main as a user would: start it, wait for polls, read and tap what the screen shows. */
class Screen {
    private static final List<String> plugged = new ArrayList<>();

    final ActivityController<Main> controller;
    final Main main;

    private Screen(ActivityController<Main> controller) {
        this.controller = controller;
        this.main = controller.get();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a teacher id, as a finished registration does, so the form does not open. */
    static void registered() {
        context().getSharedPreferences("com.belvanor.belvanor", Context.MODE_PRIVATE).edit()
                .putInt("TEACHER_BELVANOR_ID_KEY", 7).putInt("TEACHER_BELVANOR_ID_PIN", 1234).commit();
    }

    /** Plugs a stand-in module in; unplugAll takes it out after the test. */
    static FT_Device plug(String serial, String type, int flags, byte[] reply) {
        plugged.add(serial);
        return D2xxManager.attach(serial, type, flags, reply);
    }

    static void unplugAll() {
        for (String serial : plugged) {
            D2xxManager.detach(serial);
        }
        plugged.clear();
    }

    static Screen start() {
        return new Screen(Robolectric.buildActivity(Main.class).setup());
    }

    /** Starts Main and waits until its grid shows that many sensors. */
    static Screen startWith(int sensors) {
        Screen screen = start();
        waitFor(() -> screen.sensorCount() == sensors);
        return screen;
    }

    static Screen start(Intent intent) {
        return new Screen(Robolectric.buildActivity(Main.class, intent).setup());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper until the condition holds; the poll runs every second in real time. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(50);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    GridView grid() {
        return (GridView) main.findViewById(R.id.idSensorGrid);
    }

    ListView table() {
        return (ListView) main.findViewById(R.id.idReadingsTable);
    }

    int sensorCount() {
        return grid().getAdapter().getCount();
    }

    /** The grid cell at position, as the grid shows it. */
    View cell(int position) {
        return grid().getAdapter().getView(position, null, grid());
    }

    String name(int position) {
        return text(cell(position), R.id.idSensorName);
    }

    String value(int position) {
        return text(cell(position), R.id.idSensorReadingsValue);
    }

    String units(int position) {
        return text(cell(position), R.id.idSensorReadingsUnits);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    String header() {
        return text(main.findViewById(R.id.idMainLayout), R.id.idTableHeaderSensorName) + " "
                + text(main.findViewById(R.id.idMainLayout), R.id.idTableHeaderSensorUnits);
    }

    /** Table rows as "number value", newest first. */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView table = table();
        for (int i = 0; i < table.getAdapter().getCount(); i++) {
            View row = table.getAdapter().getView(i, null, table);
            rows.add(text(row, R.id.idTableReadingsTime) + " " + text(row, R.id.idTableReadingsValue));
        }
        return rows;
    }

    String startStop() {
        return ((TextView) main.findViewById(R.id.idStartStop)).getText().toString();
    }

    void tapStartStop() {
        main.findViewById(R.id.idStartStop).performClick();
        idle();
    }

    /** Taps the grid cell at position. */
    void select(int position) {
        cell(position).performClick();
        idle();
    }

    BarLineChartBase<?> chart() {
        View container = main.findViewById(R.id.idChartContainer);
        return (BarLineChartBase<?>) ((android.view.ViewGroup) container).getChildAt(0);
    }

    DataSet<?> chartSet() {
        return chart().getData().getDataSetByIndex(0);
    }

    /** Waits until each sensor has at least n readings after Start. */
    void waitForReadings(int n) {
        waitFor(() -> table().getAdapter().getCount() >= n);
    }

    void sendDetached() {
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle();
    }

    /** Stops polling, so no reading outlives the test, and destroys the activity. */
    void close() {
        if (!main.controller.isPaused()) {
            tapStartStop();
        }
        controller.pause().stop().destroy();
    }
}
