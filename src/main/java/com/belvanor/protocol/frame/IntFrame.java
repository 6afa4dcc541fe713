/*
 * Reads four-byte samples and turns each into a long by reading a signed int and passing it to the
 * subclass's convert.
 */
package com.belvanor.protocol.frame;

import com.belvanor.device.Driver;
import com.belvanor.device.Mode;

import java.nio.ByteBuffer;

/**
 * A sensor class that reads data in 4-byte integers
 */
abstract public class IntFrame extends FrameBase {
    public IntFrame(Driver driver, Mode mode, byte range) {
        super(driver, mode, range);
    }

    @Override
    protected long decode(byte[] raw) {
        // ByteBuffer.wrap uses big-endian order, so raw[0] is the most significant byte of the
        // int.
        ByteBuffer data = ByteBuffer.wrap(raw);
        return convert(data.getInt());
    }

    abstract protected int convert(int raw);

    @Override
    protected int sampleWidth() {
        return 4;
    }
}
