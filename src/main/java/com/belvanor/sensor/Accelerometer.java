/*
 * Sets up a serial sensor with code 0xBB and a -16000 to 16000 mg range, and names it after the
 * axis the subclass passes in.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.SerialSensor;

public class Accelerometer extends SerialSensor {
    protected Accelerometer(Driver driver, String axis) {
        super(driver, 0xBB, new ConfiguredDevice("Акселерометр " + axis, "mg", -8000 * 2, 8000 * 2));
    }
}
