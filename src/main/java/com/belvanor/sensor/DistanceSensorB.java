/*
 * Sets up a serial sensor that reports distance in millimetres over a 0 to 4000 range.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.SerialSensor;

public class DistanceSensorB extends SerialSensor {
    protected DistanceSensorB(Driver driver) {
        super(driver, new ConfiguredDevice("Расстояние", "мм", 0, 4000));
    }
}
