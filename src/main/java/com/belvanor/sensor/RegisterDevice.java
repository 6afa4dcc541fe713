/*
 * Reads a 16-bit value from a register of device address 64 through the I2cBase calls and scales
 * it to a fraction.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.device.Mode;
import com.belvanor.sensor.driver.I2cBase;

abstract public class RegisterDevice extends I2cBase {
    public RegisterDevice(Driver driver, Mode mode) {
        super(driver, mode);
    }

    /**
     * Sends the register and waits, 35 more for -11 and 96 more for -13, then reads the high and
     * low bytes, clears the two low bits and divides by 65536; e.g. 0x8003 gives 0.5, so results
     * lie in 0 up to just under 1.
     */
    public double readRegister(byte reg) {
        sendStart();
        writeToAddress(64, new byte[]{reg});
        pause(1);
        sendNack();
        if (reg == -11)
            pause(35);
        if (reg == -13)
            pause(96);
        sendStart();
        int data = readAddressedNack(64) << 8;
        data |= readAck();
        sendNack();
        return (data & ~3) / 65536.0;
    }

}
