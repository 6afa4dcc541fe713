/*
 * Single voltage channel, range -10 to 10 V, on a half-select frame.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

public class VoltageSensor extends HalfSelectFrame {
  public VoltageSensor(final Driver driver, final byte clockBit) {
    super(driver, new ConfiguredDevice("Напряжение", "В", -10, 10), clockBit);
    scale = 0.006;
    // 4096 × 0.006 = 24.576, twice the 12.288 offset.
    offset = -12.288;
  }
}
