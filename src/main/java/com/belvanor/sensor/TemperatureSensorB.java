package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.IntFrame;

public class TemperatureSensorB extends IntFrame {
    public TemperatureSensorB(Driver driver, byte range) {
        super(driver, new ConfiguredDevice(
                "Температура", "°C", -200, 1300), range);
        scale = 0.0625;
    }

    @Override
    protected int convert(int raw) {
        // Keeps bits 18–31 as a signed value, e.g. 0x01900000 gives 400 and 0xFE700000 gives -400.
        return (raw >> 16) & ~3;
    }
}
