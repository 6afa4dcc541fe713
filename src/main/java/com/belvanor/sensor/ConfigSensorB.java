/*
 * Binds the serial sensor base to the NoiseSpec.noise mode and changes nothing else.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.SerialSensor;

public class ConfigSensorB extends SerialSensor {
    protected ConfigSensorB(Driver driver) {
        super(driver, NoiseSpec.noise);
    }
}
