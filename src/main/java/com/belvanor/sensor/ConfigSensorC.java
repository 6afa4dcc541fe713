/*
 * Binds the serial sensor base to the UvIntensitySpec.uvIntensity mode and changes nothing else.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.SerialSensor;

public class ConfigSensorC extends SerialSensor {
    protected ConfigSensorC(Driver driver) {
        super(driver, UvIntensitySpec.uvIntensity);
    }
}
