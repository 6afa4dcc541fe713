/*
 * Reads pressure over I2C from the device at 0x5C in two stages. It first makes four register
 * writes, each with its own start and nack, then pauses before reading. Three single-byte reads
 * are then combined into a 24-bit value and scaled.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.I2cBase;

public class PressureSensor extends I2cBase {
  public PressureSensor(final Driver driver) {
    super(driver, PressureSpec.pressureStandard);
  }

  @Override
  public double readRaw() {
    sendStart();
    writeToAddressInts(0x5C, 0x20, 0x00);
    sendNack();
    sendStart();
    writeToAddressInts(0x5C, 0x10, 0x7A);
    sendNack();
    sendStart();
    writeToAddressInts(0x5C, 0x20, 0x84);
    sendNack();
    sendStart();
    writeToAddressInts(0x5C, 0x21, 0x01);
    sendNack();

    // The reads follow only after this pause, once the configuration writes are done.
    pause(50);

    // 24-bit value from registers 0x28..0x2A, low byte first
    long value;
    sendStart();
    writeToAddressInts(0x5C, 0x28);
    sendRepeatedStart();
    value = readAddressed(0x5C);
    sendNack();
    sendStart();
    writeToAddressInts(0x5C, 0x29);
    sendRepeatedStart();
    value |= readAddressed(0x5C) << 8;
    sendNack();
    sendStart();
    writeToAddressInts(0x5C, 0x2A);
    sendRepeatedStart();
    value |= readAddressed(0x5C) << 16;
    sendNack();

    // Example: bytes 0x00, 0x00, 0x3F give 0x3F0000 = 4128768, and 4128768 / 40960 = 100.8.
    return value / 40960.0;
  }
}
