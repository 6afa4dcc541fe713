/*
 * Builds the settings dialog for one sensor. Two spinners change the sensor's mode and that mode's
 * unit, and panels open the manual, post a registration, disconnect the sensor or start
 * calibration. Mode and unit choices are written straight to the sensor, then
 * controller.refreshViews updates the grid and header. The unit spinner is rebuilt whenever the
 * mode changes, and its listener reads unitsByName at selection time. Only the latest dialog is
 * kept.
 */
package com.belvanor.belvanor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.common.base.Function;
import com.belvanor.device.CalibratedSensor;
import com.belvanor.device.Mode;
import com.belvanor.device.Unit;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class SensorSettingsDialog {
    private final CalibrationController calibration;
    private final ManualViewer manualDialog;
    private final Activity context;
    private final SensorListController controller;
    private Dialog dialog;
    /**
     * Maps display names to units for the current mode. It is replaced, not cleared, on each
     * rebuild, so the unit listener sees only the newest mode's units.
     */
    private Map<String, Unit> unitsByName;

    public SensorSettingsDialog(Activity context, SensorListController controller, CalibrationController calibration, ManualViewer manualDialog) {
        this.context = context;
        this.controller = controller;
        this.calibration = calibration;
        this.manualDialog = manualDialog;
    }

    /**
     * Labels come from the map keys in the mode's own order. The spinner starts at the current
     * unit, or at 0 if that unit is not among the mode's units.
     */
    private void populateUnitSpinner(CalibratedSensor sensor, Spinner spinner) {
        Mode mode = sensor.getMode();
        Unit selected = mode.getUnit();

        int selectedIndex = 0;
        unitsByName = new LinkedHashMap<>();
        int index = 0;
        for (Unit unit : mode.getUnits()) {
            String name = unit.getName();
            if (unit.equals(selected)) {
                selectedIndex = index;
            }
            unitsByName.put(name, unit);
            index++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, unitsByName.keySet().toArray(new String[unitsByName.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selectedIndex);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showSettings(final CalibratedSensor sensor) {
        // Replaces any earlier dialog reference; dismissDialog only closes the one created last.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settings);

        // Same pattern as the unit spinner: names follow the sensor's mode order, and the spinner
        // starts at the current mode or at 0.
        Mode selected = sensor.getMode();
        int selectedIndex = 0;
        int index = 0;
        final Map<String, Mode> modes = new LinkedHashMap<>();
        for (Mode mode : sensor.getModes()) {
            String name = mode.getName();
            if (mode.equals(selected)) {
                selectedIndex = index;
            }
            modes.put(name, mode);
            index++;
        }

        final Spinner unitSpinner = dialog.findViewById(R.id.edSettingsUnitSpinner);
        populateUnitSpinner(sensor, unitSpinner);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Mode mode = sensor.getMode();
                String item = (String) parent.getItemAtPosition(position);
                // Looks the name up in the map current at selection time, so after a mode change
                // it resolves against the new mode's units.
                mode.setUnit(unitsByName.get(item));
                controller.refreshViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner sensorTypeSelect = dialog.findViewById(R.id.edSettingsTypeSpinner);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, modes.keySet().toArray(new String[modes.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sensorTypeSelect.setAdapter(adapter);
        sensorTypeSelect.setSelection(selectedIndex);
        sensorTypeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                Mode mode = modes.get(item);
                // The unit list depends on the mode, so it is rebuilt before the views refresh.
                // Otherwise the unit spinner would still list the old mode's units.
                sensor.setMode(mode);
                populateUnitSpinner(sensor, unitSpinner);
                controller.refreshViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dialog.findViewById(R.id.idSettingsSensorInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes settings before opening the manual, so only one of the two dialogs is
                // showing.
                dismissDialog();
                manualDialog.showManual(sensor);
            }
        });

        dialog.findViewById(R.id.idSettingsRegisterContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // A missing stored id is sent as -1. The request carries that id and the sensor
                // channel's serial number, and the result callback ignores the reply.
                Integer id = preferences.getInt("TEACHER_BELVANOR_ID_KEY", -1);
                Map<String, String> params = new HashMap<>();
                params.put("id", id.toString());
                params.put("serial", sensor.getChannel().getSerialNumber());

                new CloudPostTask(context, "https://cloud.vendor.example/api/sensor.php", params, new Function<Map<String, Object>, Void>() {
                    @Override
                    public Void apply(Map<String, Object> result) {
                        return null;
                    }
                }).execute((Void) null);
            }
        });

        dialog.findViewById(R.id.idSettingsDisableContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the sensor from the controller's set first; the controller then updates
                // the selection on the UI thread.
                controller.disconnectSensor(sensor);
                dismissDialog();
            }
        });

        LinearLayout calibrationPanel = dialog.findViewById(R.id.idSettingsCalibrateContainer);
        // Sensors without calibration lose the panel from the layout entirely rather than showing
        // a disabled entry.
        if (!sensor.supportsCalibration()) {
            RelativeLayout root = dialog.findViewById(R.id.settingsLayout);
            root.removeView(calibrationPanel);
        } else {
            calibrationPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes settings first, so the calibration screen does not open on top of it.
                    dismissDialog();
                    calibration.startCalibration(sensor);
                }
            });
        }

        dialog.show();
    }
}
