/*
 * Serial illuminance probe that shares its lux mode with the I2C illuminance sensor.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.SerialSensor;

public class IlluminanceProbe extends SerialSensor {
  protected IlluminanceProbe(final Driver driver) {
    super(driver, IlluminanceSpec.illuminance);
  }
}
