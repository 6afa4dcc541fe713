/*
 * Holds one shared humidity mode in percent, range 0 to 100.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Mode;

public abstract class HumiditySpec {
  public static final Mode humidity = new ConfiguredDevice("Влажность", "%", 0, 100);
}
