/*
 * Reads nitrogen oxide in ppm over 0 to 30 from one 12-bit sample per frame, with scale
 * 0.0146484375 and offset -30.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

public class NitrogenOxideSensor extends HalfSelectFrame {
    protected NitrogenOxideSensor(Driver driver, byte range) {
        super(driver, new ConfiguredDevice(
                "Оксид азота", "ppm", 0, 30), range);
        scale = 0.0146484375;
        offset = -30.0;
    }
}
