/*
 * Reads a CO2 concentration in ppm (range 0 to 4000) through bit-level bus steps inherited from
 * I2cBase. It runs two reset cycles, sends the command bytes and their sum, then reads a status
 * byte. Data bytes are read only when that status is good.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.I2cBase;

/**
 * Датчик двуокиси углерода.
 *
 */
public class CarbonDioxideReader extends I2cBase {
  private static final int[] commandBytes = {0x22, 0x00, 0x08};
  /**
   * Holds the last good reading, which is returned again when the status check fails; it is 0.0
   * before any good read.
   */
  private double concentration;

  protected CarbonDioxideReader(final Driver driver) {
    super(driver, new ConfiguredDevice("Диоксид углерода", "ppm", 0, 4000));
  }

  @Override
  public double readRaw() {
    setupClocks();
    sendResetSequence();

    sendCommand(0x00);
    setupClocks();
    pause(5);
    sendResetSequence();

    sendCommand(0xD0);
    for (final int commandByte : commandBytes) {
      sendCommand(commandByte);
    }
    // sum of the command bytes
    sendCommand(0x2A);
    setupClocks();
    sendResetSequence();
    sendCommand(0xD1);
    final int status = readInput();
    // Only status 0x21 updates the value; any other status returns the previous concentration.
    if (status == 0x21) {
      // High byte then low byte: 0x01 and 0xF4 give 256 + 244 = 500 ppm; the fourth byte read is
      // dropped.
      concentration = (readInput() << 8);
      concentration += (readInput());
      readInput();
    }
    setupClocks();
    setupGpio();
    return concentration;
  }
}
