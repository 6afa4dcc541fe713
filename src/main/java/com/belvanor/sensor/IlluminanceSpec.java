/*
 * Holds one shared illuminance mode in lux, range 0 to 188000, used by both illuminance classes.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Mode;

public abstract class IlluminanceSpec {
  public static final Mode illuminance = new ConfiguredDevice("Освещенность", "лк", 0, 188000);
}
