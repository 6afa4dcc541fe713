/*
 * Holds one shared noise mode in decibels, range 0 to 100.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Mode;

public abstract class NoiseSpec {
  public static final Mode noise = new ConfiguredDevice("Шум", "дБ", 0, 100);
}
