/*
 * Reads a magnetic field over -400 to 400 Гс from 13-bit shifted-frame samples, with scale
 * 0.32224, offset -500 and a warmup requirement.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.ShiftedFrame;

public class MagneticFieldA extends ShiftedFrame {
    /**
     * Static, so every instance of this class shares one mode object.
     */
    private static final ConfiguredDevice MAGNETIC_FIELD = new ConfiguredDevice(
            "Магнитное поле",
            "Гс",
            -400,
            400);

    public MagneticFieldA(Driver driver, byte range) {
        super(driver, MAGNETIC_FIELD, range);
        scale = 0.32224;
        offset = -500.0;
    }

    @Override
    public boolean requiresWarmup() {
        return true;
    }
}
