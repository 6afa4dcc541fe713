/*
 * Charge channel in nC, range -120 to 120, on a three-byte frame.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.ThreeByteFrame;

public class ChargeSensor extends ThreeByteFrame {
  protected ChargeSensor(final Driver driver, final byte clockBit) {
    super(driver, new ConfiguredDevice("Заряд", "нКл", -120, 120), clockBit);
    scale = 0.0037384033203125;
    // 65536 × 0.0037384033203125 = 245, twice the 122.5 offset.
    offset = -122.5;
  }
}
