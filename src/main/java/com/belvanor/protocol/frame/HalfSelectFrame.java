/*
 * Decodes two-byte replies into 12-bit counts. When a Half is given, each frame carries two reads
 * and only the chosen one from every pair is kept; with no Half, there is one read per frame and
 * every sample is kept.
 */
package com.belvanor.protocol.frame;

import com.belvanor.device.Driver;
import com.belvanor.device.Mode;

abstract public class HalfSelectFrame extends FrameBase {
    private final Half halfSelect;

    protected HalfSelectFrame(Half halfSelect, Driver driver, Mode mode, byte range) {
        super(driver, mode, range);
        this.halfSelect = halfSelect;
    }

    protected HalfSelectFrame(Driver driver, Mode mode, byte range) {
        super(driver, mode, range);
        this.halfSelect = null;
    }

    @Override
    protected long decode(byte[] raw) {
        // Keeps bits 1 to 12, giving 0 to 4095; e.g. bytes 0x12, 0x34 make 0x1234, which gives
        // 2330.
        return (((unsignedByte(raw[0]) << 8) | unsignedByte(raw[1])) & 0x1FFE) >> 1;
    }

    @Override
    protected long[] readValues() {
        FrameBuilder frames = new FrameBuilder();
        frames.addStart();
        frames.addRead();
        frames.addIdle();
        long[] result;
        if (halfSelect == null) {
            result = frames.collect();
        } else {
            // collect returns the two reads of each repeat side by side, so ordinal 0 or 1 picks
            // the same read from every pair; 100 repeats give 200 values and 100 results.
            frames.addRead();
            long[] values = frames.collect();
            result = new long[values.length / 2];
            for (int i = 0; i < result.length; i++) {
                result[i] = values[i * 2 + halfSelect.ordinal()];
            }
        }
        return result;
    }

    public enum Half {
        FIRST,
        SECOND
    }
}
