/*
 * Serial pressure probe reporting through PressureSpec.pressureAlternate rather than the standard
 * mode.
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.sensor.driver.SerialSensor;

public class PressureProbe extends SerialSensor {
  protected PressureProbe(final Driver driver) {
    super(driver, PressureSpec.pressureAlternate);
  }
}
