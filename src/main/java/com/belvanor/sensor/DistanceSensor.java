/*
 * Reads one two-byte sample per request and turns it into millimetres. It reuses the last distance
 * when the reply starts with 0xFF.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.FrameBase;

public class DistanceSensor extends FrameBase {
    /**
     * Starts at 0 and is carried across decode calls and across reads.
     */
    private long lastDistance;

    protected DistanceSensor(Driver driver, byte range) {
        super(driver, new ConfiguredDevice("Расстояние", "мм", 0, 10000 * 4), range);
    }

    @Override
    protected long decode(byte[] raw) {
        long value;
        // A first byte of 0xFF, which is -1 as a signed byte, repeats the previous value.
        if (raw[0] == -1) {
            value = lastDistance;
        } else {
            // E.g. 0x03, 0xE8 give 1000, and 1000 × 0.175 rounds to 175.
            lastDistance = Math.round(((unsignedByte(raw[0]) << 8) + unsignedByte(raw[1])) * 0.175);
            value = lastDistance;
        }
        return value;
    }

    @Override
    protected int repeatCount() {
        return 1;
    }
}
