/*
 * Reads two-byte samples as 13-bit counts and adds a three-byte config chunk, derived from range,
 * after the start pattern in every frame. readValues uses the private ShiftedFrameReader so that
 * this chunk can join the inherited command list before the read.
 */
package com.belvanor.protocol.frame;

import com.belvanor.device.Driver;
import com.belvanor.device.Mode;

import java.nio.ByteBuffer;

abstract public class ShiftedFrame extends FrameBase {
    protected ShiftedFrame(Driver driver, Mode mode, byte range) {
        super(driver, mode, range);
    }

    @Override
    protected long decode(byte[] raw) {
        // Takes all of raw[0] and the top five bits of raw[1], giving 0 to 8191; e.g. 0x12, 0x34
        // give 576 | 6 = 582.
        return (unsignedByte(raw[0]) << 5) | (unsignedByte(raw[1]) >> 3);
    }

    @Override
    protected long[] readValues() {
        ShiftedFrameReader frames = new ShiftedFrameReader();
        frames.addStart();
        frames.writeConfig();
        frames.addRead();
        frames.addIdle();
        return frames.collect();
    }

    private class ShiftedFrameReader extends FrameBuilder {
        private void writeConfig() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte) 0x12);
            buffer.put((byte) 0x07);
            // ORs 0x18 into range and shifts the result left by two, e.g. range 1 gives 0x64.
            buffer.put((byte) ((ShiftedFrame.this.range | 0x18) << 2));
            commands.add(buffer.array());
        }
    }
}
