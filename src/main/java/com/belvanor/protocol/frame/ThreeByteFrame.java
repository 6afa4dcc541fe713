/*
 * Reads three-byte samples and packs the low two bits of the first byte, the whole second byte and
 * the top six bits of the third into a 16-bit count.
 */
package com.belvanor.protocol.frame;

import com.belvanor.device.Driver;
import com.belvanor.device.Mode;

abstract public class ThreeByteFrame extends FrameBase {
    protected ThreeByteFrame(Driver driver, Mode mode, byte range) {
        super(driver, mode, range);
    }

    @Override
    protected long decode(byte[] raw) {
        // E.g. 0x01, 0x80, 0x04 give 16384 | 8192 | 1 = 24577.
        return ((unsignedByte(raw[0]) & 0x03) << 14)
                | (unsignedByte(raw[1]) << 6)
                | (unsignedByte(raw[2]) >> 2);
    }

    @Override
    protected int sampleWidth() {
        return 3;
    }
}
