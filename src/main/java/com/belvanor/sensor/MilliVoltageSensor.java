/*
 * Millivolt channel, range -2500 to 2500, on a three-byte frame.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.ThreeByteFrame;

public class MilliVoltageSensor extends ThreeByteFrame {
  public MilliVoltageSensor(final Driver driver, final byte clockBit) {
    super(driver, new ConfiguredDevice("Напряжение", "мВ", -2500, 2500), clockBit);
    scale = 0.0934600830078125;
    // 65536 × 0.0934600830078125 = 6125, twice the 3062.5 offset.
    offset = -3062.5;
  }
}
