package com.belvanor.belvanor;

import com.belvanor.device.CalibratedSensor;

/**
 * Receives the selected sensor's readings: showReadings redraws all of them, appendLatest adds the
 * latest.
 */
public interface MeasurementListener {

    void showReadings(CalibratedSensor sensor, SensorListController.SensorReadings readings);

    void appendLatest(CalibratedSensor sensor, SensorListController.SensorReadings readings);
}
