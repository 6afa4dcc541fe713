/*
 * Reports noise as the base-10 log of the root mean square of each three-byte sample's deviation
 * from the truncated mean.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.ThreeByteFrame;

public class LogSensorA extends ThreeByteFrame {
    protected LogSensorA(Driver driver, byte range) {
        super(driver, NoiseSpec.noise, range);
        scale = 20;
        offset = -7.0;
    }

    @Override
    public double readRaw() {
        // Identical samples give log10(0), which is negative infinity; deviations that are all 10
        // give 1.
        return Math.log10(rootMeanSquare(absoluteDeviations(readValues())));
    }
}
