/*
 * Force channel in newtons, range -100 to 100, on a shifted frame that asks for warm-up.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.ShiftedFrame;

public class ForceSensor extends ShiftedFrame {
  public ForceSensor(final Driver driver, final byte clockBit) {
    super(driver, new ConfiguredDevice("Усилие", "Н", -100, 100), clockBit);
    scale = 0.12747684601814516;
    // The offset equals 2048 scale steps: 2048 × 0.1274768… = 261.0726.
    offset = -261.0725806451613;
  }

  @Override
  public boolean requiresWarmup() {
    return true;
  }
}
