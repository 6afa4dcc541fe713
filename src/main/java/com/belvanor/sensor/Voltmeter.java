/*
 * Reads voltage over -10 to 10 В with scale 0.006, offset -12.288 and a warmup requirement. It
 * keeps the first of the two 12-bit reads in each frame.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

public class Voltmeter extends HalfSelectFrame {
    protected Voltmeter(Driver driver, byte range) {
        super(Half.FIRST,
                driver, new ConfiguredDevice(
                "Вольтметр", "В", -10, 10), range);
        scale = 0.006;
        offset = -12.288;
    }

    @Override
    public boolean requiresWarmup() {
        return true;
    }
}
