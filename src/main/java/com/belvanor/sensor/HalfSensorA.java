/*
 * Reads one 12-bit sample per frame under PressureScale's units mode, with a fixed scale and
 * offset.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

public class HalfSensorA extends HalfSelectFrame implements PressureScale {
    public HalfSensorA(Driver driver, byte range) {
        super(driver, units, range);
        scale = 0.2496159656;
        offset = -30.9851;
    }
}
