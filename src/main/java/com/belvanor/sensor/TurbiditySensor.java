/*
 * Reports turbidity as the root mean square of three-byte sample deviations from their truncated
 * mean, with calibration and warmup enabled.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.ThreeByteFrame;

public class TurbiditySensor extends ThreeByteFrame {
    protected TurbiditySensor(Driver driver, byte range) {
        super(driver, new ConfiguredDevice(
                "Мутность", "ЕМФ", 0, 1), range);
    }

    @Override
    public boolean supportsCalibration() {
        return true;
    }

    @Override
    public boolean requiresWarmup() {
        return true;
    }

    @Override
    public double readRaw() {
        // No log is taken here, so steady samples give 0 and deviations {3, 4} give about 3.54.
        return rootMeanSquare(absoluteDeviations(readValues()));
    }
}
