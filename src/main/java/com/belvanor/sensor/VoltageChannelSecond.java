/*
 * Same as the first voltage channel, but bound to Half.SECOND, so its label reads "Напряжение
 * (2)".
 */
package com.belvanor.sensor;

import com.belvanor.device.Driver;
import com.belvanor.protocol.frame.HalfSelectFrame;

public class VoltageChannelSecond extends HalfSelectFrame {
  public VoltageChannelSecond(final Driver driver, final byte clockBit) {
    super(Half.SECOND, driver, VoltageRanges.voltageRange(Half.SECOND), clockBit);
    scale = 0.2496159656;
    offset = -30.9851;
  }
}
