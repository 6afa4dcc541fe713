/*
 * Reports noise as the natural log of the mean absolute deviation of 13-bit shifted-frame samples.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.ShiftedFrame;

public class LogSensorC extends ShiftedFrame {
    protected LogSensorC(Driver driver, byte range) {
        super(driver, NoiseSpec.noise, range);
        scale = 8.685889638065037;
        offset = 20.157117433916618;
    }

    @Override
    public double readRaw() {
        // Uses the double overload of average, so fractions are kept; no deviation gives negative
        // infinity, and a mean deviation of e gives 1.
        return Math.log(average(absoluteDeviations(readValues())));
    }
}
