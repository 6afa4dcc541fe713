/*
 * Reads register -13, which RegisterDevice follows with its longest pause of 96, and reports the
 * value under the temperature spec.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;

public class HumiditySensor extends RegisterDevice {
    public HumiditySensor(Driver driver) {
        super(driver, TemperatureSpec.temperature);
        scale = 175.72;
        offset = -46.85;
    }

    @Override
    public double readRaw() {
        return readRegister((byte) -13);
    }
}
