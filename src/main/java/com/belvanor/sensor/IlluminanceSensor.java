package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.I2cBase;

/**
 * Датчик освещенности.
 *
 */
public class IlluminanceSensor extends I2cBase {
  public IlluminanceSensor(final Driver driver) {
    super(driver, IlluminanceSpec.illuminance);
  }

  @Override
  public double readRaw() {
    sendStart();
    // high part from register 0x03, low part from register 0x04
    writeToAddressInts(0x4A, 0x03);
    sendRepeatedStart();
    int hi = readAddressed(0x4A);

    // The first byte is shifted left by 4 and the second byte is ORed in below it.
    hi <<= 4;
    sendRepeatedStart();
    writeToAddressInts(0x4A, 0x04);
    sendRepeatedStart();
    hi |= readAddressed(0x4A);

    sendNack();

    // For example, bytes 0x12 and 0x05 give hi 0x125, so exponent 1 and mantissa 37: 37 * 2 *
    // 0.045 = 3.33.
    int mant = hi & 0x00FF;   // Extract mantissa
    int exp = (hi & 0x0F00) >> 8;   // Extract exponent

    return mant * Math.pow(2.0, exp) * 0.045;
  }
}
