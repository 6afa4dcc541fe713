/*
 * Reads current in mA over -20 to 20 with scale 0.01, offset -20.48 and a warmup requirement. It
 * keeps the second of the two 12-bit reads in each frame.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

public class Galvanometer extends HalfSelectFrame {
    protected Galvanometer(Driver driver, byte range) {
        super(Half.SECOND,
                driver, new ConfiguredDevice(
                "Гальванометр", "мА", -20, 20), range);
        scale = 0.01;
        offset = -20.48;
    }

    @Override
    public boolean requiresWarmup() {
        return true;
    }
}
