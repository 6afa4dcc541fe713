/*
 * Reads one byte each from I2C addresses 0x39 and 0x38, pausing between them, joins the two as an
 * unsigned 16-bit value and multiplies it by 5.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.I2cBase;

import java.nio.ByteBuffer;

public class VoltageRatioSensor extends I2cBase {

    protected VoltageRatioSensor(Driver driver) {
        super(driver, UvIntensitySpec.uvIntensity);
    }

    @Override
    public double readRaw() {
        ByteBuffer buffer = ByteBuffer.allocate(Short.BYTES);
        sendStart();
        // This byte becomes the high byte, since ByteBuffer is big-endian.
        buffer.put((byte) readAddressedNack(0x39));
        sendNack();
        pause(10);
        sendStart();
        buffer.put((byte) readAddressedNack(0x38));
        sendNack();
        // The two puts moved the position to 2, and getShort from there would throw
        // BufferUnderflowException.
        buffer.position(0);
        // E.g. bytes 0x01, 0x02 give 258 × 5 = 1290.
        return unsignedShort(buffer.getShort()) * 5;
    }

}
