/*
 * Reads one 13-bit shifted-frame sample per frame under PressureScale's units mode, with the same
 * scale and offset as HalfSensorA.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.ShiftedFrame;

public class ShiftedSensorA extends ShiftedFrame implements PressureScale {
    public ShiftedSensorA(Driver driver, byte range) {
        super(driver, units, range);
        scale = 0.2496159656;
        offset = -30.9851;
    }
}
