/*
 * Reads oxygen in percent over 0 to 25 from one 12-bit sample per frame, using a negative scale
 * and offset 50.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

public class OxygenSensor extends HalfSelectFrame {
    protected OxygenSensor(Driver driver, byte range) {
        super(driver, new ConfiguredDevice("Кислород", "%", 0, 25), range);
        scale = -0.01220703125;
        offset = 50.0;
    }
}
