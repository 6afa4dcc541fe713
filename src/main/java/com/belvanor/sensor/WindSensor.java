/*
 * Wind speed in m/s, range 0 to 25, from an int frame; it also asks for warm-up.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.IntFrame;

public class WindSensor extends IntFrame {
  public WindSensor(final Driver driver, final byte clockBit) {
    super(driver, new ConfiguredDevice("Ветер", "м/с", 0, 25), clockBit);
  }

  @Override
  protected int convert(final int value) {
    // Keeps nine bits starting at bit 16, giving 0 to 511; 0x01230000 gives 0x123 = 291.
    return (value >> 16) & 0x1FF;
  }

  @Override
  public boolean requiresWarmup() {
    return true;
  }
}
