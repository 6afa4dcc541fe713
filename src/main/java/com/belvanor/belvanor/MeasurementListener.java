package com.belvanor.belvanor;

import com.belvanor.device.CalibratedSensor;

/**
 * Receives the selected sensor's readings: onAdded redraws all of them, onRemoved appends the
 * latest.
 */
public interface MeasurementListener {

    void onAdded(CalibratedSensor sensor, SensorListController.SensorReadings readings);

    void onRemoved(CalibratedSensor sensor, SensorListController.SensorReadings readings);
}
