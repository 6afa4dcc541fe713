/*
 * Carbon monoxide channel in ppm on a half-select frame, with a constructor-set scale and offset.
 */
package com.belvanor.sensor;

import com.belvanor.device.ConfiguredDevice;
import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

public class CarbonMonoxideChannel extends HalfSelectFrame {
  protected CarbonMonoxideChannel(final Driver driver, final byte clockBit) {
    super(driver, new ConfiguredDevice("Оксид углерода", "ppm", 0, 4000), clockBit);
    scale = 8000.0 / 4096.0;
    // The offset equals 2048 steps of scale: 2048 × 8000/4096 = 4000.
    offset = -4000.0;
  }
}
