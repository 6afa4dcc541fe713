/*
 * Holds one shared temperature mode in degrees Celsius, range -40 to 80.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Mode;

public abstract class TemperatureSpec {
  public static final Mode temperature = new ConfiguredDevice("Температура", "°C", -40, 80);
}
