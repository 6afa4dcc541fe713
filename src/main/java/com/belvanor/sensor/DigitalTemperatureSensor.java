/*
 * Declares a four-byte integer sensor with a -50 to 165 °C range; its readRaw returns 25 without
 * using the channel, and its convert returns 0.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.IntFrame;

public class DigitalTemperatureSensor extends IntFrame {
    public DigitalTemperatureSensor(Driver driver, byte range) {
        super(driver, new ConfiguredDevice(
                "Температура", "°C", -50, 165), range);
    }

    @Override
    protected int convert(int raw) {
        return 0;
    }

    @Override
    public double readRaw() {
        return 25;
    }
}
