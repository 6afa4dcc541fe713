/*
 * Current channel in amperes, range -5 to 5, on a half-select frame, with its own scale and
 * offset.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

public class CurrentChannel extends HalfSelectFrame {
  public CurrentChannel(final Driver driver, final byte clockBit) {
    super(driver, new ConfiguredDevice("Ток", "А", -5, 5), clockBit);
    scale = 0.008951822916666666;
    offset = -13.88888888888889;
  }

  /**
   * Returning true marks this channel as needing a warm-up before readings.
   */
  @Override
  public boolean requiresWarmup() {
    return true;
  }
}
