/*
 * Compass probe on the serial sensor base, reporting degrees from 0 to 360; it adds nothing beyond
 * its mode.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.SerialSensor;

public class CompassProbe extends SerialSensor {
  protected CompassProbe(final Driver driver) {
    super(driver, new ConfiguredDevice("Компас", "°", 0, 360));
  }
}
