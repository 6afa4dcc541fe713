/*
 * Reads one two-byte sample per request and turns it into revolutions per minute. It holds the
 * last value when the reply starts with 0xFF.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.FrameBase;

public class RotationSensor extends FrameBase {
    /**
     * Starts at 0 and is carried across decode calls and across reads.
     */
    private long lastRpm;

    protected RotationSensor(Driver driver, byte range) {
        super(driver, new ConfiguredDevice(
                "Вращение", "об/мин", 0, 1000), range);
    }

    @Override
    protected long decode(byte[] raw) {
        long value;
        if (raw[0] == -1) {
            value = lastRpm;
        } else {
            int val = (unsignedByte(raw[0]) << 8) + unsignedByte(raw[1]);
            if (val != 0) {
                // Integer division: a count of 1250 gives 60,000,000 / 60,000 = 1000, and a count
                // of 1 gives 1,250,000.
                lastRpm = 60_000_000 / (val * 48);
            } else {
                // A zero count reports 0 and avoids dividing by zero.
                lastRpm = val;
            }
            value = lastRpm;
        }
        return value;
    }

    @Override
    protected int repeatCount() {
        return 1;
    }
}
