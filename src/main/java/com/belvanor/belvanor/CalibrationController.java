/*
 * Shows a calibration dialog for one CalibratedSensor, titled with its mode's name and unit, and
 * wires its three buttons straight to that sensor. Add parses the typed field and passes the float
 * to addCalibrationPoint, save calls saveCalibration and then closes the dialog, and clear calls
 * clearCalibration. A bad number or a DriverException becomes a long toast and leaves the dialog
 * open. Only the most recently started dialog is held, and dismissCalibration closes that one.
 */
package com.belvanor.belvanor;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvanor.device.CalibratedSensor;
import com.belvanor.device.DriverException;

/**
 * Calibration dialog: each typed real value becomes a point at the current raw reading; save
 * writes the points to the module's EEPROM, clear drops the current mode's points.
 */
class CalibrationController {
    /**
     * Serves both as the dialog's context and as the context for every toast.
     */
    private final Main activity;
    /**
     * Null while no dialog is open; set by startCalibration and cleared again by
     * dismissCalibration.
     */
    private Dialog dialog;

    public CalibrationController(Main activity) {
        this.activity = activity;
    }

    /**
     * A call before any dialog was started, or a second call, does nothing because the field is
     * null.
     */
    public void dismissCalibration() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void startCalibration(final CalibratedSensor sensor) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calibration);

        ((TextView) dialog.findViewById(R.id.idCalibrationSensorName)).setText(
                sensor.getMode().getName() + ", " + sensor.getMode().getUnit().getName());
        // Final so the anonymous listeners below can read the field when clicked.
        final EditText valueField = dialog.findViewById(R.id.edCalibrationValue);

        dialog.findViewById(R.id.idCalibrationAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Float.parseFloat throws NumberFormatException for empty or non-numeric text,
                    // so an empty field gives a toast and adds no point.
                    sensor.addCalibrationPoint(Float.parseFloat(valueField.getText().toString()));
                    // Cleared only after the sensor accepted the point, so a rejected value stays
                    // in the field to be corrected.
                    valueField.setText("");
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, "Введите число", Toast.LENGTH_LONG).show();
                } catch (DriverException e) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.findViewById(R.id.idCalibrationSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sensor.saveCalibration();
                    // Reached only if saveCalibration returned; on a DriverException the dialog
                    // stays open so the user can retry.
                    dismissCalibration();
                } catch (DriverException e) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.findViewById(R.id.idCalibrationClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives no feedback and leaves the dialog open.
                sensor.clearCalibration();
            }
        });

        dialog.show();
    }
}
