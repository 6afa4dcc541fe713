/*
 * Reads a CO2 concentration in ppm by writing a fixed command and its byte checksum to bus address
 * 0x68. After a pause it reads a status and, only on status 0x21, a 16-bit value.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.I2cBase;

/**
 * Датчик двуокиси углерода.
 *
 */
public class CarbonDioxideSensor extends I2cBase {
  private static final byte[] readCommand = {0x22, 0x00, 0x08};
  /**
   * Computed once when the class loads: 0x22 + 0x00 + 0x08 = 0x2A, sent as a check byte after the
   * command.
   */
  private static final byte commandChecksum = checksum(readCommand);
  private double concentration;

  protected CarbonDioxideSensor(final Driver driver) {
    super(driver, new ConfiguredDevice("Диоксид углерода", "ppm", 0, 4000));
  }

  /**
   * Byte addition wraps modulo 256, so the sum always fits in the one byte sent.
   */
  private static byte checksum(final byte[] bytes) {
    byte sum = 0;
    for (final byte b : bytes) {
      sum += b;
    }
    return sum;
  }

  @Override
  public double readRaw() {
    sendStart();
    writeToAddress(0x68, readCommand);
    sendByte(commandChecksum);
    sendNack();
    // wait before reading the response
    pause(25);
    sendStart();
    if (readAddressedNack(0x68) == 0x21) {
      // On any status other than 0x21 this is skipped, and the previous concentration is returned.
      concentration = createReadBuffer(3).getShort();
    }
    sendNack();

    return concentration;
  }
}
