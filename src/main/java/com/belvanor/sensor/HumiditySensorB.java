/*
 * Binds the serial sensor base to the TemperatureSpec.temperature mode and changes nothing else.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.SerialSensor;

public class HumiditySensorB extends SerialSensor {
    protected HumiditySensorB(Driver driver) {
        super(driver, TemperatureSpec.temperature);
    }
}
