/*
 * Binds the serial sensor base to the HumiditySpec.humidity mode and changes nothing else.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.SerialSensor;

public class ConfigSensorA extends SerialSensor {
    protected ConfigSensorA(Driver driver) {
        super(driver, HumiditySpec.humidity);
    }
}
