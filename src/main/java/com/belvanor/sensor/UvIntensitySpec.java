/*
 * Holds one shared ultraviolet intensity mode in µW/cm², range 0 to 328000.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Mode;

public abstract class UvIntensitySpec {
  public static final Mode uvIntensity = new ConfiguredDevice("УФ", "мкВт/см2", 0, 328000);
}
