/*
 * Keeps the live set of sensors, samples them on a background timer and feeds their histories to a
 * sensor grid, a readings table and a chart. The device scanner's add and remove callbacks change
 * the sensor set and driver map off the UI thread, then post selection updates to the UI thread. A
 * single scheduled poller either rescans devices after a reset or, when unpaused with a driver
 * present, reads every sensor into its SensorReadings and notifies the views. Detach broadcasts,
 * launch intents and sampling failures all lead to resetState, which closes dialogs and forces a
 * rescan on the next tick.
 */
package com.belvanor.belvanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.support.v4.util.CircularArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Function;
import com.belvanor.device.CalibratedSensor;
import com.belvanor.device.Driver;
import com.belvanor.device.DeviceManager;
import com.belvanor.device.Mode;
import com.belvanor.device.UsbDeviceScanner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SensorListController {

    // The driver thread adds and removes sensors while the poll thread and the UI walk them.
    private final Set<CalibratedSensor> sensors = new CopyOnWriteArraySet<>();
    /**
     * Histories are keyed by sensor hashCode rather than by sensor, so a sensor object with the
     * same hash keeps its earlier readings. Entries are added on demand and never removed here.
     */
    private final Map<Integer, SensorReadings> readingsByKey = new ConcurrentHashMap<>();
    private final Main activity;
    private final CalibrationController calibration;
    private final DeviceManager deviceManager;
    /**
     * Each driver's component list is kept so onRemoved can drop exactly the sensors that driver
     * contributed. Sampling runs only while this map is non-empty.
     */
    private final Map<Driver, List<CalibratedSensor>> devices = new ConcurrentHashMap<>();
    private final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor();
    private View tableView;
    private LayoutInflater inflater = null;
    private ReadingsTableAdapter readingsAdapter;
    private SensorListAdapter sensorAdapter;
    private CalibratedSensor selectedSensor;
    private MeasurementListener chart = null;

    /**
     * Starts paused, so nothing is sampled until setPaused(false) or togglePaused is called. It is
     * forced back to paused whenever the sensor set empties.
     */
    private boolean paused = true;
    /**
     * Volatile because the detach receiver and UI-thread calls set it while the poll thread reads
     * and clears it. Starting true makes the first tick scan for devices.
     */
    private volatile boolean refreshNeeded = true;
    private final SensorSettingsDialog settingsDialog;
    private final ManualViewer manualDialog;
    private final BroadcastReceiver detachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in the constructor already limits deliveries to this action. A
            // match closes the dialogs and schedules a rescan.
            if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(intent.getAction())) {
                resetState();
            }
        }
    };

    public SensorListController(Main activity) {
        this.activity = activity;
        this.calibration = new CalibrationController(activity);
        this.manualDialog = new ManualViewer(activity);
        this.settingsDialog = new SensorSettingsDialog(activity, this, this.calibration, this.manualDialog);
        this.deviceManager = new UsbDeviceScanner(activity, 1000, 64*1024, 64*1024, 16);

        this.deviceManager.setOnAdded(new Function<Driver, Void>() {
            @Override
            public Void apply(Driver driver) {

                List<CalibratedSensor> components = driver.getComponents();

                devices.put(driver, components);
                // Checked before any sensor is added: if the set was empty, the first sensor of
                // this driver becomes the selection.
                final boolean onInit = sensors.isEmpty();
                for (CalibratedSensor sensor : components) {
                    addSensor(sensor);
                }

                SensorListController.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSensorsChanged(onInit);
                    }
                });
                return null;
            }
        });

        this.deviceManager.setOnRemoved(new Function<Driver, Void>() {
            @Override
            public Void apply(Driver driver) {

                // Removes only the sensors this driver contributed; their readings stay in
                // readingsByKey.
                for (CalibratedSensor sensor : devices.remove(driver)) {
                    removeSensor(sensor);
                }

                // Computed after removal, so an emptied set makes onSensorsChanged select null and
                // pause sampling.
                final boolean onInit = sensors.isEmpty();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSensorsChanged(onInit);
                    }
                });
                return null;
            }
        });

        inflater = activity.getLayoutInflater();

        poller.scheduleWithFixedDelay(new PollTask(),
                0, 1000, TimeUnit.MILLISECONDS);

        activity.registerReceiver(detachReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        resetState();
    }

    /**
     * Creates an empty history only when none exists for this hash, so re-adding a sensor keeps
     * its buffered readings and trimmed count.
     */
    private void addSensor(CalibratedSensor sensor) {
        int key = sensor.hashCode();
        if (!readingsByKey.containsKey(key)) {
            readingsByKey.put(key, new SensorReadings());
        }
        sensors.add(sensor);
    }

    /**
     * With onInit true, selects whichever sensor the set yields first (insertion order for a
     * CopyOnWriteArraySet) and checks grid row 0 to match. With an empty set that selection is
     * null. An empty set always pauses.
     */
    private void onSensorsChanged(boolean onInit) {
        notifySensorAdapter();
        if (onInit) {
            Iterator<CalibratedSensor> iterator = sensors.iterator();
            selectSensor(iterator.hasNext() ? iterator.next() : null);
            if (sensorAdapter != null) {
                sensorAdapter.grid.setItemChecked(0, true);
            }
        }
        if (sensors.isEmpty()) {
            setPaused(true);
        }
    }

    private void removeSensor(CalibratedSensor sensor) {
        sensors.remove(sensor);
    }

    private void selectSensor(CalibratedSensor sensor) {
        selectedSensor = sensor;
        updateHeader();
        updateChart();
    }

    private SensorReadings readingsFor(CalibratedSensor sensor) {
        return sensor != null ? readingsByKey.get(sensor.hashCode()) : null;
    }

    private void notifySensorAdapter() {
        if (sensorAdapter != null) {
            sensorAdapter.notifyDataSetChanged();
        }
    }

    private void updateChart() {
        if (chart != null) {
            chart.showReadings(getSelectedSensor(), getSelectedReadings());
        }
    }

    /**
     * The flag is cleared before the refresh, so a reset that arrives while refresh runs sets it
     * again and is not lost. A failed refresh sets it back so the next tick retries.
     */
    private void refreshDevices() {
        refreshNeeded = false;
        try {
            this.deviceManager.refresh();
        } catch (Exception e) {
            refreshNeeded = true;
        }
    }

    /**
     * Closes the settings, calibration and manual dialogs and makes the next poll rescan devices
     * instead of sampling.
     */
    private void resetState() {
        settingsDialog.dismissDialog();
        calibration.dismissCalibration();
        manualDialog.dismissDialog();
        refreshNeeded = true;
    }

    private CalibratedSensor getSelectedSensor() {
        return selectedSensor;
    }

    private SensorReadings getSelectedReadings() {
        return readingsFor(selectedSensor);
    }

    /**
     * Also notifies the readings table. With no selected sensor or no mode, the name and unit
     * labels are blanked. Nothing happens to the header until setHeaderView supplies the view.
     */
    private void updateHeader() {
        notifyReadingsChanged();
        if (tableView != null) {
            LinearLayout header = tableView.findViewById(R.id.idReadingsTableHeader);
            if (header != null) {
                CalibratedSensor sensor = getSelectedSensor();
                Mode mode = sensor != null ? sensor.getMode() : null;
                ((TextView) header.findViewById(R.id.idTableHeaderSensorName)).setText(mode != null ? mode.getName() : "");
                ((TextView) header.findViewById(R.id.idTableHeaderSensorUnits)).setText(mode != null ? mode.getUnit().getName() : "");
            }
        }
    }

    private void notifyReadingsChanged() {
        if (readingsAdapter != null) {
            readingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the selected sensor's newest data instead of redrawing. The chart is used without a
     * null check, so this relies on setChart having run before the first sampled tick reaches the
     * UI thread.
     */
    private void updateChartData() {
        chart.appendLatest(getSelectedSensor(), getSelectedReadings());
    }


    public SensorListAdapter createSensorAdapter(GridView grid) {
        sensorAdapter = new SensorListAdapter(grid);
        return sensorAdapter;
    }

    /**
     * Turns per-sensor histories into rows: row i holds each sensor's i-th newest reading, in set
     * iteration order, padded with null where a sensor has fewer. Example with last 5: A holds
     * a1..a3 and B holds b1, giving rows [a3,b1], [a2,null], [a1,null].
     */
    public List<List<Float>> collectReadings(int last) {
        List<List<Float>> collected = new ArrayList<>();

        int size = 0;
        for (CalibratedSensor sensor : sensors) {
            List<Float> latest = readingsFor(sensor).getRecent(last);
            size = size < latest.size() ? latest.size() : size;
            collected.add(latest);
        }

        List<List<Float>> asRows = new ArrayList<>();
        for (int i = 0; i < size; i++) {

            List<Float> row = new ArrayList<>();
            for (List<Float> list : collected) {
                if (list.size() > i) {
                    row.add(list.get(i));
                } else {
                    row.add(null);
                }
            }
            asRows.add(row);
        }

        return asRows;
    }

    public Set<CalibratedSensor> getSensors() {
        return sensors;
    }

    public void setHeaderView(View view) {
        tableView = view;
        updateHeader();
    }

    /**
     * Removes only the sensor, not its driver, so the driver stays in devices and its other
     * sensors keep being polled.
     */
    public void disconnectSensor(final CalibratedSensor sensor) {
        removeSensor(sensor);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateChart();
                // A new selection is needed when nothing is left or when the removed sensor was
                // the selected one. Otherwise the current selection stays.
                final boolean newSelection = sensors.isEmpty() || getSelectedSensor() == sensor;
                onSensorsChanged(newSelection);
            }
        });
    }

    public void setChart(MeasurementListener chart) {
        this.chart = chart;
        // Shows the current selection at once rather than waiting for the next sample.
        chart.showReadings(getSelectedSensor(), getSelectedReadings());
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        activity.updateStartStopButton();
    }

    public ReadingsTableAdapter createReadingsAdapter() {
        readingsAdapter = new ReadingsTableAdapter();
        return readingsAdapter;
    }

    public void refreshViews() {
        notifySensorAdapter();
        updateHeader();
    }

    public void unregister() {
        activity.unregisterReceiver(detachReceiver);
        poller.shutdown();
    }

    /**
     * Only logs the attach or detach action. Whatever the intent, state is reset so the poller
     * rescans devices.
     */
    public void handleIntent() {
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            Log.d("SensorApp", "device attached " + device);
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            Log.d("SensorApp", "device detached");
        }
        resetState();
    }

    public boolean isPaused() {
        return paused;
    }

    public void togglePaused() {
        setPaused(!paused);
    }

    public class ReadingsTableAdapter extends BaseAdapter {

        private ReadingsTableAdapter() {
        }

        @Override
        public int getCount() {
            // Row count follows the selected sensor's buffer, so switching sensors changes the
            // table length. No selection gives zero rows.
            SensorReadings list = getSelectedReadings();
            return list != null ? list.getBuffer().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SensorReadings readings = getSelectedReadings();
            if (readings == null) {
                return null;
            }

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.readings_item, parent, false);
            }

            CircularArray<Float> data = readings.getBuffer();

            TextView timeView = convertView.findViewById(R.id.idTableReadingsTime);
            // Rows run newest first: position p shows buffer index size-p-1, labelled with its
            // overall sample number trimmedCount+index. Example: trimmedCount 100 and 250 buffered
            // readings make row 0 show index 249, labelled 349.
            timeView.setText(Integer.toString(readings.getTrimmedCount() + (data.size() - position - 1)));

            TextView valueView = convertView.findViewById(R.id.idTableReadingsValue);
            valueView.setText(String.format("%.2f", data.get(data.size() - position - 1)));

            return convertView;
        }
    }

    private class PollTask implements Runnable {
        @Override
        public void run() {

            // After a reset the device list is refreshed first; later runs sample every sensor.
            if (refreshNeeded) {
                refreshDevices();
            } else if (!devices.isEmpty() && !paused) {
                // Any exception while reading resets state, so the next tick rescans instead of
                // sampling. The UI update is posted only after every sensor has been read.
                try {
                    for (CalibratedSensor sensor : sensors) {
                        readingsFor(sensor).addReading(sensor.read());
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifySensorAdapter();
                            notifyReadingsChanged();
                            updateChartData();
                        }
                    });
                } catch (Exception e) {
                    resetState();
                }
            }
        }
    }

    public class SensorListAdapter extends BaseAdapter {

        private final GridView grid;

        private SensorListAdapter(GridView grid) {
            this.grid = grid;
        }

        @Override
        public int getCount() {
            return sensors.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Copies the set to a list to index it by position, so row order is the set's
            // iteration order at the moment the row is drawn.
            final CalibratedSensor sensor = new ArrayList<>(sensors).get(position);
            SensorReadings readings = readingsFor(sensor);
            Mode mode = sensor.getMode();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sensor_item, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.idSensorName)).setText(mode.getName());
            ((TextView) convertView.findViewById(R.id.idSensorReadingsUnits)).setText(mode.getUnit().getName());

            TextView valueView = convertView.findViewById(R.id.idSensorReadingsValue);
            Float latest = readings.getLatest();
            valueView.setText(latest != null ? String.format("%.2f", latest) : "");
            // Long-pressing the value calls warmUp on this sensor. Like the other listeners, it is
            // reattached on every call, so a recycled row acts on the sensor it now shows.
            valueView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    sensor.warmUp();
                    return true;
                }
            });

            ImageButton settingsButton = convertView.findViewById(R.id.idSensorSettings);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsDialog.showSettings(sensor);
                }
            });

            // Tapping a row checks it in the grid and makes its sensor the selection shown in the
            // table and chart.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grid.setItemChecked(position, true);
                    selectSensor(sensor);
                }
            });

            return convertView;
        }

    }

    /**
     * Holds one sensor's history, oldest first, plus how many old readings were dropped so table
     * labels keep counting.
     */
    public class SensorReadings {

        private final CircularArray<Float> buffer = new CircularArray<>(300);
        private int trimmedCount;

        public int getTrimmedCount() {
            return trimmedCount;
        }

        /**
         * Returns up to last readings, newest first. A value of last at or below zero gives an
         * empty list, and one above the size gives all readings. Example: readings r1..r5 with
         * last 2 give [r5, r4].
         */
        public List<Float> getRecent(int last) {
            List<Float> list = new ArrayList<>();

            int size = buffer.size();
            int minIndex = Math.max(0, size - last);
            for (int i = size - 1; i >= minIndex; i--) {
                list.add(buffer.get(i));
            }
            return list;
        }

        public void addReading(float reading) {
            buffer.addLast(reading);
            // Keep the buffer bounded: drop the oldest 100 readings once it exceeds 300.
            if (buffer.size() > 300) {
                buffer.removeFromStart(100);
                // Example: the 301st reading leaves 201 buffered and trimmedCount at 100, so
                // labels continue from where the dropped readings ended.
                trimmedCount += 100;
            }
        }

        /**
         * On an empty buffer getLast throws, and that is turned into null, which the grid shows as
         * an empty value.
         */
        public Float getLatest() {
            try {
                return buffer.getLast();
            } catch (ArrayIndexOutOfBoundsException e) {
                return null;
            }
        }

        public CircularArray<Float> getBuffer() {
            return buffer;
        }
    }
}
