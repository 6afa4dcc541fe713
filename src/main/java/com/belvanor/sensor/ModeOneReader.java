/*
 * Reads register -11, which RegisterDevice follows with a 35 pause, and reports the value under
 * the humidity spec with scale 125 and offset -6.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;

public class ModeOneReader extends RegisterDevice {
    public ModeOneReader(Driver driver) {
        super(driver, HumiditySpec.humidity);
        scale = 125;
        offset = -6;
    }

    @Override
    public double readRaw() {
        return readRegister((byte) -11);
    }
}
